package solvinix.com.activity.l12306;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.activity.JiuDianActivity;
import solvinix.com.adapter.TicketOrderAdapter;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.ResignPayInfo;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketDetailInfo;
import solvinix.com.utils.h12306.beans.TicketOrder;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.DataPayload;
import solvinix.com.utils.h12306.net.HttpActions;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

public class ActivityPayOrder extends BaseActivity implements View.OnClickListener {

	final int RCODE_DATEPICKER = 2305;
	/**
	 * Request codes and message codes share the handler and onActivityResult. Values derived from
	 * another constant shift together if that base constant changes.
	 */
	final int RCODE_12306_LOGIN = 1794;
	final int RCODE_SELECT_PASSENGER = 1795;
	final int RCODE_PAY_BY_WX = 1795 + 1;
	final int RCODE_PICK_BAOXIAN_BIGFISH = 1795 + 2;

	final int MSG_Open_Progress = 0x1000 + 1;
	final int MSG_Close_Progress = 0x1000 + 2;
	final int MSG_DisplayMessage = 0x1000 + 3;

	final int MSG_ZZCX = 1792;

	final int MSG_12306_ORDER_QUERY_UNCOMPLETE = 1554;
	final int MSG_12306_ORDER_QUERY_UNCOMPLETE_OK = 1555;

	final int MSG_12306_CANCEL_TICKET = 1568;
	final int MSG_12306_CANCEL_TICKET_OK = 1569;

	final int MSG_REAL_PAY_TICKT = 1588;

	final int MSG_12306_ORDER_GET_PAY_SECRET_OK = (1555 + 2);
	final int MSG_12306_ORDER_GET_PAY_HTML = (MSG_12306_ORDER_GET_PAY_SECRET_OK + 1);
	final int MSG_12306_ORDER_GET_PAY_HTML_OK = (MSG_12306_ORDER_GET_PAY_SECRET_OK + 2);
	final int MSG_12306_PAY_HTML_METHOD_OK = (MSG_12306_ORDER_GET_PAY_SECRET_OK + 32);
	final int MSG_UPDATE_TRAINVIEWS = MSG_12306_ORDER_GET_PAY_SECRET_OK + 33;
	final int MSG_UPDATE_ECPASE = MSG_12306_ORDER_GET_PAY_SECRET_OK + 34;
	final int MSG_PICK_INSURANCE = MSG_12306_ORDER_GET_PAY_SECRET_OK + 35;
	final int MSG_LOOKUP_HOTEL = MSG_12306_ORDER_GET_PAY_SECRET_OK + 36;

	final int MSG_FINISH = MSG_LOOKUP_HOTEL + 7;
	final int MSG_AUTO_GET_INSURANCE = MSG_LOOKUP_HOTEL + 8;

	final int MSG_ORDER_INIT_RESIGN_PAY = MSG_LOOKUP_HOTEL + 9;
	final int MSG_ORDER_INIT_RESIGN_PAY_OK = MSG_LOOKUP_HOTEL + 10;

	final int MSG_PAY_ORDER = MSG_LOOKUP_HOTEL + 11;
	final int MSG_ORDER_CONFIRM_RESIGN_PAY = MSG_LOOKUP_HOTEL + 12;
	final int MSG_ORDER_CONFIRM_RESIGN_PAY_OK = MSG_LOOKUP_HOTEL + 13;

	final int MSG_GET_IP = 0X7001;
	final int MSG_GET_IP_OK = MSG_GET_IP + 1;
	final int MSG_GET_IP_FAILE = MSG_GET_IP + 2;

	final int MSG_GET_BAOXIAN_RESULT_OK = MSG_GET_IP + 3;

	Dialog mAlertDialog;
	Dialog dlgWaitting;
	Ticket preparePayTicket;

	ResignPayInfo resignPayInfo;

	boolean busying;

	String fz;
	String dz;
	String rq;
	String train;
	String hotelCity;
	String ip;

	TrainInfo trainInfo;

	long bookedTime;

	View lytDriver;

	View lytBaoXian;

	boolean autoPickBaoXian = true;
	ImageView ivAutoPickBaoXian;

	boolean needRedirecToInsuranceActivity;

	ListView lvTickets;

	TextView tvOrder;
	TextView tvDate;
	TextView tvState;

	View lytTrain;

	TextView tvFz;
	TextView tvFs;
	TextView tvDz;
	TextView tvDs;
	TextView tvTrain;
	TextView tvOrderEcapse;

	View lytPay;

	String mPayDataNeedSave;

	boolean wapPayMode;

	Common.PAYChannel payChannel;

