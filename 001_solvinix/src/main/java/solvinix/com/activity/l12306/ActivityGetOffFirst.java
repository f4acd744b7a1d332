/*
 * Finds a segment of one train that can be bought now, so the rest of the trip from fz to dz can
 * be paid on board, for the seat type chosen from siteTypes. A single Handler drives the work as a
 * chain of messages. The train's stop list is fetched into cclist and candidate segments are built
 * into list. Each segment's left-ticket query is then sent in turn, and its reply, delivered
 * through iNetWorkHandler on the shared H12306 client, decides whether to stop or move planIndex
 * on. Fields such as tmpFZ, tmpDZ, tmpTrain and alYPInfo carry the current segment and reply
 * between steps, so each step relies on the one before having set them. A hit shows a dialog
 * describing the purchase, which can open ActivityLeftTickets for that segment.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.activity.IEBrowserActivity;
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

/**
 * 上车补票
 */
public class ActivityGetOffFirst extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for the handler below; each case in handleMessage is one step of the scan, and
	 * the values only need to be distinct within this handler.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_CCCX = 0x1004;
	final int MSG_CCCX_OK = 0x1005;
	final int MSG_GET_LEFT_TICKET = 0x1006;
	final int MSG_GET_LEFT_TICKET_OK = 0x1007;
	final int MSG_GET_LEFT_TICKET_FAIL = 0x1008;
	final int MSG_GET_TICKET_SUCCESS = 0x1010;

	final int MSG_GET_NEXT_PLAN = 0x1012;
	final int MSG_NO_MORE_PLAN = 0x1013;

	final int MSG_QUERY_FULL_TRAIN_CODE = 0x1014;
	final int MSG_QUERY_FULL_TRAIN_CODE_SUCCESS = 0x1015;
	final int MSG_QUERY_FULL_TRAIN_CODE_FAILE = 0x1016;

	final int MSG_QUERY_LEFT_TICKET_FAILE = 0x1017;
	final int MSG_GO_ON_BUY = 0x1018;

	Dialog dlgWaitting = null;

	/**
	 * Left-ticket rows from the latest reply; written in iNetWorkHandler.onFinish and read by the
	 * MSG_GET_LEFT_TICKET_OK step.
	 */
	ArrayList<YPInfo> alYPInfo = null;

	/**
	 * Delay in milliseconds before querying the next plan; a failed query waits this plus 1000 ms.
	 */
	int queryFrequency = 2000;

	String train;
	String fz;
	String dz;
	String rq;
	/**
	 * tmpFZ and tmpDZ hold the segment of the plan being queried. MSG_GET_NEXT_PLAN sets them, and
	 * the query, the dialog text and the booking step read them.
	 */
	String tmpFZ;
	String tmpDZ;
	/**
	 * Train code of the left-ticket row that matched in hasTickets; it can differ from train when
	 * the full train code lists several codes.
	 */
	String tmpTrain;
	ArrayList<CCItem> cclist;
	TextView tvInfo;
	ArrayList<String> plans;// 方案
	/**
	 * Keys are removeLastZM of each '/'-separated part of fullTrainCode, and values are their
	 * positions; hasTickets matches reply rows by key only.
	 */
	HashMap<String, Object> fullTrainHashMap;// 全车次代码

	/**
	 * Incremented on each retried failure; once it reaches 5, the next failure ends the scan.
	 */
	int faileCounter;// 失败计数器

	String fullTrainCode;// 全车次代码

	ListView lstView;
	BuPiaoAdapter adapter;

	TitleBarView titleBarView;

	/**
	 * One BuPiao per candidate segment, in the order makePlans produced; planIndex points into it
	 * and the adapter shows it.
	 */
	ArrayList<BuPiao> list;

	/**
	 * Order matters: the indexes are the siteType values, matched case by case in the list form of
	 * hasTickets and used as the defaults 0 and 3 in setDefaultSiteType.
	 */
	String[] siteTypes = new String[] { "二等座", "一等座", "商务座", "硬座", "软座", "硬卧", "软卧", "无座" };

	int siteType = 0;
	/**
	 * Advances only when a plan has no tickets; a failed query retries the same index.
	 */
	int planIndex;// 正在查询的方案
	/**
	 * Bound to the looper of the thread that builds the activity, so every step below runs there
	 * in order; steps post the next message rather than call each other.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_TICKET_SUCCESS: // 获取余票结果成功
				// Describes the hit using tmpFZ, tmpDZ and tmpTrain, which MSG_GET_NEXT_PLAN and
				// hasTickets set just before.
				Spanned htmlSpanned = Html.fromHtml(String.format("%s", getDiscriOfGetOffFirst()));
				Common.showDialog(getContext(), "提示", htmlSpanned, "确定", "去订票", mOnClickListener);
				break;

			case MSG_GET_LEFT_TICKET: // 查询指定区间的余票
				// rq arrives as yyyyMMdd, while the left-ticket request takes yyyy-MM-dd.
				String _rq = DateUtils.getCurrentDateTime(DateUtils.getDateLng(getRq(), "yyyyMMdd"),
						"yyyy-MM-dd");
				tvInfo.setText(String.format("正在查询 %s - %s", getTmpFZ(), getTmpDZ()));
				// The reply comes back later through iNetWorkHandler, which posts
				// MSG_GET_LEFT_TICKET_OK, or MSG_QUERY_LEFT_TICKET_FAILE on failure.
				requestYuPiaoInfosNoPayLoad(getTmpFZ(), getTmpDZ(), _rq);
				break;
			case MSG_GET_LEFT_TICKET_OK:
				// Drops any duplicate OK still queued, so one reply is judged once.
				handler.removeMessages(MSG_GET_LEFT_TICKET_OK);
				// A non-empty result means the current seat type has tickets on a matching train;
				// the scan stops here and planIndex stays on the hit.
				String strLeft = hasTickets(alYPInfo, getFullTrainHashMap(), siteType);
				if (!TextUtils.isEmpty(strLeft)) {
					getList().get(planIndex).setLeftTickets(formatLeftTickets(strLeft));
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(MSG_GET_TICKET_SUCCESS);
				} else {
					getList().get(planIndex).setLeftTickets("无票");
					adapter.notifyDataSetChanged();
					// No tickets: the row is marked, the adapter's current index moves to the next
					// plan, and that plan is queried after queryFrequency ms.
					planIndex = planIndex + 1;
					if (adapter != null) {
						adapter.setCurrentIndex(planIndex);
						adapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessageDelayed(MSG_GET_NEXT_PLAN, queryFrequency);
				}
				break;
			case MSG_QUERY_LEFT_TICKET_FAILE:
				// Retries the same plan after queryFrequency+1000 ms, since planIndex is
				// unchanged. Counter values 0 to 4 give five retries; the sixth failure ends the
				// scan with a timeout message.
				if (faileCounter < 5) {
					handler.sendEmptyMessageDelayed(MSG_GET_NEXT_PLAN, queryFrequency + 1000);
					faileCounter++;
				} else {
					tvInfo.setText(String.format("抱歉，“上车补票”方案查询超时。"));
					Toast.makeText(getContext(), String.format("抱歉，“上车补票”方案查询超时。"), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_Open_Progress:
				// The waiting dialog is built once and reused; the optional "msg" bundle string
				// shows or hides its message line.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityGetOffFirst.this, R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String message = msg.getData().getString("msg");
				if (message != null && !TextUtils.isEmpty(message)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(message);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}
				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;

			case MSG_Close_Progress:

				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;

			case MSG_DisplayMessage:
				String errMsg = msg.getData().getString("msg");
				SDToast.makeText(ActivityGetOffFirst.this, errMsg, Toast.LENGTH_SHORT).show();
				break;

			case MSG_CCCX:
				// Only the date is set on the filter; myCCCX parses it back to an int.
				FilterCondition filterCondition = new FilterCondition();
				filterCondition.setDATE(getRq());
				myCCCX(getTrain(), filterCondition);
				break;
			case MSG_CCCX_OK: // 车次查询结果处理成功
				// Runs after onCompleted has set cclist, fullTrainCode and fullTrainHashMap, which
				// plan building and ticket matching need.
				getOffFirst(getCclist(), getFz(), getDz());
				break;
			case MSG_GET_NEXT_PLAN:
				// Moving past the last plan means every plan was checked without a hit.
				if (planIndex < getList().size()) {
					BuPiao plan = getList().get(planIndex);
					setTmpFZ(plan.getMaiPiaoFz());
					setTmpDZ(plan.getMaiPiaoDz());
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
				} else {
					handler.sendEmptyMessage(MSG_NO_MORE_PLAN);
				}
				break;
			case MSG_NO_MORE_PLAN:
				tvInfo.setText(String.format("抱歉，没帮您查找到“上车补票”方案。"));
				break;
			case MSG_GO_ON_BUY:
				// Hands the found segment to ActivityLeftTickets: tmpFZ, tmpDZ, the date as
				// yyyy-MM-dd, ticketType 0, the train after removeLastZM, and fullTrainCode. This
				// screen then closes.
				Common.startActivity(getContext(), ActivityLeftTickets.class,
						new String[] { "fz", "dz", "rq", "ticketType", "train", "fullTrainCode" },
						new String[] { getTmpFZ(), getTmpDZ(),
								DateUtils.getCurrentDateTime(DateUtils.getDateLng(getRq(), "yyyyMMdd"), "yyyy-MM-dd"),
								"0", Common.removeLastZM(getTmpTrain()), getFullTrainCode() },
						131072);
				finish();
				break;
			default:
				break;
			}
		}

	};
	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the negative button continues to booking; every button dismisses the dialog.
			if (which == dialog.BUTTON_NEGATIVE) {// 去订票
				handler.sendEmptyMessage(MSG_GO_ON_BUY);
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getoff_first);
		lstView = (ListView) findViewById(R.id.lv_result);
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		// The Intent extras cc, fz, dz, rq (yyyyMMdd, as the later parsing requires) and
		// fullTrainCode set up the query; fullTrainCode is replaced once the train query
		// completes.
		setTrain(this.getIntent().getStringExtra("cc"));
		setFz(this.getIntent().getStringExtra("fz"));
		setDz(this.getIntent().getStringExtra("dz"));
		setRq(this.getIntent().getStringExtra("rq"));
		setFullTrainCode(getIntent().getStringExtra("fullTrainCode"));
		iniViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The H12306 client is shared and takes one handler, so this screen claims it on every
		// resume to receive left-ticket replies.
		getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scan stops with the screen: no queued step runs and the shared client lets go of it.
		handler.removeCallbacksAndMessages(null);
		if (getApp().getH12306().getINetWorkHandler() == iNetWorkHandler) {
			getApp().getH12306().setINetWorkHandler(null);
		}
	}

	private void iniViews() {
		// The title bar's right button opens the help page through onClick.
		titleBarView.getRightImageButton().setOnClickListener(this);
		tvInfo = (TextView) findViewById(R.id.tv_getoff_first);

		((TextView) findViewById(R.id.tv_plan)).setText(String.format("%s %s %s - %s",
				DateUtils.getCurrentDateTime(DateUtils.getDateLng(getRq(), "yyyyMMdd"), "M月d日"),
				getTrain(), getFz(), getDz()));

		// 默认筛选的席别
		setDefaultSiteType(getTrain(), this.getIntent().getStringExtra("siteName"));

		// Starts the chain: train query, then plan building, then the per-plan left-ticket scan.
		handler.sendEmptyMessage(MSG_CCCX);
	}

	/**
	 * Picks the starting seat index. Without a siteName it is 0 when Common.isDC(trainCode) holds,
	 * else 3; with one, it is the first siteTypes label that siteName prefixes. When none match,
	 * the recursive call passes null, so it recurses at most once.
	 */
	void setDefaultSiteType(String trainCode, String siteName) {
		if (TextUtils.isEmpty(siteName)) {
			if (Common.isDC(trainCode)) {
				siteType = 0;
			} else {
				siteType = 3;
			}
		} else {
			int tmpIndex = getSiteTypeMohu(siteName);// 模糊匹配
			if (tmpIndex >= 0) {
				siteType = tmpIndex;
			} else {
				setDefaultSiteType(trainCode, null);
			}
		}
	}

	/**
	 * 获取席别类型索引，类似于“二等座”匹配成功返回 索引为0，匹配失败返回-1
	 * 
	 * @param source
	 * @return
	 */
	private int getSiteTypeMohu(String source) {
		// Prefix match on the label: "二等" gives 0, and the first match wins.
		for (int i = 0; i < siteTypes.length; i++) {
			if (siteTypes[i].startsWith(source)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getoff_first:
			// Acts only while tvInfo shows the continue-booking prompt text.
			if (tvInfo.getText().toString().contains("点击这里继续购票")) {
				handler.sendEmptyMessage(MSG_GO_ON_BUY);
			}
			break;
		case R.id.pnl_btn_rigth:
			Common.startActivity(getContext(), IEBrowserActivity.class,
					Common.nBundle(new String[] { "title", "url", "fixTitle" }, new Object[] { "上车补票说明",
							"http://help.example:8083/scbp.html", true }));
			break;
		case R.id.tv_site_selector:
			// The current siteType preselects a row; the choice arrives in mOnItemClickListener.
			Common.showListSelector(getContext(), siteTypes, siteType, mOnItemClickListener);
			break;

		default:
			break;
		}

	}

	/**
	 * Adds the count unit to pure digits, so "12" becomes "12张"; text such as "有" passes through
	 * unchanged.
	 */
	String formatLeftTickets(String leftTickets) {
		if (TextUtils.isDigitsOnly(leftTickets)) {
			return leftTickets + "张";
		} else {
			return leftTickets;
		}
	}

	/**
	 * 更新席别类型
	 * 
	 * @param list
	 * @param siteType
	 * @return
	 */
	public ArrayList<BuPiao> updateBuPiaoSiteType(ArrayList<BuPiao> list, int siteType) {
		// Every row gets the new seat label and its left-ticket text cleared, so earlier results
		// don't show under the new seat type; the same list is returned.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSite(siteTypes[siteType]);
			list.get(i).setLeftTickets(null);
		}
		return list;
	}

	/**
	 * 购买此班次车票后，如何上车补票的描述
	 * 
	 * @return
	 */
	public String getDiscriOfGetOffFirst() {
		// These cclist indexes decide which text is shown; -1 comes back for a station not in the
		// list.
		int dzIndex = getIndexByStationName(getCclist(), getDz());
		int tmpDZIndex = getIndexByStationName(getCclist(), getTmpDZ());

		String rqFormate = DateUtils.getCurrentDateTime(DateUtils.getDateLng(getRq(), "yyyyMMdd"), "MM月dd日");
		String descripString;
		// A tmpDZ at or beyond dz means the segment already reaches dz and starts at or before fz,
		// so the text says to board at fz on that ticket. Otherwise the segment stops short and
		// the rest is paid on board.
		if (tmpDZIndex >= dzIndex) {
			descripString = String.format(
					"您可以购买<font color='blue'> %s</font> %s <font color='blue'>%s - %s</font> 车票从<font color='blue'>%s</font>站上车。%s",
					rqFormate,
					getTmpTrain().equals(getTrain()) ? String.format("<font color='blue'>%s</font>", getTmpTrain())
							: String.format("<u><font color='red'>%s</font></u>", getTmpTrain()),
					getTmpFZ(), getTmpDZ(), getFz(),
					getTmpTrain().equals(getTrain()) ? "" : String.format(
							"<br><br><small><small>提醒您 %s 为同一个车次,只是在不同的站叫法不同.</small></small><br>",
							getFullTrainCode().replace("/", " 与 ")));
		} else {
			// Station counts are index differences: tmpFZ at 2, tmpDZ at 7 and dz at 10 give 5
			// stations bought and 3 to pay on board.
			int stationCount1 = getIndexByStationName(getCclist(), getTmpDZ())
					- getIndexByStationName(getCclist(), getTmpFZ());
			int stationCount2 = getIndexByStationName(getCclist(), getDz())
					- getIndexByStationName(getCclist(), getTmpDZ());
			descripString = String.format(
					"您可以购买<font color='blue'> %s %s %s - %s</font>(%d站) 车票，然后上车后再补 <font color='blue'>%s - %s</font>(%d站) 部分车票。",
					rqFormate, getTmpTrain(), getTmpFZ(), getTmpDZ(), stationCount1, getTmpDZ(), getDz(),
					stationCount2);
		}
		return descripString;
	}

	public void myCCCX(String train, FilterCondition filterCondition) {
		// Shows the waiting dialog; onCompleted closes it.
		handler.sendEmptyMessage(MSG_Open_Progress);
		// getDATE must hold digits only, such as rq in yyyyMMdd form, or Integer.parseInt throws.
		new CCCXFactory(getContext(), Common.removeLastZM(train), 0, Integer.parseInt(filterCondition.getDATE()),
				new IOnQueryEvent() {

					@Override
					public void onCompleted(ArrayList<TrainInfo> trains, ArrayList<ArrayList<CCItem>> ccList) {
						// Only the first stop list is kept; an empty result leaves cclist as it
						// was.
						if (ccList.size() > 0) {
							setCclist(ccList.get(0));
						}
						// fullTrainCode falls back to train and is replaced only when
						// findFullTrainCode finds a listing that contains it.
						setFullTrainCode(getTrain());// 默认值为车次代码

						String tmpTrainCode = findFullTrainCode(trains);
						if (!TextUtils.isEmpty(tmpTrainCode)) {
							setFullTrainCode(tmpTrainCode);
						}
						// The map is built only after fullTrainCode is final, since hasTickets
						// matches reply rows against its keys.
						setFullTrainHashMap(fullTrainToHashMap(getFullTrainCode()));// 全车次车次Map
						handler.sendEmptyMessage(MSG_Close_Progress);
						handler.sendEmptyMessage(MSG_CCCX_OK);
					}
				});
	}

	public void requestYuPiaoInfosNoPayLoad(final String fz, final String dz, final String rq) {
		// The request runs on its own thread; the result returns through the handler registered on
		// the shared client, not from this method.
		Thread t = new Thread() {

			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("startstation", fz);
					obj.put("endstation", dz);
					obj.put("date", rq);
					obj.put("rFlag", "rFlag");
				} catch (Exception e) {
					// A failed put is only printed; the request still goes out with whatever
					// fields were set.
					e.printStackTrace();
				}
				String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
				// The left-ticket path is appended to Keys.URL_SERVER, and the parameters travel
				// as one JSON string named params.
				getApp().getH12306().execute(url, new String[] { "params" }, new String[] { obj.toString() });
			}

		};
		t.start();
	}

	/**
	 * Receives replies from the shared client. Only onFailure and onFinish act, and onFinish only
	 * in the DONE state, so other states leave the scan waiting.
	 */
	INetWorkHandler iNetWorkHandler = new INetWorkHandler() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(HttpResponse response) {

		}

		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(MSG_QUERY_LEFT_TICKET_FAILE);
		}

		@Override
		public void onFinish(ActionMsg msg) {
			if (msg.getState() == ActionMsg.ActionState.DONE) {
				ArrayList<YPInfo> list = H12306Constructor.getYPInfo(msg);
				// alYPInfo is written before the OK message is posted, so the OK step reads this
				// reply.
				alYPInfo = list;
				handler.sendEmptyMessage(MSG_Close_Progress);
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
			}
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {
		}

	};

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * get index by station name
	 * 
	 * @param cclist
	 * @param stationName
	 * @return
	 */
	public int getIndexByStationName(ArrayList<CCItem> cclist, String stationName) {
		// Linear search on the ZM field: the first match wins, and -1 comes back when the name is
		// absent or cclist is empty.
		for (int i = 0; i < cclist.size(); i++) {
			if (stationName.equals(cclist.get(i).ZM)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the plan list and adapter from the stop list, applies the current seat type, resets
	 * planIndex and starts the scan at plan 0.
	 */
	public void getOffFirst(ArrayList<CCItem> cclist, String fz, String dz) {
		ArrayList<String> plans = makePlans_old(cclist, fz, dz);
		setPlans(plans);

		ArrayList<BuPiao> ar = makePlans(cclist, fz, dz);
		setList(ar);
		updateBuPiaoSiteType(getList(), siteType);
		BuPiaoAdapter adapter = new BuPiaoAdapter(getContext(), getList());
		this.adapter = adapter;
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(oOnItemClickListener);
		planIndex = 0;
		handler.sendEmptyMessage(MSG_GET_NEXT_PLAN);

	}

	/**
	 * Same segment rules as makePlans, but as "from,to" strings and without the unchanged fz-dz
	 * segment, since its first loop starts at 1.
	 */
	public ArrayList<String> makePlans_old(ArrayList<CCItem> cclist, String fz, String dz) {
		ArrayList<String> ar = new ArrayList<String>();
		int fzIndex = getIndexByStationName(cclist, fz);
		int dzIndex = getIndexByStationName(cclist, dz);
		int c = 4;// 补票最大站数
		for (int i = 1; i < c; i++) {
			int dzNewIndex = dzIndex - i;
			if (dzNewIndex > fzIndex) {
				ar.add(String.format("%s,%s", cclist.get(fzIndex).ZM, cclist.get(dzNewIndex).ZM));
			}
		}

		for (int i = 1; i < c; i++) {
			int fzNew = fzIndex - i;
			if (fzNew >= 0) {
				ar.add(String.format("%s,%s", cclist.get(fzNew).ZM, cclist.get(dzIndex).ZM));
			}
		}

		for (int i = c; i < dzIndex - fzIndex; i++) {
			int dzNewIndex = dzIndex - i;
			if (dzNewIndex > fzIndex) {
				ar.add(String.format("%s,%s", cclist.get(fzIndex).ZM, cclist.get(dzNewIndex).ZM));
			}
		}
		return ar;
	}

	/**
	 * Builds candidate segments in query order: fz to dz and up to three stops short of dz, then
	 * up to three stops before fz through to dz, then shorter endings down to one stop after fz.
	 * With fzIndex 2 and dzIndex 10 this gives 2-10, 2-9, 2-8, 2-7, 1-10, 0-10, 2-6, 2-5, 2-4 and
	 * 2-3: ten plans.
	 */
	public ArrayList<BuPiao> makePlans(ArrayList<CCItem> cclist, String fz, String dz) {
		ArrayList<BuPiao> ar = new ArrayList<BuPiao>();
		int fzIndex = getIndexByStationName(cclist, fz);
		int dzIndex = getIndexByStationName(cclist, dz);
		int c = 4;// 补票最大站数
		for (int i = 0; i < c; i++) {
			int dzNewIndex = dzIndex - i;
			if (dzNewIndex > fzIndex) {
				// The fifth and sixth arguments carry how the segment was shifted: 0 stops earlier
				// and i stops shorter here.
				ar.add(new BuPiao(cclist.get(fzIndex).ZM, cclist.get(dzNewIndex).ZM, fz, dz, 0, i, 0));
			}
		}

		for (int i = 1; i < c; i++) {
			int fzNew = fzIndex - i;
			if (fzNew >= 0) {
				ar.add(new BuPiao(cclist.get(fzNew).ZM, cclist.get(dzIndex).ZM, fz, dz, i, 0, 0));
			}
		}

		// Continues shortening from c, where the first loop stopped, until one stop after fz.
		for (int i = c; i < dzIndex - fzIndex; i++) {
			int dzNewIndex = dzIndex - i;
			if (dzNewIndex > fzIndex) {
				ar.add(new BuPiao(cclist.get(fzIndex).ZM, cclist.get(dzNewIndex).ZM, fz, dz, 0, i, 0));
			}
		}
		return ar;
	}

	/**
	 * 余票查询见结果中，查找含有目标车次的车票信息 并返回可售的票额
	 * 
	 * @param ar
	 * @param hmFullTC
	 * @param seatType
	 * @return
	 */
	public String hasTickets(ArrayList<YPInfo> ar, HashMap<String, Object> hmFullTC, int seatType) {
		// Scans every row, checking the seatType column of those whose train is a key of hmFullTC.
		// The last such row with tickets wins and sets tmpTrain. Returns null when none has
		// tickets or seatType is outside 0 to 7.
		String ticket = null;
		for (int i = 0; i < ar.size(); i++) {
			YPInfo ypInfo = ar.get(i);
			if (hmFullTC.containsKey(ypInfo.getTrain())) {
				switch (seatType) {
				case 0:
					if (hasTickets(ypInfo.getLeftEd())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftEd();
					}
					break;
				case 1:
					if (hasTickets(ypInfo.getLeftYd())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftYd();
					}
					break;
				case 2:
					if (hasTickets(ypInfo.getLeftSw())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftSw();
					}
					break;
				case 3:
					if (hasTickets(ypInfo.getLeftYz())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftYz();
					}
					break;
				case 4:
					if (hasTickets(ypInfo.getLeftRz())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftRz();
					}
					break;
				case 5:
					if (hasTickets(ypInfo.getLeftYw())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftYw();
					}
					break;
				case 6:
					if (hasTickets(ypInfo.getLeftRw())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftRw();
					}
					break;
				case 7:
					if (hasTickets(ypInfo.getLeftWz())) {
						setTmpTrain(ypInfo.getTrain());
						ticket = ypInfo.getLeftWz();
					}
					break;
				default:
					break;
				}
			}

		}
		return ticket;
	}

	/**
	 * 查询的票是否有票
	 * 
	 * @param sPiao
	 * @return
	 */
	public boolean hasTickets(String sPiao) {
		// True for text containing "有" or "充足", or for a number above zero: "5" gives true, while
		// "0" and "无" give false.
		if (sPiao.contains("有") || sPiao.contains("充足")) {
			return true;
		} else if (Common.isNumeric(sPiao)) {
			if (Common.toNumeric(sPiao) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * fullTrainCode转hashMap，并取得简短车次code
	 * 
	 * @param fullTrainCode
	 * @return
	 */
	public HashMap<String, Object> fullTrainToHashMap(String fullTrainCode) {
		HashMap<String, Object> hmFullTrainCodes = new HashMap<String, Object>();
		// "/" separates codes of the same train; each part, after removeLastZM, becomes a key with
		// its position as the value, so "A/B" yields keys from A and B with 0 and 1.
		String[] trains = fullTrainCode.split("/");
		for (int i = 0; i < trains.length; i++) {
			hmFullTrainCodes.put(Common.removeLastZM(trains[i]), i);
		}
		return hmFullTrainCodes;
	}

	/**
	 * Returns the fullTrainNo of the last TrainInfo whose "/"-separated parts, after removeLastZM,
	 * include the field train, or null when none does.
	 */
	public String findFullTrainCode(ArrayList<TrainInfo> trainList) {
		int trainCount = trainList.size();
		String tmpTrainCode = null;
		for (int i = 0; i < trainCount; i++) {
			boolean exist = false;
			String[] trains = trainList.get(i).fullTrainNo.split("/");
			for (int k = 0; k < trains.length; k++) {
				String abbrCode = Common.removeLastZM(trains[k]);
				if (abbrCode.equals(train)) {
					exist = true;
					break;
				}
			}
			if (exist) {
				tmpTrainCode = trainList.get(i).fullTrainNo;
			}
		}
		return tmpTrainCode;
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

	public ArrayList<CCItem> getCclist() {
		// Lazily creates an empty list, so getIndexByStationName and the description never get
		// null before the train query completes.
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
		// Never returns null; an empty list before getOffFirst runs makes MSG_GET_NEXT_PLAN report
		// no plans.
		if (list == null) {
			list = new ArrayList<BuPiao>();
		}
		return list;
	}

	public void setList(ArrayList<BuPiao> list) {
		this.list = list;
	}

	AdapterView.OnItemClickListener oOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping a row with no result or "无票" only shows a toast; any other row continues to
			// booking.
			if (TextUtils.isEmpty(getList().get(position).getLeftTickets())
					|| "无票".equals(getList().get(position).getLeftTickets())) {
				Toast.makeText(getContext(), "无车票信息", Toast.LENGTH_SHORT).show();
			} else {
				handler.sendEmptyMessage(MSG_GO_ON_BUY);
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Changing the seat type resets the whole list and restarts the scan from plan 0; a
			// next-plan step still queued from the running scan is dropped first.
			handler.removeMessages(MSG_GET_NEXT_PLAN);
			// position is the index into siteTypes, since the selector was shown with that array.
			siteType = position;
			updateBuPiaoSiteType(getList(), siteType);
			planIndex = 0;
			if (adapter != null) {
				adapter.setCurrentIndex(0);
				adapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(MSG_GET_NEXT_PLAN);
		}
	};

}
