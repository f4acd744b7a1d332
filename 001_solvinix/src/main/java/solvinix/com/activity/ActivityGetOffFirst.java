/*
 * Searches for a "buy a ticket for part of the trip, pay the rest on board" plan for one train,
 * date and pair of stations passed in the Intent. A stop-list query fills the train's stations and
 * full code. makePlans then turns them into candidate station pairs. The handler walks those pairs
 * one at a time, sending a left-ticket request per pair through the shared H12306 client. Results
 * come back through iNetWorkHandler, so each step is posted to the handler rather than called
 * directly. The first pair with seats of the chosen type ends the walk with a dialog that can open
 * ActivityLeftTickets.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.BuPiaoAdapter;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.pojo.BuPiao;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.core.CCCXFactory;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.view.SDToast;

public class ActivityGetOffFirst extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes; each step of the search posts the next one, so the order of states
	 * lives in these messages rather than in a call chain.
	 */
	final int MSG_Open_Progress = 4096 + 1;
	final int MSG_Close_Progress = 4096 + 2;
	final int MSG_DisplayMessage = 4096 + 3;
	final int MSG_CCCX = 4096 + 4;
	final int MSG_CCCX_OK = 4096 + 5;
	final int MSG_GET_LEFT_TICKET = 4096 + 6;
	final int MSG_GET_LEFT_TICKET_OK = 4096 + 7;
	final int MSG_GET_LEFT_TICKET_FAIL = 4096 + 8;

	final int MSG_GET_TICKET_SUCCESS = 4096 + 16;
	final int MSG_GET_NEXT_PLAN = 4096 + 18;
	final int MSG_NO_MORE_PLAN = 4096 + 19;
	final int MSG_QUERY_FULL_TRAIN_CODE = 4096 + 20;
	final int MSG_QUERY_FULL_TRAIN_CODE_SUCCESS = 4096 + 21;
	final int MSG_QUERY_FULL_TRAIN_CODE_FAILE = 4096 + 22;
	final int MSG_QUERY_LEFT_TICKET_FAILE = 4096 + 23;
	final int MSG_GO_ON_BUY = 4096 + 24;

	/**
	 * Created lazily on the first MSG_Open_Progress and reused afterwards; cancelled, not
	 * dismissed to null, on close.
	 */
	Dialog dlgWaitting = null;
	String train;
	String fz;
	String dz;
	String rq;
	ArrayList<CCItem> cclist;
	ListView lstView;
	TitleBarView titleBarView;
	String tmpFZ;
	String tmpDZ;
	ArrayList<String> plans;
	String fullTrainCode;
	TextView tvInfo;
	HashMap<String, Object> fullTrainHashMap;
	ArrayList<YPInfo> alYPInfo = null;
	String tmpTrain;
	ArrayList<BuPiao> list;
	BuPiaoAdapter adapter;
	/**
	 * Delay in milliseconds between two plan lookups; a failed lookup waits this plus 1000, i.e.
	 * 3000 ms.
	 */
	int queryFrequency = 2000;
	/**
	 * Order matters: a position here is the siteType value, and hasTickets maps 0..7 to the seat
	 * columns in this same order.
	 */
	String[] siteTypes = { "二等座", "一等座", "商务座", "硬座", "软座", "硬卧", "软卧", "无座" };
	int siteType = 0;
	/**
	 * Index into getList() of the plan being queried; the adapter highlights this row via
	 * setCurrentIndex.
	 */
	int planIndex;
	/**
	 * Counts failed left-ticket lookups over the screen's life; once it reaches five the search
	 * stops with a timeout message.
	 */
	int faileCounter;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_Open_Progress:
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityGetOffFirst.this,
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}

				String msgText = msg.getData().getString("msg");
				// A message sent with sendEmptyMessage, as in myCCCX, carries no "msg" text, so
				// the label is hidden and only the spinner shows.
				if (msgText == null || TextUtils.isEmpty(msgText)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(msgText);
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.VISIBLE);
				}

				if (!dlgWaitting.isShowing())
					dlgWaitting.show();

				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivityGetOffFirst.this, toastStr,
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			// First step, posted from iniViews: fetch the train's stop list for the chosen date.
			case MSG_CCCX:
				FilterCondition cdtCC = new FilterCondition();
				cdtCC.DATE = getRq();
				myCCCX(getTrain(), cdtCC);
				break;

			case MSG_CCCX_OK:
				getOffFirst(getCclist(), getFz(), getDz());
				break;
			// Precondition: tmpFZ/tmpDZ are set here from the current plan before
			// MSG_GET_LEFT_TICKET reads them; an empty plan list goes straight to the no-plan
			// text.
			case MSG_GET_NEXT_PLAN:
				if (planIndex < getList().size()) {
					BuPiao bu=getList().get(planIndex);
					setTmpFZ(bu.getMaiPiaoFz());
					setTmpDZ(bu.getMaiPiaoDz());
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
				} else {
					handler.sendEmptyMessage(MSG_NO_MORE_PLAN);
				}
				break;
			case MSG_NO_MORE_PLAN:
				tvInfo.setText(String.format("抱歉，没帮您查找到“上车补票”方案。"));
				break;
			case MSG_GET_LEFT_TICKET:
				// rq arrives as yyyyMMdd; the left-ticket request expects yyyy-MM-dd, so e.g.
				// 20240105 becomes 2024-01-05.
				long lngRq = Common.getDateLng(getRq(), "yyyyMMdd");
				String newRq = Common.getCurrentDateTime(lngRq, "yyyy-MM-dd");
				tvInfo.setText(String.format("正在查询 %s - %s", getTmpFZ(),
						getTmpDZ()));
				requestYuPiaoInfosNoPayLoad(getTmpFZ(), getTmpDZ(), newRq);
				break;
			case MSG_QUERY_LEFT_TICKET_FAILE:
				// A failure retries the same planIndex rather than skipping it, after the longer
				// delay.
				if (faileCounter >= 5) {
					tvInfo.setText(String.format("抱歉，“上车补票”方案查询超时。"));
					Toast.makeText(getContext(),
							String.format("抱歉，“上车补票”方案查询超时。"),
							Toast.LENGTH_SHORT).show();
				} else {
					handler.sendEmptyMessageDelayed(MSG_GET_NEXT_PLAN,
							queryFrequency + 1000);
					faileCounter++;
				}
				break;
			case MSG_GET_LEFT_TICKET_OK:
				// Drops duplicate OK messages already queued so one result is evaluated once.
				handler.removeMessages(MSG_GET_LEFT_TICKET_OK);
				// Besides returning the seat text, hasTickets records the matching train code in
				// tmpTrain, which the dialog and the purchase step read later.
				String leftTickets = hasTickets(alYPInfo, getFullTrainHashMap(),siteType);
				if (!TextUtils.isEmpty(leftTickets)) {
					BuPiao bu=getList().get(planIndex);
					bu.setLeftTickets(formatLeftTickets(leftTickets));
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(MSG_GET_TICKET_SUCCESS);
				} else {
					// No seats of this type: mark the row, advance to the next plan and schedule
					// it after queryFrequency.
					BuPiao bu=getList().get(planIndex);
					bu.setLeftTickets("无票");
					adapter.notifyDataSetChanged();
					planIndex++;
					if (adapter != null) {
						adapter.setCurrentIndex(planIndex);
						adapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessageDelayed(MSG_GET_NEXT_PLAN,
							queryFrequency);
				}
				break;
			case MSG_GET_TICKET_SUCCESS:
				// Reached only after hasTickets returned a non-empty result, so tmpTrain and the
				// tmp stations describe the plan just found.
				String discri = getDiscriOfGetOffFirst();
				CharSequence chhh=Html.fromHtml(String.format("%s",discri));
				Common.showDialog(getContext(), "提示",chhh, "确定","去订票", mOnClickListener);
				break;
			case MSG_GO_ON_BUY:
				String[] paraNames = { "fz", "dz", "rq", "ticketType", "train",
						"fullTrainCode" };
				// Passes the found plan's stations, the date converted to yyyy-MM-dd, ticket type
				// "0", the found train code and the full code; this screen then finishes.
				Common.startActivity(getContext(), ActivityLeftTickets.class,
						paraNames,
						new String[] { getTmpFZ(), getTmpDZ(),
								Common.getCurrentDateTime(
										Common.getDateLng(getRq(), "yyyyMMdd"),
										"yyyy-MM-dd"), "0",
								Common.removeLastZM(getTmpTrain()),
								getFullTrainCode() }, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				finish();
				break;
			}

		}

	};

	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// Only the dialog's negative button proceeds to buying; any other button just closes
			// it.
			if (which == Dialog.BUTTON_NEGATIVE) {
				handler.sendEmptyMessage(MSG_GO_ON_BUY);
			}
			dialog.dismiss();
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Changing the seat type clears every plan's ticket text and restarts the search from
			// the first plan; a next-plan step still queued from the running search is dropped.
			handler.removeMessages(MSG_GET_NEXT_PLAN);
			// The selector lists siteTypes, so the clicked position is directly the new seat
			// index.
			siteType = position;
			updateBuPiaoSiteType(getList(), siteType);
			planIndex=0;
			if (adapter != null) {
				adapter.setCurrentIndex(planIndex);
				adapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(MSG_GET_NEXT_PLAN);
		}
	};

	AdapterView.OnItemClickListener oOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// A row leads to buying only if its lookup produced seats; empty text (not yet queried
			// or reset by a seat change) and "无票" both give the toast. The purchase uses the tmp
			// fields set by the last lookup.
			if(!TextUtils.isEmpty(getList().get(pos).getLeftTickets())&&!"无票".equals(getList().get(pos).getLeftTickets())){
				handler.sendEmptyMessage(MSG_GO_ON_BUY);
			}else{
				Toast.makeText(getContext(), "无车票信息", Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getoff_first);
		lstView = (ListView) findViewById(R.id.lv_result);
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		setTrain(getIntent().getStringExtra("cc"));
		setFz(getIntent().getStringExtra("fz"));
		setDz(getIntent().getStringExtra("dz"));
		setRq(getIntent().getStringExtra("rq"));
		// Initial full code from the caller; myCCCX overwrites it once the stop-list query
		// completes.
		setFullTrainCode(getIntent().getStringExtra("fullTrainCode"));
		iniViews();
	}

	INetWorkHandler iNetWorkHandler = new INetWorkHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(HttpResponse response) {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// Only a DONE state produces a result; other finish states post nothing, so the search
			// does not move on.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				alYPInfo = H12306Constructor.getYPInfo(actionMsg);
				handler.sendEmptyMessage(MSG_Close_Progress);
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
			}
		}

		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(MSG_QUERY_LEFT_TICKET_FAILE);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume because the client is shared and holds a single handler;
		// results of this screen's requests arrive only while it is registered.
		getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The search stops with the screen: no queued step runs and the shared client lets go of it.
		handler.removeCallbacksAndMessages(null);
		// Clears the handler only if it is still this screen's, so one registered later by another
		// screen is kept.
		if (getApp().getH12306().getINetWorkHandler() == iNetWorkHandler) {
			getApp().getH12306().setINetWorkHandler(null);
		}
	}

	private void iniViews() {
		titleBarView.getRightImageButton().setOnClickListener(this);
		tvInfo = (TextView) findViewById(R.id.tv_getoff_first);
		String dateStr = Common.getCurrentDateTime(
				Common.getDateLng(getRq(), "yyyyMMdd"), "M月d日");
		TextView tvTrainInfo = (TextView) findViewById(R.id.tv_plan);
		tvTrainInfo.setText(String.format("%s %s %s - %s", dateStr, getTrain(),
				getFz(), getDz()));

		// The optional "siteName" extra chooses the starting seat type.
		setDefaultSiteType(getTrain(),getIntent().getStringExtra("siteName"));

		handler.sendEmptyMessage(MSG_CCCX);
	}

	/**
	 * Picks siteType: with no name, 0 (二等座) if Common.isDC accepts the train, otherwise 3 (硬座);
	 * with a name, its prefix match, e.g. "软" gives 4 (软座).
	 */
	void setDefaultSiteType(String trainName,String siteName) {
		if (TextUtils.isEmpty(siteName)) {
			siteType=Common.isDC(trainName) ? 0 : 3;
		}else{
			int index=getSiteTypeMohu(siteName);
			if(index>=0){
				siteType=index;
			}else{
				// An unmatched name falls back to the no-name default instead of leaving siteType
				// at a stale value.
				setDefaultSiteType(trainName,null);
			}
		}
	}
	
	/**
	 * Returns the first siteTypes entry starting with siteName, or -1; "硬" gives 3, not 5, because
	 * 硬座 comes before 硬卧.
	 */
	private int getSiteTypeMohu(String siteName){
		int index=-1;
		for(int i=0;i<siteTypes.length;i++){
			if(siteTypes[i].startsWith(siteName)){
				index=i;
				break;
			}
		}
		return index;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_site_selector:
			Common.showListSelector(getContext(), siteTypes, siteType,
					mOnItemClickListener);
			break;
		case R.id.pnl_btn_rigth:
			String[] paraNames = { "title", "url", "fixTitle" };
			Common.startActivity(getContext(), ActivityIEBrowser.class,
					Common.nBundle(paraNames, new Object[] { "上车补票说明",
							"http://api.timetable.example:8083/scbp.html",
							true }));
			break;
		// The info line acts as a button only while its text contains the continue-buying phrase.
		case R.id.tv_getoff_first:
			if(tvInfo.getText().toString().contains("点击这里继续购票"))
				handler.sendEmptyMessage(MSG_GO_ON_BUY);
			break;
		}

	}

	/**
	 * A bare count gets the unit appended, e.g. "5" becomes "5张"; words such as "有" stay as they
	 * are.
	 */
	String formatLeftTickets(String leftTickets){
		if(TextUtils.isDigitsOnly(leftTickets))
			return leftTickets+"张";
		else
			return leftTickets;
	}
	
	/**
	 * Sets every plan to the new seat name and clears its ticket text, so rows show nothing until
	 * re-queried. Modifies the list in place and returns it.
	 */
	public ArrayList<BuPiao> updateBuPiaoSiteType(ArrayList<BuPiao> alBuPiao, int siteType) {
		for(int i=0;i<alBuPiao.size();i++){
			alBuPiao.get(i).setSite(siteTypes[siteType]);
			alBuPiao.get(i).setLeftTickets(null);
		}
		return alBuPiao;
	}
	
	/**
	 * Shows the spinner, then queries the stop list for the train with Common.removeLastZM applied
	 * and the date parsed as an int. The callback stores the results and posts MSG_CCCX_OK.
	 */
	public void myCCCX(String cc, final FilterCondition cdt) {
		handler.sendEmptyMessage(MSG_Open_Progress);

		new CCCXFactory(getContext(), Common.removeLastZM(cc), 0,
				Integer.parseInt(cdt.DATE), new IOnQueryEvent() {

					@Override
					public void onCompleted(ArrayList<TrainInfo> cclist,
							ArrayList<ArrayList<CCItem>> mapCCItemAL) {

						// An empty result leaves cclist null; getCclist then yields an empty list
						// and no plans are made.
						if (mapCCItemAL.size() > 0) {
							setCclist(mapCCItemAL.get(0));
						}

						// Defaults to the plain train code when no listed full code contains it.
						setFullTrainCode(getTrain());

						String fTrainCode = findFullTrainCode(cclist);

						if (!TextUtils.isEmpty(fTrainCode)) {
							setFullTrainCode(fTrainCode);
						}

						// Keys of this map are the train codes the left-ticket results are matched
						// against.
						setFullTrainHashMap(fullTrainToHashMap(getFullTrainCode()));
						
						handler.sendEmptyMessage(MSG_Close_Progress);
						handler.sendEmptyMessage(MSG_CCCX_OK);
					}
				});
	}

	/**
	 * Builds both plan lists from the stop list, applies the current seat name, binds the adapter
	 * and starts the walk at plan 0.
	 */
	public void getOffFirst(ArrayList<CCItem> cclist, String fz, String dz) {

		setPlans(makePlans_old(cclist, fz, dz));
		setList(makePlans(cclist, fz, dz));
		
		updateBuPiaoSiteType(getList(), siteType);
		adapter = new BuPiaoAdapter(getContext(), getList());
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(oOnItemClickListener);
		planIndex = 0;
		handler.sendEmptyMessage(MSG_GET_NEXT_PLAN);
	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * 根据站名得到索引
	 */
	public int getIndexByStationName(ArrayList<CCItem> cclist, String stationName) {
		// Returns the first stop whose ZM equals stationName, or -1 if none.
		int index = -1;
		for (int i = 0; i < cclist.size(); i++) {
			if (stationName.equals(cclist.get(i).ZM)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Splits the full code on "/" and maps each part, passed through removeLastZM, to its
	 * position, e.g. "K1/K2" gives two keys with values 0 and 1; only the keys are used.
	 */
	public HashMap<String, Object> fullTrainToHashMap(String fullTrainCode) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		String[] carray = fullTrainCode.split("/");
		for (int i = 0; i < carray.length; i++) {
			hashMap.put(Common.removeLastZM(carray[i]), i);
		}
		return hashMap;
	}

	/**
	 * Returns the fullTrainNo of a TrainInfo having a part equal to train after removeLastZM, or
	 * null. The break leaves only the inner loop, so with several matches the last wins.
	 */
	public String findFullTrainCode(ArrayList<TrainInfo> listTrainInfo) {

		String fullTrainCode = null;
		int lstCount = listTrainInfo.size();
		for (int i = 0; i < lstCount; i++) {
			String[] arr = listTrainInfo.get(i).fullTrainNo.split("/");
			for (int j = 0; j < arr.length; j++) {
				if (Common.removeLastZM(arr[j]).equals(train)) {
					fullTrainCode = listTrainInfo.get(i).fullTrainNo;
					break;
				}
			}
		}
		return fullTrainCode;
	}

	/**
	 * Same station pairs as makePlans as "from,to" strings, except the first loop starts at 1 and
	 * so leaves out the direct fz-dz pair.
	 */
	public ArrayList<String> makePlans_old(ArrayList<CCItem> cclist, String fz,
			String dz) {

		ArrayList<String> alStation = new ArrayList<String>();
		int indexFZ = getIndexByStationName(cclist, fz);
		int indexDZ = getIndexByStationName(cclist, dz);
		for (int i = 1; i < 4; i++) {
			if (indexDZ - i > indexFZ) {
				alStation.add(String.format("%s,%s", cclist.get(indexFZ).ZM,
						cclist.get(indexDZ - i).ZM));
			}
		}
		for (int i = 1; i < 4; i++) {
			if (indexFZ - i >= 0) {
				alStation.add(String.format("%s,%s",
						cclist.get(indexFZ - i).ZM, cclist.get(indexDZ).ZM));
			}
		}

		for (int i = 4; i < indexDZ - indexFZ; i++) {
			if (indexDZ - i > indexFZ) {
				alStation.add(String.format("%s,%s", cclist.get(indexFZ).ZM,
						cclist.get(indexDZ - i).ZM));
			}
		}

		return alStation;
	}

	/**
	 * Candidate tickets in query order: fz to dz and up to three stops short of dz, then boarding
	 * up to three stops before fz to dz, then fz to stops even nearer fz. With stops A..H, fz=C
	 * and dz=H this gives C-H, C-G, C-F, C-E, B-H, A-H, C-D. Two missing stations give an empty
	 * list.
	 */
	public ArrayList<BuPiao> makePlans(ArrayList<CCItem> cclist, String fz,
			String dz) {

		ArrayList<BuPiao> alStation = new ArrayList<BuPiao>();
		int indexFZ = getIndexByStationName(cclist, fz);
		int indexDZ = getIndexByStationName(cclist, dz);
		// i=0 is the direct ticket; each later i ends one stop earlier, kept only while the end
		// stays after fz.
		for (int i = 0; i < 4; i++) {
			if (indexDZ - i > indexFZ) {
				alStation.add(new BuPiao(cclist.get(indexFZ).ZM,cclist.get(indexDZ - i).ZM,fz,dz,0,i,0));
			}
		}
		// Boarding earlier: each i moves the start one stop before fz, stopping at the first
		// station (index 0).
		for (int i = 1; i < 4; i++) {
			if (indexFZ - i >= 0) {
				alStation.add(new BuPiao(cclist.get(indexFZ-i).ZM,cclist.get(indexDZ ).ZM,fz,dz,i,0,0));
			}
		}

		// Continues shortening from the fourth stop before dz down to the stop right after fz.
		for (int i = 4; i < indexDZ - indexFZ; i++) {
			if (indexDZ - i > indexFZ) {
				alStation.add(new BuPiao(cclist.get(indexFZ).ZM,cclist.get(indexDZ - i).ZM,fz,dz,0,i,0));
			}
		}

		return alStation;
	}

	/**
	 * Scans every left-ticket entry whose train is a key of hmCC and checks the seat column chosen
	 * by siteType. Later matches overwrite earlier ones, so the last entry with seats decides both
	 * the result and tmpTrain. Returns null if none has seats.
	 */
	public String hasTickets(ArrayList<YPInfo> alYPinfo,
			HashMap<String, Object> hmCC, int siteType) {

		String result = null;
		for (int i = 0; i < alYPinfo.size(); i++) {
			YPInfo ypInfo = alYPinfo.get(i);
			if (hmCC.containsKey(ypInfo.getTrain())) {
				switch (siteType) {
				case 0:
					if (hasTickets(ypInfo.getLeftEd())) {
						setTmpTrain(ypInfo.getTrain());
						result = ypInfo.getLeftEd();
					}
					break;
				case 1:
					if (hasTickets(ypInfo.getLeftYd())) {
						setTmpTrain(ypInfo.getTrain());
						result = ypInfo.getLeftYd();
					}
					break;
				case 2:
					if (hasTickets(ypInfo.getLeftSw())) {
						setTmpTrain(ypInfo.getTrain());						
						result = ypInfo.getLeftSw();
					}
					break;
				case 3:
					if (hasTickets(ypInfo.getLeftYz())) {
						setTmpTrain(ypInfo.getTrain());						
						result = ypInfo.getLeftYz();
					}
					break;
				case 4:
					if (hasTickets(ypInfo.getLeftRz())) {
						setTmpTrain(ypInfo.getTrain());
						result = ypInfo.getLeftRz();
					}
					break;
				case 5:
					if (hasTickets(ypInfo.getLeftYw())) {
						setTmpTrain(ypInfo.getTrain());						
						result = ypInfo.getLeftYw();
					}
					break;
				case 6:
					if (hasTickets(ypInfo.getLeftRw())) {
						setTmpTrain(ypInfo.getTrain());						
						result = ypInfo.getLeftRw();
					}
					break;
				case 7:
					if (hasTickets(ypInfo.getLeftWz())) {
						setTmpTrain(ypInfo.getTrain());						
						result = ypInfo.getLeftWz();
					}
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Counts as available when the text contains "有" or "充足", or is numeric and above zero; "0" or
	 * "无" are not.
	 */
	public boolean hasTickets(String leftTicketsString) {
		return (leftTicketsString.contains("有") || leftTicketsString.contains("充足")||(Common.isNumeric(leftTicketsString)&&Common.toNumeric(leftTicketsString)>0));
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public String getFz() {
		return fz;
	}

	public void setFz(String fz) {
		this.fz = fz;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getRq() {
		return rq;
	}

	public void setRq(String rq) {
		this.rq = rq;
	}

	/**
	 * Never returns null, so plan building works on an empty list when no stop list was stored.
	 */
	public ArrayList<CCItem> getCclist() {
		if (cclist == null)
			cclist = new ArrayList<CCItem>();
		return cclist;
	}

	public void setCclist(ArrayList<CCItem> cclist) {
		this.cclist = cclist;
	}

	/**
	 * The request runs on a new thread; its result does not return here but arrives through the
	 * INetWorkHandler registered in onResume. Errors while filling the JSON are printed and the
	 * possibly partial payload is still sent.
	 */
	public void requestYuPiaoInfosNoPayLoad(final String fz,
			final String dz, final String myRq) {
		new Thread() {
			public void run() {
				JSONObject jsonPayload;
				jsonPayload = new JSONObject();

				try {
					jsonPayload.put("startstation", fz);
					jsonPayload.put("endstation", dz);
					jsonPayload.put("date", myRq);
					jsonPayload.put("rFlag", "rFlag");
				} catch (Exception e) {
					e.printStackTrace();
				}

				String testUrl = Keys.URL_SERVER + "/12306/common/leftticketinfo";
				getApp().getH12306().execute(testUrl,
						new String[] { "params" },
						new String[] { jsonPayload.toString() });
			}
		}.start();
	}

	public String getTmpFZ() {
		return tmpFZ;
	}

	public void setTmpFZ(String tmpFZ) {
		this.tmpFZ = tmpFZ;
	}

	public String getTmpDZ() {
		return tmpDZ;
	}

	public void setTmpDZ(String tmpDZ) {
		this.tmpDZ = tmpDZ;
	}

	public ArrayList<String> getPlans() {
		if (plans == null)
			plans = new ArrayList<String>();
		return plans;
	}

	public void setPlans(ArrayList<String> plans) {
		this.plans = plans;
	}

	public String getFullTrainCode() {
		return fullTrainCode;
	}

	public void setFullTrainCode(String fullTrainCode) {
		this.fullTrainCode = fullTrainCode;
	}

	public HashMap<String, Object> getFullTrainHashMap() {
		if (fullTrainHashMap == null)
			fullTrainHashMap = new HashMap<String, Object>();
		return fullTrainHashMap;
	}

	public void setFullTrainHashMap(HashMap<String, Object> fullTrainHashMap) {
		this.fullTrainHashMap = fullTrainHashMap;
	}

	public String getTmpTrain() {
		return tmpTrain;
	}

	public void setTmpTrain(String tmpTrain) {
		this.tmpTrain = tmpTrain;
	}

	/**
	 * Builds the HTML text of the success dialog from the found plan, comparing its end station
	 * with the real destination in the stop list.
	 */
	public String getDiscriOfGetOffFirst() {
		int indexDz = getIndexByStationName(getCclist(), getDz());
		int indexMaiPiaoDz = getIndexByStationName(getCclist(), getTmpDZ());
		String discri;
		String dateStr = Common.getCurrentDateTime(
				Common.getDateLng(getRq(), "yyyyMMdd"), "MM月dd日");
		// The ticket reaches at least the destination, so the advice is to buy it and board at fz.
		// A different train code is shown red and underlined, with a note listing the full code's
		// parts joined by " 与 ".
		if (indexMaiPiaoDz >= indexDz) {
			discri = String
					.format("您可以购买<font color='blue'> %s</font> %s <font color='blue'>%s - %s</font> 车票从<font color='blue'>%s</font>站上车。%s",
							dateStr,
							getTmpTrain().equals(getTrain())?String.format("<font color='blue'>%s</font>",getTmpTrain()):String.format("<u><font color='red'>%s</font></u>", getTmpTrain()),
							getTmpFZ(), getTmpDZ(), getFz(),getTmpTrain().equals(getTrain())?"":String.format("<br><br><small><small>提醒您 %s 为同一个车次,只是在不同的站叫法不同.</small></small><br>",getFullTrainCode().replace("/", " 与 ")));
		} else {
			// The ticket ends before the destination; stop counts come from stop-list positions,
			// e.g. C-F with dz H gives 3 bought stops and 2 to pay on board.
			int count1 = getIndexByStationName(getCclist(), getTmpDZ())
					- getIndexByStationName(getCclist(), getTmpFZ());
			int count2 = getIndexByStationName(getCclist(), getDz())
					- getIndexByStationName(getCclist(), getTmpDZ());

			discri = String
					.format("您可以购买<font color='blue'> %s %s %s - %s</font>(%d站) 车票，然后上车后再补 <font color='blue'>%s - %s</font>(%d站) 部分车票。",
							dateStr, getTmpTrain(), getTmpFZ(), getTmpDZ(),
							count1, getTmpDZ(), getDz(), count2);

		}
		return discri;
	}

	public ArrayList<BuPiao> getList() {
		if (list == null)
			list = new ArrayList<BuPiao>();
		return list;
	}

	public void setList(ArrayList<BuPiao> list) {
		this.list = list;
	}

}
