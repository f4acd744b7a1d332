/*
 * Lists the user's train ticket orders from about the last month and runs refund, resign, e-ticket
 * and hotel-lookup actions on them. Every step passes through one Handler: clicks post a message
 * code, the handler starts a background thread that sets the shared ActionTag and calls the app's
 * H12306 client, and the client's INetWorkHandler callbacks post a matching "_OK" code chosen by
 * that tag. The same callbacks open and close a progress dialog whose text comes from mTips.
 * Because aTag and mTips are single fields, only the tag set last decides which result message a
 * finished request produces.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import solvinix.com.activity.JiuDianActivity;
import solvinix.com.adapter.TicketOrderAdapterHistory;
import solvinix.com.logger.LogPrinter;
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

public class ActivityHistoryOrders extends BaseActivity implements View.OnClickListener {

	/**
	 * Each request code has a paired "_OK" code that onFinish posts when the request ends in the
	 * DONE state; MSG_12306_SHOW_ETICKET needs no request, and the 400 codes only drive the
	 * dialogs.
	 */
	final int MSG_12306_ORDER_QUERY_COMPLETED = 1560;
	final int MSG_12306_ORDER_QUERY_COMPLETED_OK = 1561;

	final int MSG_12306_INI_REFUND_TICKET = 1570;
	final int MSG_12306_INI_REFUND_TICKET_OK = 1571;

	final int MSG_12306_CONFIRM_REFUND_TICKET = 1572;
	final int MSG_12306_CONFIRM_REFUND_TICKET_OK = 1573;

	final int MSG_12306_INI_RESIGN_TICKET = 1574;
	final int MSG_12306_INI_RESIGN_TICKET_OK = 1575;

	final int MSG_12306_SHOW_ETICKET = 1576;

	final int MSG_Open_Progress = 400;
	final int MSG_Close_Progress = 401;
	final int MSG_SHOW_MESSAGE = 402;

	ListView lvTickets;
	TextView tvEmptyResult;
	TitleBarView titleBarView;

	/**
	 * Written by each request thread just before execute and read in onFinish to pick the result
	 * message.
	 */
	ActionTag aTag;
	/**
	 * Text for the progress dialog, read by onStart and onResume and cleared on finish, failure
	 * and cancel.
	 */
	String mTips;

	/**
	 * Indexed both by list position and by the int tag on row buttons; each action reads only the
	 * order's first ticket.
	 */
	ArrayList<TicketOrder> mTicketOrders = null;

	/**
	 * Kept from the refund-init step so the confirm step can send the same ticket info.
	 */
	String mRefundTicketInfo;

	String mResignTicketInfo;

	/**
	 * Set after opening the hotel screen so the next onResume skips re-registering the network
	 * handler, once.
	 */
	boolean isHotelCliked;

	Dialog dlgWaitting = null;

	/**
	 * "1" selects not-yet-travelled orders and "2" history orders, as the title text in the query
	 * step shows.
	 */
	String orderType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_orders);
		iniViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registering routes the client's callbacks back to this screen after it regains focus.
		if (!isHotelCliked) {
			getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		} else {
			isHotelCliked = false;
		}
	}

	public void iniViews() {

		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		titleBarView.setLeftText("返回");

		aTag = new ActionTag();
		lvTickets = (ListView) findViewById(R.id.listview_tickets);

		// The insurance layout shows only when the auto-pick-insurance setting is off.
		if (!getLocalSettings().isAutoPickBaoXian()) {
			findViewById(R.id.lyt_baoxian).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lyt_baoxian).setVisibility(View.GONE);
		}

		tvEmptyResult = (TextView) findViewById(R.id.tv_result_empty);
		tvEmptyResult.setVisibility(View.GONE);

		// Sent without data, so the first query defaults to order type "1".
		handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_COMPLETED);

	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		String info = null;
		switch (v.getId()) {
		case R.id.pnl_btn_rigth:
			// The right title button reloads the list with the current order type.
			handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED, "ordertype", getOrderType()));
			break;
		case R.id.lyt_order_no_traval:
			handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED, "ordertype", "1"));
			break;

		case R.id.lyt_order_history:
			handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED, "ordertype", "2"));
			break;
		case R.id.btn_12306_resign:
			// The view tag holds the order index; the first ticket's resign option info is the
			// payload for the resign-init request.
			info = mTicketOrders.get((int) v.getTag()).getTickets().get(0).getResignOptionInfo();
			handler.sendMessage(Common.nMessage(MSG_12306_INI_RESIGN_TICKET, "ticketInfo", info));
			break;
		case R.id.btn_12306_return:
			info = mTicketOrders.get((int) v.getTag()).getTickets().get(0).getCancelOptionInfo();
			handler.sendMessage(Common.nMessage(MSG_12306_INI_REFUND_TICKET, "ticketInfo", info));
			break;
		case R.id.btn_eticket:
			String eInfo = mTicketOrders.get((int) v.getTag()).getTickets().get(0).getTicketInfoPlayLoad().getJSONObject()
					.toString();

			String cc = this.getCCFromTrainInfo(mTicketOrders.get((int) v.getTag()).getTickets().get(0).getTrainInfo());
			handler.sendMessage(
					Common.nMessage(MSG_12306_SHOW_ETICKET, Common.nBundle(new String[] { "cc", "payload" }, new String[] { cc, eInfo })));
			break;
		case R.id.btn_hotel:
			try {
				// The hotel city comes from the to_station field of the resign option JSON; any
				// exception is swallowed, so nothing opens and isHotelCliked stays false.
				String oInfo = mTicketOrders.get((int) v.getTag()).getTickets().get(0).getResignOptionInfo();
				JSONObject jo = JSONFactory.safeParseJSONObject(oInfo);
				String city = Common.formatCity(jo.optString("to_station"));
				lookupHotel(city);
				isHotelCliked = true;
			} catch (Exception e) {

			}

			break;
		}
	}

	/**
	 * Returns the first space-separated token, e.g. "G101 A-B" gives "G101"; with no space the
	 * whole string is returned.
	 */
	private String getCCFromTrainInfo(String trainInfo) {
		String ts[] = trainInfo.split(" ");
		String cc = null;
		if (ts != null && ts.length >= 0) {
			cc = ts[0];
		}
		return cc;
	}

	public void lookupHotel(String city) {
		String[] keys = { "city" };
		Common.startActivity(this, JiuDianActivity.class, keys, new String[] { city });
	}

	/**
	 * Sends the cancel option info as the form field "ticketinfo"; the network call runs on a new
	 * thread so the UI thread is not blocked.
	 */
	public void refundTicketIni(final String kOrderInfoCancelOptionInfoKey) {
		mTips = "正在进行退票";
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/initrefundcompleteorder";
				aTag.setTag(ActionTag.Tag.REFUND_TICKET_INI);
				getApp().getH12306().execute(url, new String[] { "ticketinfo" }, new String[] { kOrderInfoCancelOptionInfoKey });
			}
		}.start();
	}

	public void refundTicketConfrim(final String kOrderInfoCancelOptionInfoKey) {
		mTips = "正在进行退票确认操作";
		new Thread() {
			@Override
			public void run() {
				// The ticket info is URL-encoded as UTF-8 for the query string; if encoding
				// throws, the raw value is used.
				String urlEncoder = kOrderInfoCancelOptionInfoKey;
				try {
					urlEncoder = URLEncoder.encode(urlEncoder, "utf-8");
				} catch (Exception e) {
					urlEncoder = kOrderInfoCancelOptionInfoKey;
				}
				String url = String.format(Keys.URL_SERVER + "/12306/refundcompleteorder?ticketnum=%s", urlEncoder);
				aTag.setTag(ActionTag.Tag.REFUND_TICKET_CONFIRM);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * querytype is always "complete"; dates are expected as yyyy-MM-dd and are inserted without
	 * encoding.
	 */
	public void queryOrder(final String startDate, final String endDate, final String orderType) {
		new Thread() {
			@Override
			public void run() {
				String url = String.format(Keys.URL_SERVER + "/12306/orderquery?querytype=%s&startdate=%s&enddate=%s&ordertype=%s",
						"complete", startDate, endDate, orderType);
				aTag.setTag(ActionTag.Tag.ORDER_QUERY_COMPLETED);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	public void resignTicketIni(final String kOrderInfoResignOptionInfoKey) {
		mTips = "正在初始化改签";
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/initresigncompleteorder";
				aTag.setTag(ActionTag.Tag.RESIGN_TICKET_INI);
				getApp().getH12306().execute(url, new String[] { "ticketinfo" }, new String[] { kOrderInfoResignOptionInfoKey });
			}
		}.start();
	}

	/**
	 * Callbacks from the H12306 client; they only post messages, so all UI work happens in the
	 * handler.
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
		public void onFinish(ActionMsg message) {
			// Only a DONE result is turned into an "_OK" message; tags not listed are ignored, and
			// in every case the tips are cleared and the dialog closed.
			if (message.getState() == ActionMsg.ActionState.DONE) {
				switch (aTag.getTag()) {
				case RESIGN_TICKET_INI:
					handler.sendMessage(Common.nMessage(MSG_12306_INI_RESIGN_TICKET_OK, message));
					break;
				case REFUND_TICKET_CONFIRM:
					handler.sendMessage(Common.nMessage(MSG_12306_CONFIRM_REFUND_TICKET_OK, message));
					break;
				case REFUND_TICKET_INI:
					handler.sendMessage(Common.nMessage(MSG_12306_INI_REFUND_TICKET_OK, message));
					break;

				case ORDER_QUERY_COMPLETED:
					handler.sendMessage(Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED_OK, message));
					break;
				}
			}

			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onFailure(Exception error) {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
			String msg = null;

			if (error instanceof UException) {
				msg = error.getLocalizedMessage();
			} else {
				msg = error.getMessage() + "\n" + error.getClass().toString();
			}

			if (msg != null && msg.contains("获取支付信息失败")) {
				msg = "网络繁忙,请稍后重试~";
			}

			handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE, msg));
		}

		// Pause and resume of the request hide and reshow the dialog with whatever mTips holds at
		// that moment.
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
	 * Bound to the looper of the thread that constructs the activity, so messages are handled
	 * there.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress: {

				// The waiting dialog is created once and reused for every request.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}

				String tipsStr = msg.getData().getString("msg");
				// Null or empty tips hide the message line instead of showing a blank one.
				if (tipsStr != null && !TextUtils.isEmpty(tipsStr)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(tipsStr);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}
				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
			}
				break;

			case MSG_Close_Progress: {
				if (dlgWaitting != null && dlgWaitting.isShowing()) {
					dlgWaitting.cancel();
				}
			}
				break;

			case MSG_12306_ORDER_QUERY_COMPLETED_OK: {
				mTips = null;
				ActionMsg message = (ActionMsg) msg.obj;
				// Rebuilds the list from the response; tapping a row opens the e-ticket only when
				// the print flag is "Y" and an external ticket number exists.
				mTicketOrders = H12306Constructor.getTicketOrder((ActionMsg) message);
				lvTickets.setAdapter(new TicketOrderAdapterHistory(getContext(), mTicketOrders));
				lvTickets.setOnItemClickListener((parent, v, pos, id) -> {
					Ticket ticket = mTicketOrders.get(pos).getTickets().get(0);
					if ("Y".equals(ticket.getTicketInfoPlayLoad().getPrintETicketFlag())
							&& !TextUtils.isEmpty(ticket.getTicketInfoPlayLoad().getExtTicketNo())) {
						String ePayLoad = ticket.getTicketInfoPlayLoad().getJSONObject().toString();
						String cc = getCCFromTrainInfo(ticket.getTrainInfo());
						handler.sendMessage(Common.nMessage(MSG_12306_SHOW_ETICKET,
								Common.nBundle(new String[] { "cc", "payload" }, new String[] { cc, ePayLoad })));
					}

				});
				// The empty-result text shows for both a null list and a list with no orders.
				if (mTicketOrders == null || mTicketOrders.size() <= 0) {
					tvEmptyResult.setVisibility(View.VISIBLE);
				} else {
					tvEmptyResult.setVisibility(View.GONE);
				}
				
			}
				break;

			case MSG_SHOW_MESSAGE: {
				String message = (String) msg.obj;
				Common.showDialog(getContext(), null, message, null, null, null);
			}
				break;

			case MSG_12306_ORDER_QUERY_COMPLETED: {

				// Messages without an "ordertype" entry, such as the refresh after a refund, query
				// type "1".
				String orderType = "1";
				if (msg != null && msg.getData() != null && msg.getData().containsKey("ordertype")) {
					orderType = msg.getData().getString("ordertype");
				}
				boolean isNotravel = "1".equals(orderType);
				titleBarView.setMidText(isNotravel ? "未出行订单" : "历史订单");
				tvEmptyResult.setVisibility(View.GONE);
				mTips = String.format("1个月内%s", !isNotravel ? "历史订单" : "未出行订单");
				setOrderType(orderType);
				// The old orders are dropped until the new response arrives.
				mTicketOrders = new ArrayList<>();
				long currentDate = System.currentTimeMillis();
				// The range runs from the date that DateUtils.dayOfTomorrow returns for today with
				// offset -31 up to today; the start date's month and day are zero-padded to two
				// digits.
				SimpleDate d1 = DateUtils.dayOfTomorrow(new SimpleDate(currentDate), -31);
				String queue1 = String.format("%d-%02d-%02d", d1.getYear(), d1.getMonth(), d1.getDate());
				String queue2 = DateUtils.getCurrentDateTime(currentDate, "yyyy-MM-dd");
				LogPrinter.v(String.format("查询历史订单：%s - %s", queue1, queue2));
				queryOrder(queue1, queue2, orderType);
			}
				break;

			case MSG_12306_CONFIRM_REFUND_TICKET: {
				// Uses the stored refund info rather than the message's data.
				refundTicketConfrim(mRefundTicketInfo);
			}
				break;

			case MSG_12306_CONFIRM_REFUND_TICKET_OK: {
				// The attached query message carries no order type, so a refresh from it loads
				// not-yet-travelled orders.
				Common.showDialog(getContext(), "退票成功", Common.nMessage(MSG_12306_ORDER_QUERY_COMPLETED), null, handler);
			}
				break;

			case MSG_12306_INI_REFUND_TICKET: {
				mRefundTicketInfo = msg.getData().getString("ticketInfo");
				refundTicketIni(mRefundTicketInfo);
			}
				break;

			case MSG_12306_INI_REFUND_TICKET_OK: {
				TicketRefundInfo refundInfo = H12306Constructor.getTicketRefundInfo((ActionMsg) msg.obj);
				Message confirmMessage = Common.nMessage(MSG_12306_CONFIRM_REFUND_TICKET, "ticketInfo", mRefundTicketInfo);
				// Shows the remaining and total price from the refund-init reply; confirmMessage
				// carries the code that starts the confirm step.
				Common.showDialog(getContext(), "请确认退票信息", refundInfo.getLeftPrice() + "\n" + refundInfo.getTotalPrice(), "确定",
						confirmMessage, "取消", null, handler);
			}
				break;

			case MSG_12306_INI_RESIGN_TICKET: {
				mResignTicketInfo = msg.getData().getString("ticketInfo");
				resignTicketIni(mResignTicketInfo);
			}
				break;

			case MSG_12306_INI_RESIGN_TICKET_OK: {
				TicketResignInfo resignInfo = H12306Constructor.getTicketResignInfo((ActionMsg) msg.obj);
				String fz = resignInfo.getFromStation();
				String dz = resignInfo.getToStation();
				// Keeps only the part of the start time before the first space as the search date;
				// ticketType is always "0".
				String rq = resignInfo.getStartTime().split(" ")[0];
				Common.startActivity(getContext(), ActivityResignTickets.class, new String[] { "fz", "dz", "rq", "ticketType" },
						new String[] { fz, dz, rq, "0" });
			}

				break;
			case MSG_12306_SHOW_ETICKET: {
				String cc = msg.getData().getString("cc");
				String ePayLoad = msg.getData().getString("payload");
				// The payload is passed to the e-ticket screen under the key "eticket", with the
				// train code under "cc".
				Common.startActivity(getContext(), ActivityETicket.class, Common.nBundle(new String[] { "cc", "eticket" }, new String[] { cc, ePayLoad }));
			}

				break;
			}
		}
	};

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

}