	ArrayList<TicketOrder> mTicketOrders = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_payorder);

		setNeedRedirecToInsuranceActivity(getIntent().getBooleanExtra("baoxian", false));
		setHotelCity(getIntent().getStringExtra("dz"));

		iniViews();

		handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_UNCOMPLETE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RCODE_PAY_BY_WX) {
			// The reload flag is set immediately and then again after 3 seconds. onResume clears
			// it, so the delayed write makes one more reload happen on a later resume.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SharedPreferencesUtils.dbSetValue(getContext(),
							SharedPreferencesUtils.defaultDBName,
							"reloadUncompleteOrders", "true");
				}
			}, 3 * 1000);
			SharedPreferencesUtils.dbSetValue(getContext(),
					SharedPreferencesUtils.defaultDBName,
					"reloadUncompleteOrders", "true");
		}
		else if (requestCode == RCODE_PICK_BAOXIAN_BIGFISH && resultCode == RESULT_OK) {
			setAutoPickBaoXian(false);
			ivAutoPickBaoXian.setImageResource(isAutoPickBaoXian() ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A non-empty "reloadUncompleteOrders" value asks for one refresh. The value is cleared
		// before the refresh starts so that it runs only once.
		String who = SharedPreferencesUtils.dbGetString(this,
				"reloadUncompleteOrders");
		if (who != null && !TextUtils.isEmpty(who)) {
			SharedPreferencesUtils.dbSetValue(this,
					SharedPreferencesUtils.defaultDBName,
					"reloadUncompleteOrders", "");
			handler.sendMessage(Common.nMessage(MSG_Open_Progress));
			// The progress dialog sets busying, which would block the query. The delayed task
			// clears busying itself after 5 seconds so that MSG_12306_ORDER_QUERY_UNCOMPLETE is
			// allowed to run.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setBusying(false);
					handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_UNCOMPLETE);
				}
			}, 5 * 1000);
		}
	}

	/**
	 * This method resets the screen to its empty state and is reused for refresh, cancel and the
	 * no-order case. It also resets aTag and points the shared H12306 client at this activity's
	 * handler.
	 */
	private void iniViews() {
		lytTrain = findViewById(R.id.pnl_train);
		lytPay = findViewById(R.id.pnl_pay);
		lvTickets = (ListView) findViewById(R.id.lv_order);
		tvOrder = (TextView) findViewById(R.id.tv_order);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvFz = (TextView) findViewById(R.id.tv_fz);
		tvFs = (TextView) findViewById(R.id.tv_fs);
		tvDz = (TextView) findViewById(R.id.tv_dz);
		tvDs = (TextView) findViewById(R.id.tv_ds);
		tvTrain = (TextView) findViewById(R.id.tv_train);
		tvOrderEcapse = (TextView) findViewById(R.id.tv_order_ecapse);
		lytDriver = findViewById(R.id.driver);
		tvState = (TextView) findViewById(R.id.tv_state);

		lytBaoXian = findViewById(R.id.lyt_baoxian);
		lytBaoXian.setVisibility(View.GONE);

		tvDate.setVisibility(View.GONE);
		lytTrain.setVisibility(View.GONE);
		lytPay.setVisibility(View.GONE);
		lytDriver.setVisibility(View.GONE);
		tvState.setVisibility(View.GONE);

		bookedTime = 0;

		tvOrder.setText("");
		tvDate.setText("");
		tvOrder.setText("");
		tvOrderEcapse.setText("");

		tvOrderEcapse.setOnClickListener(null);
		lvTickets.setAdapter(null);

		((TextView) findViewById(R.id.tv_bx_title)).setText(Html.fromHtml(Common
				.getAppStringById(getContext(), R.string.bx_title)));
		// aTag must exist before any request runs, because every callback reads it.
		aTag = new ActionTag();
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);

		ivAutoPickBaoXian = (ImageView) findViewById(R.id.iv_pickbaoxian_auto);
		ivAutoPickBaoXian.setImageResource(R.drawable.arrow_right_normal_small);

		ivAutoPickBaoXian.setClickable(false);
		ivAutoPickBaoXian.setOnClickListener(null);
	}

	private void bindData(Ticket ticket) {

		tvDate.setText(getDate(ticket.getTrainInfo()));

		// A ticket without an ID is still shown, with a prompt to refresh.
		if (ticket.getId() != null) {
			tvOrder.setText(String.format("订单号：%s", ticket.getId()));
		}
		else {
			tvOrder.setText(Html.fromHtml("订单号：点击右上角<font color=#e26933><h>刷新</h></font>"));
		}

		tvDate.setVisibility(View.VISIBLE);

		lytDriver.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(ticket.getState())) {
			tvState.setText(ticket.getState());
			tvState.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_pickbaoxian_auto:
				setAutoPickBaoXian(!isAutoPickBaoXian());
				ivAutoPickBaoXian.setImageResource(isAutoPickBaoXian() ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
				break;
			case R.id.lyt_baoxian:
				if (mTicketOrders != null) {
					handler.sendEmptyMessage(MSG_PICK_INSURANCE);
				}
				break;
			case R.id.pnl_btn_rigth:
				iniViews();
				handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_UNCOMPLETE);
				break;
			case R.id.tv_cancel:
				// This case and tv_pay assume that mTicketOrders holds at least one order with one
				// ticket. Only the first order's first ticket is ever used.
				final String cancelTicketId = mTicketOrders.get(0).getTickets()
						.get(0).getId();
				Common.showDialog(
						ActivityPayOrder.this,
						"提示",
						"每天只能取消3次订单，确定取消订单?",
						"确定",
						"取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									handler.sendMessage(Common.nMessage(
											MSG_12306_CANCEL_TICKET, "ticketId",
											cancelTicketId));
								}
								dialog.dismiss();
							}
						});
				break;
			case R.id.tv_pay:
				setPreparePayTicket(mTicketOrders.get(0).getTickets().get(0));
				// 有未支付的改签时先初始化改签支付
				if(getPreparePayTicket().getCancelResignNoPayedInfo() != null) {
					handler.sendEmptyMessage(MSG_ORDER_INIT_RESIGN_PAY);
				} else {
					handler.sendEmptyMessage(MSG_PAY_ORDER);
				}

				break;

		}
	}

	@SuppressLint("DefaultLocale")
	private String diffTimes(long now, long booked) {
		// diff is the remaining time in milliseconds, deadline minus now. Days and hours are
		// computed but only minutes and seconds are printed. For example, diff = 1,234,000 ms
		// gives 0 days, 0 hours, 20 minutes and 34 seconds, shown as "20:34". Inside the 30-minute
		// payment window the hours are always 0.
		long diff = booked - now;

		long days = diff / (1000 * 60 * 60 * 24);

		long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
				* (1000 * 60 * 60))
				/ (1000 * 60);

		long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
				* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

		return String.format("%02d", minutes) + ":"
				+ String.format("%02d", seconds);
	}

	private ArrayList<Passenger> getBookedPassengers(
			ArrayList<Passenger> phonePassengers, ArrayList<TicketDetailInfo> bookedPs) {
		ArrayList<Passenger> ps = new ArrayList<Passenger>();

		// Passengers are matched by name, taken as the text before the first space of the
		// passenger key. With duplicate names the last phone passenger wins, and booked entries
		// without a match are skipped.
		HashMap<String, Integer> pphases = new HashMap<String, Integer>();
		for (int i = 0; i < phonePassengers.size(); i++) {
			pphases.put(phonePassengers.get(i).getName(), i);
		}

		for (int i = 0; i < bookedPs.size(); i++) {
			String ps1 = bookedPs.get(i).getPassengerInfoKey().split(" ")[0];
			if (pphases.containsKey(ps1)) {
				ps.add(phonePassengers.get(pphases.get(ps1)));
			}
		}
		return ps;
	}

	// 在后台线程中查询车次信息
	private void queryTrains(final String fz, final String dz,
							 final String date, final String trainNo) {
		final FilterCondition condition = new FilterCondition();
		condition.setDATE(date);
		condition.setTimeFrom(TimeFilter.TIME_0);
		condition.setTimeTo(TimeFilter.TIME_24);

		Thread zzcx = new Thread() {
			@Override
			public void run() {
				// The lookup runs on its own thread with a Looper, because ZZCXCenter's callbacks
				// need one. The result or an error quits the loop. Only the first returned train
				// is used.
				Looper.prepare();
				final Looper looper = Looper.myLooper();

				ZZCXCenter zzcx = new ZZCXCenter(getContext(), fz, dz, date,
						trainNo, new onZZCXListener() {
					@Override
					public void onZZCXFinish(
							ArrayList<TrainInfo> lstTrainInfos) {
						if (lstTrainInfos != null
								&& lstTrainInfos.size() > 0) {
							setTrainInfo(lstTrainInfos.get(0));
							handler.sendEmptyMessage(MSG_UPDATE_TRAINVIEWS);
						}
						looper.quit();
					}

					@Override
					public void onError(String error) {
						looper.quit();
					}
				});

				Looper.loop();
			}
		};

		zzcx.start();
	}

	private void updateTrainViews(TrainInfo trainInfo) {
		// The full-width spaces used to pad station names are removed before display.
		tvFz.setText(trainInfo.FZ.replace("　", ""));
		tvFs.setText(trainInfo.KD);
		tvDz.setText(trainInfo.DZ.replace("　", ""));
		tvDs.setText(trainInfo.DD1);
		tvTrain.setText(Common.removeLastZM(trainInfo.CC));

		lytTrain.setVisibility(View.VISIBLE);
		lytPay.setVisibility(View.VISIBLE);
	}

	public void initPayResignOrder(final String sequenceno) {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/initpayresignorder?sequenceno=" + sequenceno;
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.ORDER_INIT_RESIGN_PAY);
					getApp().getH12306().execute(url);
				}
			}
		}.start();
	}

	public void submitPayResignOrder(final String paymethod) {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/submitpayresignorder?paymethod=" + paymethod;
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.ORDER_CONFIRM_RESIGN_PAY);
					getApp().getH12306().execute(url);
				}
			}
		}.start();
	}

	public void getPayHTML(final DataPayload payLoad, final boolean wap_pay) {
		new Thread() {
			@Override
			public void run() {
				String url;
				// A pay_url entry in the server payload overrides the gateway path. It is removed
				// so that it is not posted again as a form field. Because the check is idx > 0, a
				// pay_url at index 0 is treated as absent.
				int idx = payLoad.getKeyIndex("pay_url");
				if (idx > 0) {
					url = "https://epay.12306.cn/" + payLoad.get(idx).getValue();
					payLoad.remove(idx);
				}
				else {
					if (wap_pay) {
						url = "https://epay.12306.cn/" + "pay/wapPayGateway";
					}
					else {
						url = "https://epay.12306.cn/" + "pay/payGateway";
					}
				}
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.ORDER_PAY_HTML);
					HttpActions actions = new HttpActions(getContext());
					actions.post(url, payLoad.getKeys(), payLoad.getValues(),
							mINetWorkHandler);
				}
			}
		}.start();
	}

	public void getPayHTML(final String way, final String pay_info,
			final String web_pay_info) {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/payorder/other";
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.PAY_HTML_METHOD);
					getApp().getH12306().execute(url,
							new String[] { "way", "pay_info", "web_pay_info" },
							new String[] { way, pay_info, web_pay_info });
				}
			}

		}.start();
	}

	// 合成支付密码
	public void payForOrder(final String sequenceno) {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/payorder?sequenceno="
						+ sequenceno;
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.ORDER_PAY_SECRET);
					getApp().getH12306().execute(url);
				}
			}
		}.start();
	}

	public void queryUnCompeleteOrder() {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER
						+ "/12306/orderquery?querytype=uncomplete";
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.ORDER_QUERY_UNCOMPLETE);
					getApp().getH12306().execute(url);
				}
			}
		}.start();
	}

	public void cancelTicket(final String sequenceno) {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER
						+ "/12306/canceluncompleteorder?sequenceno="
						+ sequenceno;
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.CANCEL_TICKET);
					getApp().getH12306().execute(url);
				}
			}
		}.start();
	}

	public void getInsurance(final ArrayList<Passenger> ps) {
		new Thread() {
			@Override
			public void run() {
				JSONArray array = new JSONArray();
				for (int i = 0; i < ps.size(); i++) {
					array.put(ps.get(i).getJsonObject());
				}

				String url = Keys.URL_SERVER + "/12306/common/insurance";
				synchronized (mINetWorkHandler) {
					aTag.setTag(ActionTag.Tag.USER_INSURANCE);
					getApp().getH12306().execute(url, new String[] { "passengers" },
							new String[] { array.toString() });
				}
			}
		}.start();
	}

	public void showPayChannelSelecotrDialog() {
		mAlertDialog = new Dialog(ActivityPayOrder.this,
				R.style.dialog_transfer_dim);
		mAlertDialog.setContentView(R.layout.dlg_payment_selector);
		mAlertDialog.findViewById(R.id.tv_wechat_client).setOnClickListener(
				mPayChannelClick);
		mAlertDialog.findViewById(R.id.tv_alipay_client).setOnClickListener(
				mPayChannelClick);
		mAlertDialog.findViewById(R.id.tv_alipay_web).setOnClickListener(
				mPayChannelClick);
		mAlertDialog.findViewById(R.id.tv_ccb).setOnClickListener(
				mPayChannelClick);
		mAlertDialog.findViewById(R.id.tv_cmb).setOnClickListener(
				mPayChannelClick);

		Button btnClose = (Button) mAlertDialog
				.findViewById(R.id.dlg_button_negative);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	private View.OnClickListener mPayChannelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_alipay_client:// 支付宝客户端
					setPayChannel(Common.PAYChannel.ALIAPY_CLIENT);
					break;
				case R.id.tv_alipay_web:// 支付宝wap网页
					setPayChannel(Common.PAYChannel.ALIAPY_WEB);
					break;
				case R.id.tv_wechat_client:// 微信客户端
					setPayChannel(Common.PAYChannel.WECHAT_CLIENT);
					break;
				case R.id.tv_ccb:// 建设银行
					setPayChannel(Common.PAYChannel.CCB_PAY);
					break;
				case R.id.tv_cmb:// 招商银行
					setPayChannel(Common.PAYChannel.CMB_PAY);
					break;
				default:
					break;
			}

			// Every click in the channel dialog, including one that matches no case, goes on to
			// MSG_REAL_PAY_TICKT with whatever channel was last set.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}
			handler.sendEmptyMessage(MSG_REAL_PAY_TICKT);
		}
	};

	private String getDate(String trainInfo) {
		String date = trainInfo;
		// Only the first yyyy-MM-dd found in the text is reformatted, as "MM月dd日" plus the
		// weekday. If no date is found, or the parse fails, the original text is returned.
		Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(trainInfo);
		if (m.find()) {
			String dateString = m.group();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date data = sdf.parse(dateString);
				date = DateUtils.getCurrentDateTime(data.getTime(),
						"MM月dd日 EEE");
			} catch (Exception e) {
			}
		}

		return date;
	}

	public void onBackClick(View view) {
		// When a hotel city is set, the user is asked first. The positive button returns
		// RESULT_OK. The finish is delayed 200 ms so that the dialog can dismiss first.
		if (!TextUtils.isEmpty(getHotelCity())) {
			Common.showDialog(getContext(), "提示", "请选择操作", "关闭", "继续购票",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								setResult(RESULT_OK);
							}
							dialog.dismiss();

							handler.sendEmptyMessageDelayed(MSG_FINISH, 200);
						}
					});
		}
		else {
			finish();
		}
	}

	public void getIpAddress(final Context context) {
		new Thread(){
			@Override
			public void run() {
				try {
					String ip = Common.httpGET(context, "http://api.timetable.example:8083/12306/common/checkip");
					if (!TextUtils.isEmpty(ip)) {
						setIp(ip);
						handler.sendEmptyMessage(MSG_GET_IP_OK);
					}
					else {
						handler.sendEmptyMessage(MSG_GET_IP_FAILE);
					}
				}
				catch (Exception e) {
					handler.sendEmptyMessage(MSG_GET_IP_FAILE);
				}
			}
		}.start();
	}

	public void baoxian(final Context context, final String name, final String tel, final String idcard, final String ip, final String userAgent) {
		new Thread(){
			@Override
			public void run() {
				try {
					Common.httpPOST(context, "https://cpa.insurance.example/items/index/submit?adCode=app"
							, new String[]{"name", "phone", "idnum", "ip", "equipment"},
							new String[]{name, tel, idcard, ip, "2"}, userAgent);
				}
				catch (Exception e) {

				}
				// A reply is always reported, even when the post throws, so the counter reaches
				// the number of passengers.
				handler.sendEmptyMessage(MSG_GET_BAOXIAN_RESULT_OK);
			}
		}.start();
	}

	public void lqBaoXian(ArrayList<Passenger> list, String ip) {
		for(int i =0; i <list.size(); i++) {
			Passenger p = list.get(i);
			String name = p.getName();
			String tel = p.getMobile();
			String idcard = p.getIdNo();
			
			baoxian(getContext(), name, tel, idcard, ip, Common.getUserAgent(this));
		}
	}

	public Boolean isBusying() {
		return busying;
	}

	public void setBusying(Boolean busying) {
		this.busying = busying;
	}

	public Ticket getPreparePayTicket() {
		return preparePayTicket;
	}

	public void setPreparePayTicket(Ticket preparePayTicket) {
		this.preparePayTicket = preparePayTicket;
	}

	public Common.PAYChannel getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(Common.PAYChannel payChannel) {
		this.payChannel = payChannel;
	}

	public boolean isWapPayMode() {
		return wapPayMode;
	}

	public void setWapPayMode(boolean wapPayMode) {
		this.wapPayMode = wapPayMode;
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

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public TrainInfo getTrainInfo() {
		return trainInfo;
	}

	public void setTrainInfo(TrainInfo trainInfo) {
		this.trainInfo = trainInfo;
	}

	public boolean isNeedRedirecToInsuranceActivity() {
		return needRedirecToInsuranceActivity;
	}

	public void setNeedRedirecToInsuranceActivity(
			boolean needRedirecToInsuranceActivity) {
		this.needRedirecToInsuranceActivity = needRedirecToInsuranceActivity;
	}

	public String getHotelCity() {
		return hotelCity;
	}

	public void setHotelCity(String hotelCity) {
		this.hotelCity = hotelCity;
	}

	public ResignPayInfo getResignPayInfo() {
		return resignPayInfo;
	}

	public void setResignPayInfo(ResignPayInfo resignPayInfo) {
		this.resignPayInfo = resignPayInfo;
	}

	ActionTag aTag;

	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		// aTag is shared by every request in this activity. Each request sets it and runs while
		// holding this handler's lock, so requests run one at a time and these callbacks route
		// by the tag of their own request. Insurance requests skip the progress dialog and the
		// error dialogs.
		@Override
		public void onStart() {
			if (aTag.getTag() != ActionTag.Tag.USER_INSURANCE) {
				handler.sendEmptyMessage(MSG_Open_Progress);
			}
		}

		@Override
		public void onFinish(ActionMsg msg) {
			handler.sendEmptyMessage(MSG_Close_Progress);

			// Results that are not DONE are dropped here. Only the progress dialog is closed for
			// them; failures are reported separately through onFailure.
			if (aTag.getTag() != ActionTag.Tag.USER_INSURANCE) {
				if (msg.getState() != ActionMsg.ActionState.DONE) {
					return;
				}
				switch (aTag.getTag()) {
					case ORDER_QUERY_UNCOMPLETE:// 待付款订单
						handler.sendMessage(Common.nMessage(
								MSG_12306_ORDER_QUERY_UNCOMPLETE_OK, msg));
						break;
					case CANCEL_TICKET:// 取消订单
						handler.sendMessage(Common
								.nMessage(MSG_12306_CANCEL_TICKET_OK, msg));
						break;
					case ORDER_PAY_SECRET:// 合成支付密码
						handler.sendMessage(Common.nMessage(
								MSG_12306_ORDER_GET_PAY_SECRET_OK, msg));
						break;
					case PAY_HTML_METHOD:// 支付方式
						handler.sendMessage(Common.nMessage(
								MSG_12306_PAY_HTML_METHOD_OK, msg));
						break;
					case ORDER_INIT_RESIGN_PAY://init改签订单支付
						handler.sendMessage(Common.nMessage(
								MSG_ORDER_INIT_RESIGN_PAY_OK, msg));
						break;
					case ORDER_CONFIRM_RESIGN_PAY://改签支付确认
						handler.sendMessage(Common.nMessage(
								MSG_ORDER_CONFIRM_RESIGN_PAY_OK, msg));
						break;
				}
			}
		}

		@Override
		public void onSuccess(HttpResponse response) {
			// Only the epay gateway post reaches this method, because it goes through HttpActions
			// with the raw response rather than through getH12306(). Its body is forwarded as a
			// plain String, not as an ActionMsg.
			switch (aTag.getTag()) {
				case ORDER_PAY_HTML:// 支付选择
					try {
						String data = EntityUtils.toString(response.getEntity());
						handler.sendMessage(Common
								.nMessage(MSG_12306_ORDER_GET_PAY_HTML_OK, data));
					}
					catch (Exception ex) {

					}
					handler.sendEmptyMessage(MSG_Close_Progress);
					break;
			}
		}

		@Override
		public void onFailure(final Exception ex) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			if (aTag.getTag() != ActionTag.Tag.USER_INSURANCE) {
				final String mFailureInformation;
				if (ex instanceof UException) {
					mFailureInformation = ex.getLocalizedMessage();
				} else {
					// Errors other than UException show the message together with the exception
					// class name.
					mFailureInformation = ex.getMessage() + "\n"
							+ ex.getClass().toString();
				}
				handler.post(new Runnable() {
					public void run() {
						Common.showDialog(getContext(), null,
								mFailureInformation, null, null, null);
					}
				});
			}
		}

		@Override
		public void onPause() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onResume() {
			handler.sendEmptyMessage(MSG_Open_Progress);
		}

		@Override
		public void onCancel() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

	};

	@Override
	public SVRSettings getSVRSettings() {
		return getApp().getSVRSettings();
	}

	public boolean isAutoPickBaoXian() {
		return autoPickBaoXian;
	}

	public void setAutoPickBaoXian(boolean autoPickBaoXian) {
		this.autoPickBaoXian = autoPickBaoXian;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	int counter = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case MSG_Open_Progress:
					setBusying(true);
					if (dlgWaitting == null) {
						dlgWaitting = new Dialog(ActivityPayOrder.this,
								R.style.dialog_transfer_dim);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
					}
					String progressMsg = msg.getData().getString("msg");
					TextView tvMessage = (TextView) dlgWaitting.findViewById(R.id.message);
					if (progressMsg != null && !TextUtils.isEmpty(progressMsg)) {
						tvMessage.setText(progressMsg);
						tvMessage.setVisibility(View.VISIBLE);
					}
					else {
						tvMessage.setVisibility(View.GONE);
					}
					if (!dlgWaitting.isShowing()) {
						dlgWaitting.show();
					}
					break;
				case MSG_Close_Progress:
					setBusying(false);
					if (dlgWaitting != null) {
						dlgWaitting.cancel();
					}
					break;
				case MSG_DisplayMessage:
					String message = msg.getData().getString("msg");
					SDToast.makeText(ActivityPayOrder.this, message, Toast.LENGTH_SHORT).show();
					break;

				case MSG_12306_ORDER_QUERY_UNCOMPLETE:
					// busying works as a one-request guard. It is set by MSG_Open_Progress and
					// cleared by MSG_Close_Progress, so a query requested while another request is
					// showing progress is dropped.
					if (!isBusying()) {
						queryUnCompeleteOrder();
					}
					break;
				case MSG_12306_ORDER_QUERY_UNCOMPLETE_OK:
					ActionMsg actionMsg;
					actionMsg = (ActionMsg) msg.obj;
					mTicketOrders = H12306Constructor
							.getTicketOrder(actionMsg);

					if (mTicketOrders != null && mTicketOrders.size() > 0) {
						getApp().setBookedPassengers(
								getBookedPassengers(getApp().getH12306Passenger(),
										mTicketOrders.get(0).getTickets().get(0)
												.getDetailInfos()));


						boolean reQueryZZCX = false;
						try {
							String date = mTicketOrders.get(0).getDateKey();
							date = date.substring(date.indexOf(":") + 1);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date data = sdf.parse(date);
							// The payment deadline is the booked time plus 30 minutes (30 * 60 *
							// 1000 = 1,800,000 ms). The text after the first ':' in the date key
							// must match "yyyy-MM-dd HH:mm:ss". If parsing fails, bookedTime keeps
							// its previous value.
							bookedTime = data.getTime() + 30 * 60 * 1000;
						}
						catch (Exception ex) {
						}

						try {
							String trainInfo = mTicketOrders.get(0).getTickets()
									.get(0).getTrainInfo().replace("  ", "");
							// The train info is split on single spaces after double spaces are
							// removed. Token 0 is the train code, token 1 is "from-to", and the
							// second-to-last token is a date whose '-' characters are stripped.
							// Any malformed part throws, and the catch then leaves reQueryZZCX
							// false, so no train lookup is started.
							String[] infos = trainInfo.split(" ");
							String train = infos[0];
							setTrain(train);
							// The station pair is split at the first '-'. If there is none,
							// indexOf returns -1 and substring throws, which the catch below
							// absorbs.
							String fs = infos[1].substring(0, infos[1].indexOf("-"));
							String ds = infos[1].substring(infos[1].indexOf("-") + 1);
							String rq = infos[infos.length - 2].replace("-", "");
							setFz(fs);
							setDz(ds);
							setRq(rq);
							reQueryZZCX = true;
						}
						catch (Exception ex) {
						}

						bindData(mTicketOrders.get(0).getTickets().get(0));
						lvTickets.setAdapter(new TicketOrderAdapter(getContext(),
								mTicketOrders.get(0).getTickets().get(0).getDetailInfos()));

						handler.sendEmptyMessage(MSG_UPDATE_ECPASE);

						if (reQueryZZCX) {// 查询车次信息
							handler.sendEmptyMessage(MSG_ZZCX);
						}

						if (isNeedRedirecToInsuranceActivity()) {
							handler.sendEmptyMessage(MSG_PICK_INSURANCE);
						}

						// Automatic insurance follows the local setting, not the autoPickBaoXian
						// field of this activity.
						if (getLocalSettings().isAutoPickBaoXian()) {
							handler.sendEmptyMessage(MSG_AUTO_GET_INSURANCE);
						}

						getApp().setTicketOrders(mTicketOrders.get(0).getTickets().get(0).getDetailInfos());
					}
					else {
						// With no unpaid order, the link switches to the history list and the
						// app's ticket orders are cleared.
						iniViews();
						tvOrder.setText("您没有未支付的订单");
						tvOrderEcapse.setText(Html
								.fromHtml("<u><font color='blue'>已完成订单</font></u>"));
						tvOrderEcapse.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Common.startActivity(getContext(), ActivityHistoryOrders.class, null);
								setResult(RESULT_OK);
								finish();
							}
						});
						getApp().setTicketOrders(null);
					}
					break;
				case MSG_12306_CANCEL_TICKET:
					// Clearing the hotel city makes onBackClick finish directly instead of asking
					// about the hotel.
					setHotelCity(null);
					cancelTicket(msg.getData().getString("ticketId"));
					break;
				case MSG_12306_CANCEL_TICKET_OK:
					// After a cancel, the views are reset and the unpaid-order list is requeried
					// after 5 seconds, using the same busying override as onResume.
					iniViews();
					handler.sendMessage(Common.nMessage(MSG_Open_Progress));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setBusying(false);
							handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_UNCOMPLETE);
						}
					}, 5 * 1000);
					break;
				case MSG_ZZCX:// 查询车次信息
					// Station names are adjusted by Common.looperStationsProcess before the
					// lookup, and the date is in the dash-free form set earlier.
					String[] stations = Common.looperStationsProcess(getFz(), getDz());
					queryTrains(stations[0], stations[1], getRq(), getTrain());
					break;
				case MSG_REAL_PAY_TICKT:
					// The ticket is stored in the app before payment so that later screens can
					// read it.
					getApp().setTicketForPay(getPreparePayTicket());
					payForOrder(getPreparePayTicket().getId());
					break;

				// Pay secret, gateway post, server pay method and the opened page run as a chain
				// of messages. Each step starts the network call for the next one.
				case MSG_12306_ORDER_GET_PAY_SECRET_OK:
					Message keyMsg = new Message();
					keyMsg.what = MSG_12306_ORDER_GET_PAY_HTML;
					keyMsg.obj = msg.obj;
					handler.sendMessage(keyMsg);
					break;
				case MSG_12306_ORDER_GET_PAY_HTML:// 获取Html代码
					ActionMsg htmlActionMessage = (ActionMsg) msg.obj;

					// web_pay_info is kept here because the next step,
					// MSG_12306_ORDER_GET_PAY_HTML_OK, receives only the gateway HTML and must
					// send both back to the server.
					mPayDataNeedSave = htmlActionMessage.getPreferences()
							.optString("web_pay_info");

					JSONObject jsObj = htmlActionMessage.getResultJSONObject();
					DataPayload dp = new DataPayload(jsObj);

					getPayHTML(dp, isWapPayMode());

					break;
				case MSG_12306_ORDER_GET_PAY_HTML_OK:// 获取Html代码
					String method = Common.getPayChannelString(getPayChannel());
					String web_info = mPayDataNeedSave;

					getPayHTML(method, (String) msg.obj, web_info);

					break;
				case MSG_12306_PAY_HTML_METHOD_OK:// 打开支付页面

					ActionMsg payHtmlMsg = (ActionMsg) msg.obj;

					// The Alipay client is opened through an external URL. Every other channel
					// loads the returned HTML in ActivityPayOrderWechat, which receives it through
					// shared preferences under "payHtml" and "baseURL".
					if (getPayChannel() == Common.PAYChannel.ALIAPY_CLIENT) {
						Uri uri = Uri.parse(payHtmlMsg.getActionUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// Setting this flag makes onResume reload the unpaid orders when the user
						// returns from the external payment app.
						SharedPreferencesUtils.dbSetValue(getContext(),
								SharedPreferencesUtils.defaultDBName,
								"reloadUncompleteOrders", "true");
					}
					else {
						String html = payHtmlMsg.getResultJSONObject().optString(
								"content");
						String baseURL = payHtmlMsg.getResultJSONObject().optString(
								"base_url");

						SharedPreferencesUtils.dbSetValue(
								getContext(),
								SharedPreferencesUtils.defaultDBName,
								new String[] { "payHtml", "baseURL" },
								new String[] { html, baseURL });

						Common.startActivityForResult(getContext(),
								ActivityPayOrderWechat.class, null, RCODE_PAY_BY_WX);
					}
					break;
				case MSG_UPDATE_TRAINVIEWS:// 更新车次信息
					updateTrainViews(getTrainInfo());
					break;
				case MSG_UPDATE_ECPASE:// 待付款倒计时
					// Any pending countdown tick is removed first so that repeated
					// MSG_UPDATE_ECPASE sends never run two one-second loops at once. While the
					// deadline is in the future the message re-posts itself every 1000 ms. Once
					// the deadline passes, the order list is queried again instead.
					handler.removeMessages(MSG_UPDATE_ECPASE);
					// A bookedTime of 0 means no valid order time was parsed, or iniViews reset
					// it, so no countdown is shown.
					if (bookedTime > 0) {
						try {
							long now = System.currentTimeMillis();
							if (now < bookedTime) {
								String ecapse = diffTimes(now, bookedTime);
								tvOrderEcapse.setText(Html
										.fromHtml("剩余时间 <font color=#e26933 ><b>"
												+ ecapse + "</b></font>"));
								handler.sendEmptyMessageDelayed(MSG_UPDATE_ECPASE, 1000);
							}
							else {
								handler.sendEmptyMessage(MSG_12306_ORDER_QUERY_UNCOMPLETE);
							}
						}
						catch (Exception e) {
						}
					}
					break;
				case MSG_PICK_INSURANCE:// 保险购买
					setNeedRedirecToInsuranceActivity(false);

					break;
				case MSG_LOOKUP_HOTEL:// 查询酒店
					String city = Common.formatCity(getHotelCity());
					Common.startActivity(getContext(), JiuDianActivity.class,
							new String[] { "city" }, new String[] { city });
					setHotelCity(null);
					break;
				case MSG_FINISH:
					finish();
					break;
				case MSG_AUTO_GET_INSURANCE:// 自动购买保险
					// Here passengers are matched by ID number rather than by name. The result
					// keeps the order of the ticket's detail entries and may be empty, in which
					// case no insurance request is sent.
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					for (int i = 0; i < getApp().getH12306Passenger().size(); i++) {
						map.put(getApp().getH12306Passenger().get(i).getIdNo(), i);
					}

					ArrayList<Passenger> ps = new ArrayList<Passenger>();
					ArrayList<TicketDetailInfo> infos = mTicketOrders.get(0).getTickets()
							.get(0).getDetailInfos();
					for (int i = 0; i < infos.size(); i++) {
						if (map.containsKey(infos.get(i).getIdKey())) {
							ps.add(getApp().getH12306Passenger().get(map.get(infos.get(i).getIdKey())));
						}
					}
					if (ps.size() > 0) {
						getInsurance(ps);
					}
					break;
				case MSG_ORDER_INIT_RESIGN_PAY://init改签支付
					initPayResignOrder(getPreparePayTicket().getCancelResignNoPayedInfo());
					break;
				case MSG_ORDER_INIT_RESIGN_PAY_OK:
					ActionMsg actionMsgResignPay = (ActionMsg) msg.obj;
					setResignPayInfo(H12306Constructor.getResignPayInfo(actionMsgResignPay));
					// A pay method of "pay" means the resign still needs a payment channel. Any
					// other value is submitted directly through submitPayResignOrder. A null pay
					// method throws here.
					if (getResignPayInfo().getPaymethod().equals("pay")) {
						Common.showDialog(getContext(), getResignPayInfo().getInfo(), Common.nMessage(MSG_PAY_ORDER), null, handler);
					} else {
						Common.showDialog(getContext(), getResignPayInfo().getInfo(), Common.nMessage(MSG_ORDER_CONFIRM_RESIGN_PAY), null, handler);
					}
					break;
				case MSG_PAY_ORDER:
					showPayChannelSelecotrDialog();
					break;
				case MSG_ORDER_CONFIRM_RESIGN_PAY://确认提交支付
					submitPayResignOrder(getResignPayInfo().getPaymethod());
					break;
				case MSG_ORDER_CONFIRM_RESIGN_PAY_OK:
					Toast.makeText(getApp(), "恭喜,车票改签成功!", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case MSG_GET_IP:
					getIpAddress(getContext());
					break;
				case MSG_GET_IP_OK:
					counter = 0;
					// counter counts the insurance replies, and it is reset before one request per
					// booked passenger is sent.
					lqBaoXian(getApp().getBookedPassengers(), getIp());
					break;
				case MSG_GET_BAOXIAN_RESULT_OK:
					counter++;
					if (counter >= getApp().getBookedPassengers().size()) {
						// 所有乘客的领取请求均已返回
					}
					break;
			}
		}
	};
}
