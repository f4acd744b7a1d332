/*
 * Lists the user's 12306 ticket orders from roughly the past month and drives refund, resign,
 * e-ticket and hotel lookups from that list. Each server call runs on a new worker thread through
 * the app's shared H12306 object, with the call's kind recorded in actionTag just before it runs.
 * Results come back through mINetWorkHandler, which maps that tag to a *_OK message for handler.
 * All UI changes, including the progress dialog, happen inside handler. Refunding takes an init
 * call, a user confirmation dialog, then a confirm call, and ends by querying the orders again.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.DateUtils;
import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.TicketOrderAdapterHistory;
import solvinix.com.pojo.SimpleDate;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketOrder;
import solvinix.com.utils.h12306.beans.TicketRefundInfo;
import solvinix.com.utils.h12306.beans.TicketResignInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;

public class ActivityHistoryOrders extends BaseActivity implements
		View.OnClickListener {

	// 订单查询
	final int MSG_12306_ORDER_QUERY_COMPLETED = 1560;
	final int MSG_12306_ORDER_QUERY_COMPLETED_OK = 1561;

	// 退票2步
	final int MSG_12306_INI_REFUND_TICKET = 1570;
	/**
	 * Refund flow order: INI starts the init request, INI_OK shows the confirmation dialog,
	 * CONFIRM sends the confirm request, CONFIRM_OK reports success and re-queries.
	 */
	final int MSG_12306_INI_REFUND_TICKET_OK = 1571;
	final int MSG_12306_CONFIRM_REFUND_TICKET = 1572;
	final int MSG_12306_CONFIRM_REFUND_TICKET_OK = 1573;

	// 改签订单
	final int MSG_12306_INI_RESIGN_TICKET = 1574;
	/**
	 * The resign init result opens the resign search screen, and SHOW_ETICKET opens the e-ticket
	 * screen with the "cc" and "payload" bundle values.
	 */
	final int MSG_12306_INI_RESIGN_TICKET_OK = 1575;
	final int MSG_12306_SHOW_ETICKET = 1576;

	/**
	 * Codes for UI-only actions: show the waiting dialog (optional "msg" text), hide it, or show
	 * an error dialog from a String in msg.obj.
	 */
	final int MSG_Open_Progress = 400;
	final int MSG_Close_Progress = 401;
	final int MSG_SHOW_MESSAGE = 402;

	TitleBarView titleBarView;

	ListView lvTickets;

	TextView tvEmptyResult;

	/**
	 * Replaced with an empty list when a query starts and with the parsed result when it returns;
	 * click handlers index into it by row position.
	 */
	ArrayList<TicketOrder> mTicketOrders = null;

	/**
	 * Progress text shown by onStart and onResume; cleared on finish, failure, cancel and a
	 * successful query, so a later request does not reuse it.
	 */
	String mTips;

	/**
	 * Kept in a field because the CONFIRM message handler reads this value, not its own message
	 * data.
	 */
	String mRefundTicketInfo;
	String mResignTicketInfo;

	Dialog dlgWaitting = null;

	/**
	 * Holds only the tag of the request set most recently; onFinish reads it to choose which
	 * result message to post.
	 */
	ActionTag actionTag;

	/**
	 * "1" selects orders not yet travelled; any other value, as "2" from the history button, shows
	 * the history title.
	 */
	String orderType = "1";
	/**
	 * Set after a hotel lookup starts; the next onResume then skips re-registering the network
	 * handler once and clears the flag.
	 */
	boolean isHotelCliked;

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_orders);
		iniViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isHotelCliked) {
			// Registers this screen's callbacks on the shared H12306 object so request results
			// reach this activity's handler.
			getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		} else {
			isHotelCliked = false;
		}
	}

	public void iniViews() {
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		titleBarView.setLeftText("返回");
		actionTag = new ActionTag();

		lvTickets = (ListView) findViewById(R.id.listview_tickets);

		// The lyt_baoxian layout is shown only when isAutoPickBaoXian is false.
		if (!getLocalSettings().isAutoPickBaoXian()) {
			findViewById(R.id.lyt_baoxian).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lyt_baoxian).setVisibility(View.GONE);
		}
		tvEmptyResult = (TextView) findViewById(R.id.tv_result_empty);
		tvEmptyResult.setVisibility(View.GONE);
		// An empty message has no "ordertype" key, so the first query uses type "1".
		handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_COMPLETED);
	}

	public void onBackClick(View view) {
		ActivityHistoryOrders.this.finish();
	}

	@Override
	public void onClick(View v) {
		// Row buttons carry their row position in the view tag, and every action uses only the
		// first ticket of that order.
		switch (v.getId()) {
		case R.id.btn_12306_return:
			String ticketInfo = mTicketOrders.get((Integer) v.getTag())
					.getTickets().get(0).getCancelOptionInfo();
			handler.sendMessage(Common.nMessage(MSG_12306_INI_REFUND_TICKET,
					"ticketInfo", ticketInfo));
			break;
		case R.id.btn_12306_resign:
			String kOrderInfoResignOptionInfoKey = mTicketOrders
					.get((Integer) v.getTag()).getTickets().get(0)
					.getResignOptionInfo();
			handler.sendMessage(Common.nMessage(MSG_12306_INI_RESIGN_TICKET,
					"ticketInfo", kOrderInfoResignOptionInfoKey));
			break;
		case R.id.btn_eticket:
			String ticketInfoPlayLoad = mTicketOrders.get((Integer) v.getTag())
					.getTickets().get(0).getTicketInfoPlayLoad().getJSONObject()
					.toString();
			// The train code is the first space-separated token of the train info.
			String cc = getCCFromTrainInfo(mTicketOrders.get((Integer) v.getTag()).getTickets().get(0).getTrainInfo());;
			handler.sendMessage(Common
					.nMessage(MSG_12306_SHOW_ETICKET, Common.nBundle(new String[] { "cc", "payload" }, new String[] {cc,ticketInfoPlayLoad})));
			break;
		// These three entries re-run the query: fixed type "1", fixed type "2", or the type
		// currently shown.
		case R.id.lyt_order_no_traval:
			handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED,
					"ordertype", "1"));
			break;
		case R.id.lyt_order_history:
			handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED,
					"ordertype", "2"));
			break;
		case R.id.pnl_btn_rigth:
			handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED,
					"ordertype", getOrderType()));
			break;
		case R.id.btn_hotel:
			// Reads to_station from the resign option JSON and opens the hotel screen for that
			// city; any exception is swallowed, which leaves isHotelCliked false.
			try {
				JSONObject jsonObjectResignOptionInfo = JSONFactory.safeParseJSONObject(mTicketOrders.get((Integer) v.getTag())
						.getTickets().get(0).getResignOptionInfo());
				
				String mCustomHotelCity = jsonObjectResignOptionInfo.optString("to_station");
				mCustomHotelCity = Common.formatCity(mCustomHotelCity);
				lookupHotel(mCustomHotelCity);
				
				isHotelCliked = true;
			} catch (Exception e) {
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the text before the first space, for example "G101 08:00" gives "G101"; text without
	 * a space is returned whole.
	 */
	private String getCCFromTrainInfo(String str) {
		String cc = null;
		String[] strs = str.split(" ");
		if(strs != null && strs.length >= 0) {
			cc = strs[0];
		}
		return cc;
	}
	
	public void lookupHotel(String mCustomHotelCity) {
		String[] keys = new String[] { "city" };
		String[] values = new String[] { mCustomHotelCity};

		Common.startActivity(this,
				ActivityJiuDian.class, keys,
				values);
	}

	/**
	 * Tapping a row opens the e-ticket only when the print flag is "Y" and the external ticket
	 * number is non-empty; other taps do nothing.
	 */
	ListView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long id) {
			Ticket ticket = mTicketOrders.get(position).getTickets().get(0);
			boolean isEticket = false;
			if ("Y".equals(ticket.getTicketInfoPlayLoad().getPrintETicketFlag())
					&& !TextUtils.isEmpty(ticket.getTicketInfoPlayLoad()
							.getExtTicketNo())) {
				isEticket = true;
			}

			if (isEticket) {
				String ticketInfoPlayLoad = ticket.getTicketInfoPlayLoad()
						.getJSONObject().toString();
				String cc = getCCFromTrainInfo(ticket.getTrainInfo());;
				handler.sendMessage(Common.nMessage(MSG_12306_SHOW_ETICKET,
						Common.nBundle(new String[] { "cc", "payload" },
								new String[] { cc, ticketInfoPlayLoad })));
			}
		}
	};

	/**
	 * Created on the main thread, so worker threads and network callbacks post here to update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				// The waiting dialog is created once and reused for every later progress message.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(getContext(),
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String strMessage = msg.getData().getString("msg");
				// An empty or missing "msg" hides the text line and shows only the spinner layout.
				if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				}

				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;

			case MSG_Close_Progress:
				if (dlgWaitting != null && dlgWaitting.isShowing()) {
					dlgWaitting.cancel();
				}
				break;

			case MSG_SHOW_MESSAGE:
				Common.showDialog(getContext(), null, (String) msg.obj, null,
						null, null);
				break;

			case MSG_12306_ORDER_QUERY_COMPLETED:
				// Defaults to "1" unless the message bundle holds an "ordertype" key.
				String tmpOrderType = "1";
				if (!(msg.getData() == null || !msg.getData().containsKey(
						"ordertype"))) {
					tmpOrderType = msg.getData().getString("ordertype");
				}

				boolean isNoTravalMode = "1".equals(tmpOrderType);

				titleBarView.setMidText(isNoTravalMode ? "未出行订单"
						: "历史订单");
				tvEmptyResult.setVisibility(View.GONE);
				mTips = String.format("1个月内%s", !isNoTravalMode ? "历史订单"
						: "未出行订单");
				setOrderType(tmpOrderType);
				mTicketOrders = new ArrayList<TicketOrder>();
				long mNow = System.currentTimeMillis();
				// The start date is DateUtils.dayOfTomorrow with an offset of -31. %02d pads month
				// 3 to "03", which matches the yyyy-MM-dd end date.
				SimpleDate simpleDate = DateUtils.dayOfTomorrow(
						new SimpleDate(mNow), -31);
				String startDate = String.format("%d-%02d-%02d",
						simpleDate.getYear(), simpleDate.getMonth(),
						simpleDate.getDate());
				String endDate = Common.getCurrentDateTime(mNow, "yyyy-MM-dd");
				// Passes the field, which setOrderType updated just above, so a refresh button
				// later repeats this same type.
				queryCompeletedOrder(startDate, endDate, orderType);
				break;

			case MSG_12306_ORDER_QUERY_COMPLETED_OK:
				mTips = null;
				mTicketOrders = H12306Constructor
						.getTicketOrder((ActionMsg) msg.obj);
				lvTickets.setAdapter(new TicketOrderAdapterHistory(
						getContext(), mTicketOrders));
				lvTickets.setOnItemClickListener(mOnItemClickListener);
				// The empty-result text shows when the parsed list is null or has no orders.
				if (mTicketOrders != null && mTicketOrders.size() > 0) {
					tvEmptyResult.setVisibility(View.GONE);
				} else {
					tvEmptyResult.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_12306_INI_REFUND_TICKET:
				// Stores the ticket info before the init request so the later confirm step sends
				// the same value.
				mRefundTicketInfo = msg.getData().getString("ticketInfo");
				refundTicketIni(mRefundTicketInfo);
				break;

			case MSG_12306_INI_REFUND_TICKET_OK:
				TicketRefundInfo mTicketRefundInfo = H12306Constructor
						.getTicketRefundInfo((ActionMsg) msg.obj);
				// The confirm message is built in advance. Common.showDialog receives it with
				// handler and the "确定" label, while the "取消" label gets null.
				Message mMessage = Common.nMessage(
						MSG_12306_CONFIRM_REFUND_TICKET, "ticketInfo",
						mRefundTicketInfo);
				// The dialog body is the left price and the total price on two lines.
				Common.showDialog(getContext(), "请确认退票信息",
						mTicketRefundInfo.getLeftPrice() + "\n"
								+ mTicketRefundInfo.getTotalPrice(),
						"确定", mMessage, "取消", null, handler);
				break;

			case MSG_12306_CONFIRM_REFUND_TICKET:
				refundTicketConfrim(mRefundTicketInfo);
				break;

			case MSG_12306_CONFIRM_REFUND_TICKET_OK:
				// The dialog is given an order-query message with no bundle data, which re-runs
				// the query as type "1".
				Common.showDialog(getContext(), "退票成功",
						Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED), null,
						handler);
				break;

			case MSG_12306_INI_RESIGN_TICKET:
				mResignTicketInfo = msg.getData().getString("ticketInfo");
				resignTicketIni(mResignTicketInfo);
				break;
			case MSG_12306_INI_RESIGN_TICKET_OK:
				TicketResignInfo ticketResignInfo = H12306Constructor
						.getTicketResignInfo((ActionMsg) msg.obj);
				String fz = ticketResignInfo.getFromStation();
				String dz = ticketResignInfo.getToStation();
				// Keeps only the part of the start time before the first space as the date passed
				// to the resign screen.
				String rq = ticketResignInfo.getStartTime().split(" ")[0];
				Common.startActivity(getContext(), ActivityResignTickets.class,
						new String[] { "fz", "dz", "rq", "ticketType" },
						new String[] { fz, dz, rq, "0" });
				break;
			case MSG_12306_SHOW_ETICKET:
				Common.startActivity(
						getContext(),
						ActivityETicket.class,
						Common.nBundle(new String[] { "cc","eticket" }, new String[] { msg.getData().getString("cc"),
								msg.getData().getString("payload") }));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * All callbacks hand work to handler rather than touching views. onSuccess is empty because
	 * results arrive through onFinish.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onSuccess(HttpResponse response) {
		}

		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// Only a DONE state posts a result message. The progress dialog closes in every case.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				switch (actionTag.getTag()) {
				case REFUND_TICKET_INI:
					handler.sendMessage(Common.nMessage(
							MSG_12306_INI_REFUND_TICKET_OK, actionMsg));
					break;
				case REFUND_TICKET_CONFIRM:
					handler.sendMessage(Common.nMessage(
							MSG_12306_CONFIRM_REFUND_TICKET_OK, actionMsg));
					break;
				case ORDER_QUERY_COMPLETED:
					handler.sendMessage(Common.nMessage(
							MSG_12306_ORDER_QUERY_COMPLETED_OK, actionMsg));
					break;
				case RESIGN_TICKET_INI:
					handler.sendMessage(Common.nMessage(
							MSG_12306_INI_RESIGN_TICKET_OK, actionMsg));
					break;
				}
			}
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onFailure(Exception e) {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
			String mFailureInformation = null;
			// UException gives its localized message. Other exceptions show their message followed
			// by the exception class name.
			if (e instanceof UException) {
				mFailureInformation = e.getLocalizedMessage();
			} else {
				mFailureInformation = e.getMessage() + "\n"
						+ e.getClass().toString();
			}

			// A failure text containing this particular server phrase is replaced by a fixed retry
			// notice.
			if (mFailureInformation != null
					&& mFailureInformation.contains("获取支付信息失败")) {
				mFailureInformation = "网络繁忙,请稍后重试~";
			}
			handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE,
					mFailureInformation));
		}

		@Override
		public void onPause() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onResume() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onCancel() {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};

	/**
	 * Sets the progress text before starting the thread so onStart can show it, then tags the
	 * request and posts ticketinfo as a parameter.
	 */
	public void refundTicketIni(final String kOrderInfoCancelOptionInfoKey) {
		mTips = "正在进行退票";
		new Thread() {
			@Override
			public void run() {
				String path = Keys.URL_SERVER;
				String url = path + "/12306/initrefundcompleteorder";
				actionTag.setTag(ActionTag.Tag.REFUND_TICKET_INI);
				getApp().getH12306().execute(url,
						new String[] { "ticketinfo" },
						new String[] { kOrderInfoCancelOptionInfoKey });
			}
		}.start();
	}

	public void refundTicketConfrim(final String kOrderInfoCancelOptionInfoKey) {
		mTips = "正在进行退票确认操作";
		new Thread() {
			@Override
			public void run() {
				String ticketInfo = kOrderInfoCancelOptionInfoKey;
				// The ticket info is URL-encoded because it goes into the query string. If
				// encoding throws, the raw value is used.
				try {
					ticketInfo = URLEncoder.encode(ticketInfo, "utf-8");
				} catch (Exception e) {
				}
				String path = Keys.URL_SERVER;
				String url = path
						+ String.format(
								"/12306/refundcompleteorder?ticketnum=%s",
								ticketInfo);
				actionTag.setTag(ActionTag.Tag.REFUND_TICKET_CONFIRM);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * The query sets no tips here; the handler sets mTips before calling this. querytype is always
	 * "complete", and the dates and type go into the URL unencoded.
	 */
	public void queryCompeletedOrder(final String startDate,
			final String endDate, final String orderType) {
		new Thread() {
			@Override
			public void run() {
				String querytype = "complete";
				String path = Keys.URL_SERVER;
				String url = path
						+ String.format(
								"/12306/orderquery?querytype=%s&startdate=%s&enddate=%s&ordertype=%s",
								querytype, startDate, endDate, orderType);
				actionTag.setTag(ActionTag.Tag.ORDER_QUERY_COMPLETED);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Like refund init, but it tags RESIGN_TICKET_INI, so onFinish posts INI_RESIGN_TICKET_OK,
	 * which opens the resign screen.
	 */
	public void resignTicketIni(final String kOrderInfoResignOptionInfoKey) {
		mTips = "正在初始化改签";
		new Thread() {
			@Override
			public void run() {
				String path = Keys.URL_SERVER;
				String url = path + "/12306/initresigncompleteorder";
				actionTag.setTag(ActionTag.Tag.RESIGN_TICKET_INI);
				getApp().getH12306().execute(url, new String[] { "ticketinfo" },
						new String[] { kOrderInfoResignOptionInfoKey });
			}
		}.start();
	}
}
