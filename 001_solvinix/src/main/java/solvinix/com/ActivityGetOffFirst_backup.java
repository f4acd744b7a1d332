/*
 * Searches for an "on-board supplementary fare" plan: a ticket on the same train, or on one of its
 * alternate train numbers, that covers only part of the trip from fz to dz, with the rest paid for
 * on board. The work runs as a message chain on handler. MSG_CCCX loads the train's station list.
 * getOffFirst turns that list into candidate station pairs. Each pair is queried through the
 * shared H12306 client, and iNetWorkHandler feeds each result back into the chain. Fields tmpFZ,
 * tmpDZ and tmpTrain hold the pair and train being checked, and they are read later by
 * getDiscriOfGetOffFirst and onClick.
 */
package solvinix.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.beans.BuPiao;
import com.sm.beans.CCItem;
import com.sm.beans.FilterCondition;
import com.sm.beans.TrainInfo;
import com.sm.common.Common;
import com.sm.h12306.beans.YPInfo;
import com.sm.h12306.constructor.H12306Constructor;
import com.sm.h12306.net.ActionMsg;
import com.sm.h12306.net.INetWorkHandler;
import com.sm.h12306.net.Keys;
import com.sm.open.IOnRunnableCompleted;
import com.sm.open.SDToast;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ActivityGetOffFirst_backup extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for handler; only their distinctness matters, since every dispatch goes
	 * through the switch in handleMessage.
	 */
	final int MSG_Open_Progress = 4097;
	final int MSG_Close_Progress = 4098;
	final int MSG_DisplayMessage = 4099;

	final int MSG_CCCX = 4100;
	final int MSG_CCCX_OK = 4101;
	final int MSG_GET_LEFT_TICKET = 4102;
	final int MSG_GET_LEFT_TICKET_OK = 4103;
	final int MSG_GET_LEFT_TICKET_FAIL = 4104;
	final int MSG_GET_TICKET_SUCCESS = 4112;
	final int MSG_GET_NEXT_PLAN = 4114;
	final int MSG_NO_MORE_PLAN = 4115;
	final int MSG_QUERY_FULL_TRAIN_CODE = 4116;
	final int MSG_QUERY_FULL_TRAIN_CODE_SUCCESS = 4117;
	final int MSG_QUERY_FULL_TRAIN_CODE_FAILE = 4118;
	final int MSG_QUERY_LEFT_TICKET_FAILE = 4119;

	TextView tvTitle;
	TextView tvTitleRightButton;
	TextView tvInfo;

	String train;
	String fz;
	String dz;
	String rq;
	/**
	 * tmpFZ, tmpDZ and tmpTrain describe the candidate plan currently being queried, or the one
	 * that was found.
	 */
	String tmpFZ;
	String tmpDZ;
	String tmpTrain;
	String fullTrainCode;

	ArrayList<CCItem> cclist;
	/**
	 * Each entry is "fromStation,toStation", using station names (ZM) taken from cclist, in the
	 * order built by makePlans.
	 */
	ArrayList<String> plans;

	HashMap<String, Object> fullTrainHashMap;

	int planIndex;

	ArrayList<BuPiao> list;

	ArrayList<YPInfo> alYPInfo = null;

	/**
	 * Delay in milliseconds between querying one plan and the next; after a failed query the retry
	 * waits this plus 1000 ms.
	 */
	int queryFrequency = 2000;
	int faileCounter;
	Dialog dlgWaitting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_getoff_first);

		setTrain(getIntent().getStringExtra("cc"));
		setFz(getIntent().getStringExtra("fz"));
		setDz(getIntent().getStringExtra("dz"));
		setRq(getIntent().getStringExtra("rq"));
		setFullTrainCode(getIntent().getStringExtra("fullTrainCode"));

		iniViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers the callbacks on the shared H12306 client each time the screen resumes, so
		// responses to requests made from here are delivered to iNetWorkHandler.
		getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
	}

	private void iniViews() {
		tvTitleRightButton = (TextView) findViewById(R.id.tv_title_right);
		tvTitleRightButton.setText("说明");
		tvTitleRightButton.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(String.format("%s 上车补票方案", getTrain()));
		tvInfo = (TextView) findViewById(R.id.tv_getoff_first);

		// Starts the message chain: train details, then plans, then one left-ticket query per
		// plan.
		handler.sendEmptyMessage(MSG_CCCX);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_getoff_first:
			// The phrase appears only in the text set by MSG_GET_TICKET_SUCCESS, so a click does
			// nothing until a plan has been found.
			if (tvInfo.getText().toString().contains("点击这里继续购票")) {
				// Opens the left-ticket list for the found plan's stations and train, with rq
				// reformatted from yyyyMMdd to yyyy-MM-dd and ticketType "0", then closes this
				// screen.
				Common.startActivity(
						getContext(),
						ActivityLeftTickets.class,
						new String[] { "fz", "dz", "rq", "ticketType", "train",
								"fullTrainCode" },
						new String[] { getTmpFZ(), getTmpDZ(),
								Common.getCurrentDateTime(
										Common.getDateLng(getRq(), "yyyyMMdd"),
										"yyyy-MM-dd"), "0",
								Common.removeLastZM(getTmpTrain()),
								getFullTrainCode() },
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				finish();
			}
			break;
		case R.id.tv_title_right:
			Common.startActivity(
					getContext(),
					ActivityIEBrowser.class,
					Common.nBundle(new String[] { "title", "url", "fixTitle" },
							new Object[] { "上车补票说明",
									"http://api.railapp.example:8083/scbp.html", true }));
			break;
		}
	}

	/**
	 * Builds the HTML result text. The local fzIndex actually holds the index of dz. If tmpDZ lies
	 * at or past dz, only the boarding station moved earlier, so the text tells the user to buy
	 * tmpFZ to tmpDZ and board at fz. Otherwise the ticket stops short, and the text gives both
	 * stop counts. For example, with tmpFZ at 1, tmpDZ at 4 and dz at 6, zs1 = 3 and zs2 = 2. A
	 * tmpTrain that differs from train is shown underlined in red, with a note built from
	 * fullTrainCode.
	 */
	public String getDiscriOfGetOffFirst() {
		int fzIndex = getIndexByStationName(getCclist(), getDz());
		int fzTmpIndex = getIndexByStationName(getCclist(), getTmpDZ());
		String discri;

		String newRq = Common.getCurrentDateTime(
				Common.getDateLng(getRq(), "yyyyMMdd"), "MM月dd日");

		if (fzTmpIndex >= fzIndex) {
			discri = String
					.format("您可以购买<font color='blue'> %s</font> %s <font color='blue'>%s - %s</font> 车票从<font color='blue'>%s</font>站上车。%s",
							newRq,
							getTmpTrain().equals(getTrain()) ? String.format(
									"<font color='blue'>%s</font>",
									getTmpTrain()) : String.format(
									"<u><font color='red'>%s</font></u>",
									getTmpTrain()), getTmpFZ(), getTmpDZ(),
							getFz(), getTmpTrain().equals(getTrain()) ? ""
									: String
											.format("<br><br><small><small>提醒您 %s 为同一个车次,只是在不同的站叫法不同.</small></small><br>",
													getFullTrainCode()
															.replace("/",
																	" 与 ")));
		} else {
			int zs1 = getIndexByStationName(getCclist(), getTmpDZ())
					- getIndexByStationName(getCclist(), getTmpFZ());
			int zs2 = getIndexByStationName(getCclist(), getDz())
					- getIndexByStationName(getCclist(), getTmpDZ());

			discri = String
					.format("您可以购买<font color='blue'> %s %s %s - %s</font>(%d站) 车票，然后上车后再补 <font color='blue'>%s - %s</font>(%d站) 部分车票。",
							newRq, getTmpTrain(), getTmpFZ(), getTmpDZ(), zs1,
							getTmpDZ(), getDz(), zs2);
		}
		return discri;
	}

	/**
	 * Replaces the plan list and restarts at plan 0; the queries then run asynchronously through
	 * MSG_GET_NEXT_PLAN.
	 */
	public void getOffFirst(ArrayList<CCItem> list, String fz, String dz) {
		// 排列方案

		setPlans(makePlans(list, fz, dz));

		planIndex = 0;

		handler.sendEmptyMessage(MSG_GET_NEXT_PLAN);

	}

	/**
	 * Assumes both fz and dz are present in list. It orders the plans this way: first, end the
	 * ticket 1 to 3 stations before dz; second, start it 1 to 3 stations before fz and keep dz;
	 * last, end it 4 or more stations before dz. For example, with fzIndex 1 and dzIndex 6, the
	 * first loop gives (1,5), (1,4) and (1,3). The second loop gives only (0,6). The third loop
	 * gives (1,2).
	 */
	public ArrayList<String> makePlans(ArrayList<CCItem> list, String fz,
			String dz) {
		ArrayList<String> plans = new ArrayList<String>();
		int fzIndex = getIndexByStationName(list, fz);
		int dzIndex = getIndexByStationName(list, dz);

		for (int i = 1; i < 4; i++) {
			if (dzIndex - i > fzIndex) {
				plans.add(String.format("%s,%s",
						list.get(fzIndex).ZM, list.get(dzIndex - i).ZM));
			}
		}

		for (int i = 1; i < 4; i++) {
			if (fzIndex - i >= 0) {
				plans.add(String.format("%s,%s",
						list.get(fzIndex - i).ZM, list.get(dzIndex).ZM));
			}
		}

		for (int i = 4; i < dzIndex - fzIndex; i++) {
			if (dzIndex - i > fzIndex) {
				plans.add(String.format("%s,%s",
						list.get(fzIndex).ZM, list.get(dzIndex - i).ZM));
			}
		}
		return plans;
	}

	/**
	 * Looks only at entries whose train is a key of fullTrainHashMap, accepting any of four seat
	 * counts. The loop does not stop on a match, so tmpTrain ends up as the last matching train
	 * that has seats.
	 */
	public boolean hasTickets(ArrayList<YPInfo> ypList,
			HashMap<String, Object> fullTrainHashMap) {
		boolean has = false;

		for (int i = 0; i < ypList.size(); i++) {
			YPInfo ypInfo = ypList.get(i);
			if (fullTrainHashMap.containsKey(ypInfo.getTrain())) {
				if (hasTickets(ypInfo.getLeftYd())
						|| hasTickets(ypInfo.getLeftEd())) {
					setTmpTrain(ypInfo.getTrain());
					has = true;
				} else if (hasTickets(ypInfo.getLeftYz())
						|| hasTickets(ypInfo.getLeftRz())) {
					setTmpTrain(ypInfo.getTrain());
					has = true;
				}
			}
		}

		return has;
	}

	/**
	 * True for text containing "有" or "充足", or for a number above zero. For example, "12" gives
	 * true and "0" gives false.
	 */
	public boolean hasTickets(String str) {
		return str.contains("有") || str.contains("充足")
				|| (Common.isNumeric(str) && Common.toNumeric(str) > 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strMessage;
			String toastStr;
			switch (msg.what) {
			case MSG_Open_Progress:
				// The dialog is created once and reused; an empty or missing message hides its
				// text line.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityGetOffFirst_backup.this,
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}

				strMessage = msg.getData().getString("msg");

				if (strMessage == null || TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(strMessage);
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
				toastStr = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(
						ActivityGetOffFirst_backup.this, toastStr,
						Toast.LENGTH_SHORT);
				toast.show();
				break;

			case MSG_CCCX:
				FilterCondition filter = new FilterCondition();
				filter.DATE = getRq();
				// FilterCondition.DATE carries rq in yyyyMMdd form; myCCCX parses it as an int.
				myCCCX(getTrain(), filter);
				break;

			case MSG_CCCX_OK:
				getOffFirst(getCclist(), getFz(), getDz());
				break;

			case MSG_GET_NEXT_PLAN:
				// When the index passes the last plan, the search ends with the "no plan found"
				// text.
				if (planIndex < getPlans().size()) {

					String[] zm = getPlans().get(planIndex).split(",");
					setTmpFZ(zm[0]);
					setTmpDZ(zm[1]);
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
				} else {
					handler.sendEmptyMessage(MSG_NO_MORE_PLAN);
				}
				break;

			case MSG_GET_LEFT_TICKET:
				String newRq = Common.getCurrentDateTime(
						Common.getDateLng(getRq(), "yyyyMMdd"), "yyyy-MM-dd");

				tvInfo.setText(String.format("正在查询 %s - %s", getTmpFZ(),
						getTmpDZ()));

				// The result arrives asynchronously through iNetWorkHandler.onFinish or onFailure,
				// not as a return value.
				requestYuPiaoInfosNoPayLoad(getTmpFZ(), getTmpDZ(), newRq);
				break;
			case MSG_GET_LEFT_TICKET_OK:
				// Drops any duplicate OK messages still queued, so one response is evaluated only
				// once.
				handler.removeMessages(MSG_GET_LEFT_TICKET_OK);
				boolean has = hasTickets(alYPInfo, getFullTrainHashMap());
				if (has) {
					handler.sendEmptyMessage(MSG_GET_TICKET_SUCCESS);
				} else {
					// No seats on this pair, so move to the next plan after queryFrequency
					// milliseconds.
					planIndex++;

					handler.sendEmptyMessageDelayed(MSG_GET_NEXT_PLAN,
							queryFrequency);
				}

				break;

			case MSG_GET_TICKET_SUCCESS:
				tvInfo.setText(Html.fromHtml(String.format(
						"恭喜，已经帮您查找到“上车补票”方案。<br><br>%s<br><br>"
								+ "<u><strong><font color='blue'>点击这里继续购票</font></strong></u>",
						getDiscriOfGetOffFirst())));
				break;

			case MSG_NO_MORE_PLAN:
				tvInfo.setText(String.format("抱歉，没帮您查找到“上车补票”方案。"));
				break;

			case MSG_QUERY_FULL_TRAIN_CODE:
				break;
			case MSG_QUERY_FULL_TRAIN_CODE_FAILE:
				break;

			case MSG_QUERY_FULL_TRAIN_CODE_SUCCESS:
				break;

			case MSG_QUERY_LEFT_TICKET_FAILE:
				// A failure retries the same planIndex, since it is not advanced. Once
				// faileCounter reaches 5 the chain stops with a timeout text.
				if (faileCounter >= 5) {
					tvInfo.setText(String.format("抱歉，“上车补票”方案查询超时。"));
				} else {
					handler.sendEmptyMessageDelayed(MSG_GET_NEXT_PLAN,
							queryFrequency + 1000);
					faileCounter++;
				}
				break;
			}
		}
	};

	/**
	 * Callbacks from the H12306 client. They only post messages to handler, and the UI work is
	 * done there.
	 */
	INetWorkHandler iNetWorkHandler = new INetWorkHandler() {

		@Override
		public void onSuccess(HttpResponse httpResponse) {

		}

		@Override
		public void onStart() {

		}

		@Override
		public void onResume() {
			Log.v("fuck", "=======++++++=========5");
		}

		@Override
		public void onPause() {
			Log.v("fuck", "=======++++++=========4");
		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// Only the DONE state continues the chain; any other state sends no message, so no
			// further plan is queried.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				alYPInfo = H12306Constructor.getYPInfo(actionMsg);
				handler.sendEmptyMessage(MSG_Close_Progress);
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
			}
		}

		@Override
		public void onFailure(Exception exception) {
			Log.v("fuck", "=======++++++=========3");
			Log.v("fuck", String.valueOf(exception.getMessage()));
			handler.sendEmptyMessage(MSG_QUERY_LEFT_TICKET_FAILE);
		}

		@Override
		public void onCancel() {
			Log.v("fuck", "=======++++++=========6");
		};
	};

	/**
	 * Loads the train's details on a new thread through CoreCCCX. On completion it sets cclist,
	 * then resolves fullTrainCode and builds the train-number map used by hasTickets, before
	 * posting MSG_CCCX_OK. Integer.parseInt throws if filter.DATE is not all digits.
	 */
	public void myCCCX(String train, FilterCondition filter) {
		handler.sendEmptyMessage(MSG_Open_Progress);
		CoreCCCX cccxThread = new CoreCCCX(Common.removeLastZM(train), 0, 0,
				getContext(), new IOnRunnableCompleted() {
					@Override
					public void onCompleted() {
						// cclist is only replaced when details came back, so an empty result
						// leaves the previous list, empty on first run.
						if (solvinix_2.myCCdetails.size() > 0) {
							setCclist(solvinix_2.myCCdetails.get(0));
						}
						// Falls back to the plain train when no entry in myCClist contains it.
						setFullTrainCode(getTrain());
						String fTrainCode = findFullTrainCode(solvinix_2.myCClist);
						if (!TextUtils.isEmpty(fTrainCode))
							setFullTrainCode(fTrainCode);

						setFullTrainHashMap(fullTrainToHashMap(getFullTrainCode()));
						handler.sendEmptyMessage(MSG_Close_Progress);
						handler.sendEmptyMessage(MSG_CCCX_OK);
					}
				});

		cccxThread.setRq(Integer.parseInt(filter.DATE));
		(new Thread(cccxThread)).start();
	}

	/**
	 * Builds the JSON request body on a background thread and sends it as the single "params"
	 * field. The response goes to whichever INetWorkHandler is registered on the H12306 client.
	 */
	public void requestYuPiaoInfosNoPayLoad(final String fz, final String dz,
			final String rq) {
		new Thread() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("startstation", fz);
					json.put("endstation", dz);
					json.put("date", rq);
					json.put("rFlag", "rFlag");
				} catch (Exception e) {
					e.printStackTrace();
				}

				String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
				getApp().getH12306().execute(
						url,
						new String[] { "params" },
						new String[] { json.toString() });
			}
		}.start();
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Returns the first position whose ZM equals stationName, or -1 when there is none;
	 * stationName must not be null.
	 */
	public int getIndexByStationName(ArrayList<CCItem> list,
			String stationName) {
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (stationName.equals(list.get(i).ZM)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Splits the code on "/" and maps each part, after Common.removeLastZM, to its position. For
	 * example, "A/B" maps the two trimmed parts to 0 and 1.
	 */
	public HashMap<String, Object> fullTrainToHashMap(String fullTrainCode) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		String[] trains = fullTrainCode.split("/");
		for (int i = 0; i < trains.length; i++) {
			hashMap.put(Common.removeLastZM(trains[i]), i);
		}
		return hashMap;
	}

	/**
	 * Matches against the field train, not a parameter. The break only leaves the inner loop, so
	 * the last matching entry wins; null means no match.
	 */
	public String findFullTrainCode(ArrayList<TrainInfo> list) {
		String fullTrainCode = null;
		int lstCount = list.size();
		for (int i = 0; i < lstCount; i++) {
			String[] parts = list.get(i).fullTrainNo.split("/");
			for (int j = 0; j < parts.length; j++) {
				if (Common.removeLastZM(parts[j]).equals(train)) {
					fullTrainCode = list.get(i).fullTrainNo;
					break;
				}
			}
		}
		return fullTrainCode;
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
	 * Lazily creates an empty list so that callers never see null before the train details arrive.
	 */
	public ArrayList<CCItem> getCclist() {
		if (cclist == null) {
			cclist = new ArrayList<CCItem>();
		}
		return cclist;
	}

	public void setCclist(ArrayList<CCItem> cclist) {
		this.cclist = cclist;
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

	/**
	 * Lazily created so that MSG_GET_NEXT_PLAN can read its size before any plans are set.
	 */
	public ArrayList<String> getPlans() {
		if (plans == null) {
			plans = new ArrayList<String>();
		}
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

	/**
	 * An empty map makes hasTickets match nothing.
	 */
	public HashMap<String, Object> getFullTrainHashMap() {
		if (fullTrainHashMap == null) {
			fullTrainHashMap = new HashMap<String, Object>();
		}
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

	public ArrayList<BuPiao> getList() {
		if (list == null) {
			list = new ArrayList<BuPiao>();
		}
		return list;
	}

	public void setList(ArrayList<BuPiao> list) {
		this.list = list;
	}

}
