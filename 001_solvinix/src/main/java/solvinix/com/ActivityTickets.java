/*
 * Shows the seat classes, remaining counts and prices of one train on one date, lets the user step
 * or pick the date to re-query, and, when a seat row is tapped, runs a login, passenger-fetch and
 * seat-lock chain before opening the booking screen. Nearly all flow passes through the
 * main-thread handler: clicks, activity results and network callbacks post message codes, and each
 * case either updates views or starts a worker thread that calls the application's shared network
 * client. Two callback objects take turns on that client: one for login, passengers and locking,
 * routed by the current action tag, and one for the remaining-ticket query. The train entry comes
 * from the application object; stations, date, ticket type and train code come from the starting
 * intent.
 */
package solvinix.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapters.TicketsAdapter;
import com.sm.beans.PJInfo;
import com.sm.beans.QunarOfferTickets;
import com.sm.beans.TicketPrice;
import com.sm.common.Common;
import com.sm.h12306.beans.Passenger;
import com.sm.h12306.beans.YPInfo;
import com.sm.h12306.constructor.H12306Constructor;
import com.sm.h12306.net.ActionMsg;
import com.sm.h12306.net.ActionTag;
import com.sm.h12306.net.INetWorkHandler;
import com.sm.h12306.net.Keys;
import com.sm.h12306.net.UException;
import com.sm.open.SDToast;
import com.sm.view.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ActivityTickets extends BaseActivity implements View.OnClickListener
{
	TextView tvDate, tvTitle, tvTip;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell the
	 * date picker's result from the login screen's.
	 */
	final int RCODE_DATEPICKER = 0x901, RCODE_12306_LOGIN = 0x702;
	/**
	 * The handler's switch dispatches only on msg.what, so every code in these declarations must
	 * stay distinct from the others.
	 */
	final int MSG_Open_Progress = 0x1001, MSG_Close_Progress = 0x1002, MSG_DisplayMessage = 0x1003,
			MSG_LEFT_TICKETS_NOTIFY = 0x1004, MSG_DISPLAY_TICKETS = 0x1005, MSG_GET_LEFT_TICKET = 0x1006, MSG_GET_LEFT_TICKET_FAIL = 0x1007;
	final int MSG_GET_OFFER_AIR_TICKETS = 0x148, MSG_GET_OFFER_AIR_TICKETS_OK = 0x149;
	final int MSG_12306_LOGIN_PRE = 0x599, MSG_12306_LOGIN = 0x600, MSG_12306_LOGIN_OK = 0x601, MSG_12306_GET_CONTACTS = 0x602,
			MSG_12306_GET_CONTACTS_OK = 0x603, MSG_12306_LOCK_TICKET = 0x608, MSG_12306_LOCK_TICKET_OK = 0x609, MSG_LOCK_TRAIN = 0x150;
	Dialog dlgWaitting = null;
	ListView lvResults = null;
	Calendar calToday = null;
	QunarOfferTickets mQunarOfferTickets = null;
	/**
	 * Trains from the latest successful remaining-ticket query; it is scanned for the current
	 * train code before rebinding.
	 */
	ArrayList<YPInfo> alYPInfo = null;
	/**
	 * Rows currently shown, rebuilt by bindData; the index stored from a row click points into
	 * this list when the lock succeeds.
	 */
	ArrayList<TicketPrice> tickets = null;
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity; worker
	 * threads post here instead of touching views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_DisplayMessage:
					// 显示指定内容的提示框
					String strToast = msg.getData().getString("msg");
					// Duration 0 is the short toast length.
					Toast toast = SDToast.makeText(ActivityTickets.this, strToast, 0);
					toast.show();
					break;
				case MSG_Open_Progress:
					// 打开等待框
					if (dlgWaitting == null)
					{
						dlgWaitting = new Dialog(ActivityTickets.this, R.style.dialog_transfer_dim);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
					}
					String strMessage = msg.getData().getString("msg");
					if (strMessage != null && !TextUtils.isEmpty(strMessage))
					{
						((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
					}
					else
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
					if (!dlgWaitting.isShowing())
						dlgWaitting.show();
					break;
				case MSG_Close_Progress:
					// 关闭等待框
					if (dlgWaitting != null)
					{
						dlgWaitting.cancel();
					}
					break;
				case MSG_GET_LEFT_TICKET:
					// The re-query uses the working calendar's day in yyyy-MM-dd form.
					mRq = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
					requestYuPiaoInfos(getFz(),getDz(), mRq, getTicketType());
					break;
				case MSG_LEFT_TICKETS_NOTIFY:
					// 新日期的余票：重新绑定本车次，票价沿用
					for (int i = 0; i < alYPInfo.size(); i++)
					{
						if (alYPInfo.get(i).getTrain().equals(getCc()))
						{
							alYPInfo.get(i).setPj(getYpInfo().getPj());
							setYpInfo(alYPInfo.get(i));
							tvDate.setText(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日"));
							bindData(getYpInfo());
						}
					}
					break;
				case MSG_GET_LEFT_TICKET_FAIL:
					// Clears the old date's rows so they are not left showing beside the failure
					// text.
					lvResults.setAdapter(null);
					Common.showDialog(ActivityTickets.this, null, (String) msg.obj, null, null, null);
					break;
				case MSG_GET_OFFER_AIR_TICKETS:
					// Reset before fetching; it becomes true only when the result case receives a
					// non-null object.
					offerJPFinded = false;
					String jpFZ = msg.getData().getString("fz");
					String jpDZ = msg.getData().getString("dz");
					String jpRQ = msg.getData().getString("rq");
					getOfferAirTickets(jpFZ,jpDZ, jpRQ, 2);
					break;
				case MSG_GET_OFFER_AIR_TICKETS_OK:
					mQunarOfferTickets = (QunarOfferTickets)msg.obj;
					offerJPFinded = mQunarOfferTickets != null;
					break;
				case MSG_12306_LOGIN_PRE:
					String defaultUserId = Common.mDefaultSettings.getH12306UserId();
					String defaultUserPwd = Common.mDefaultSettings.getH12306Password();
					// The login screen is prefilled with stored credentials; its result returns
					// through onActivityResult under RCODE_12306_LOGIN.
					Common.startActivityForResult(getContext(), Activity12306Login.class, Common.nBundle(new String[]
					{ "userId", "password" }, new String[]
					{ defaultUserId, defaultUserPwd }), RCODE_12306_LOGIN);
					break;
				case MSG_12306_LOGIN:
					// Kept in fields because the passenger-result case later saves them to
					// settings.
					mUserId = msg.getData().getString("userid");
					mPassword = msg.getData().getString("pwd");
					login(mUserId, mPassword);
					break;
				case MSG_12306_LOGIN_OK:
					handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
					break;
				case MSG_12306_GET_CONTACTS:
					// Passengers are cached on the application; the server is asked only when the
					// cache is null.
					ArrayList<Passenger> passengers = getApp().getH12306Passenger();
					if (passengers == null)
					{
						getContacts();
					}
					else
					{
						handler.sendEmptyMessage(MSG_12306_GET_CONTACTS_OK);
					}
					break;
				case MSG_12306_GET_CONTACTS_OK:
					// The cached path sends an empty message, so msg.obj is null and the cache is
					// used; if both are null the chain stops here.
					if (msg.obj != null || getApp().getH12306Passenger() != null)
					{
						if (msg.obj != null)
							getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg) msg.obj));
						// Name of the passenger flagged as self, or an empty string when none is.
						String myName = getMySelfName(getApp().getH12306Passenger());
						// 保存用户身份信息
						Common.mDefaultSettings.setH12306UserId(mUserId);
						Common.mDefaultSettings.setH12306Password(mPassword);
						Common.mDefaultSettings.setH12306UserName(myName);
						// Saved both to the in-memory settings and the settings store, so the next
						// login prefill uses them.
						Common.dbSetValue(getApplication(), "solvinix.settings", new String[]
						{ "h12306_userid", "h12306_pwd", "h12306_username" }, new String[]
						{ Common.mDefaultSettings.getH12306UserId(), Common.mDefaultSettings.getH12306Password(),
								myName });
						// From now on a seat tap skips login and goes straight to locking.
						SmApplication.m12306isLogged = true;
						handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
					}
					break;
				case MSG_12306_LOCK_TICKET:
					String ticketPayload = getYpInfo().getPayLoad();
					String passengerType = getTicketType();
					lockTicket(ticketPayload, passengerType);
					break;
				case MSG_12306_LOCK_TICKET_OK:
					// Seat info is left on the application for the booking screen.
					getApp().setH12306Seat(H12306Constructor.getSeatInfo((ActionMsg) msg.obj));
					SDToast.makeText(ActivityTickets.this, "车票锁定成功", 0).show();
					// 跳转至订票界面
					Common.startActivity(getContext(), ActivityBook.class, new String[]
					{ "rq", "defaultSeatName" }, new String[]
					{ Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日 EEE"), formatSeatName(tickets.get(getSelectedIndex()).getSeatName(),
							isDC(getCc())) });
					ActivityTickets.this.finish();
					break;
			}
		}
	};

	/**
	 * Adds one row per seat class whose remaining value passes hasXW, in a fixed order, pricing it
	 * from pj with subZeroAndDot; the adapter's row indices follow this order, e.g. if only 硬座 and
	 * 无座 have values they become indices 0 and 1.
	 */
	private void bindData(final YPInfo ypInfo)
	{
		PJInfo pj = ypInfo.getPj();
		tickets = new ArrayList<TicketPrice>();
		if (hasXW(ypInfo.getLeftTd()))
		{
			tickets.add(new TicketPrice("特等", Common.subZeroAndDot(pj.getTD()), ypInfo.getLeftTd()));
		}
		if (hasXW(ypInfo.getLeftEd()))
		{
			tickets.add(new TicketPrice("二等", Common.subZeroAndDot(pj.getED()), ypInfo.getLeftEd()));
		}
		if (hasXW(ypInfo.getLeftYd()))
		{
			tickets.add(new TicketPrice("一等", Common.subZeroAndDot(pj.getYD()), ypInfo.getLeftYd()));
		}
		if (hasXW(ypInfo.getLeftYz()))
		{
			tickets.add(new TicketPrice("硬座", Common.subZeroAndDot(pj.getYZ()), ypInfo.getLeftYz()));
		}
		if (hasXW(ypInfo.getLeftRz()))
		{
			tickets.add(new TicketPrice("软座", Common.subZeroAndDot(pj.getRZ()), ypInfo.getLeftRz()));
		}
		if (hasXW(ypInfo.getLeftYw()))
		{
			tickets.add(new TicketPrice("硬卧", Common.subZeroAndDot(pj.getYWs()), ypInfo.getLeftYw()));
		}
		if (hasXW(ypInfo.getLeftRw()))
		{
			tickets.add(new TicketPrice("软卧", Common.subZeroAndDot(pj.getRWs()), ypInfo.getLeftRw()));
		}
		if (hasXW(ypInfo.getLeftGr()))
		{
			tickets.add(new TicketPrice("高软", Common.subZeroAndDot(pj.getGR()), ypInfo.getLeftGr()));
		}
		if (hasXW(ypInfo.getLeftSw()))
		{
			tickets.add(new TicketPrice("商务", Common.subZeroAndDot(pj.getSW()), ypInfo.getLeftSw()));
		}
		if (hasXW(ypInfo.getLeftWz()))
		{
			tickets.add(new TicketPrice("无座", Common.subZeroAndDot(pj.getWZ()), ypInfo.getLeftWz()));
		}
		if (hasXW(ypInfo.getLeftQt()))
		{
			tickets.add(new TicketPrice("其他", Common.subZeroAndDot(pj.getQT()), ypInfo.getLeftQt()));
		}

		adapter = new TicketsAdapter(ActivityTickets.this, tickets, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The view tag holds the row index in tickets.
				setSelectedIndex((Integer) v.getTag());
				// Outside booking hours only a toast appears; inside, a logged-in session locks
				// directly, otherwise the login chain starts.
				if (Common.is12306OpenBookTime())
				{
					if (SmApplication.m12306isLogged)
					{
						handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
					}
					else
					{
						handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
					}
				}
				else
				{
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
							Common.getAppStringById(getContext(), R.string.caution_decline_login)));
				}

			}
		});

		lvResults.setAdapter(adapter);

	}

	private boolean hasXW(String text)
	{
		// "--", null and empty mean the class is absent; any other text, such as a count or a
		// word, counts as present.
		return !"--".equals(text) && !TextUtils.isEmpty(text);

	}

	TicketsAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets);
		iniViews();
	}

	@Override
	protected void onResume()
	{
		// 设置消息回调
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		super.onResume();
	}

	private void iniViews()
	{
		tvDate = (TextView) findViewById(R.id.tv_date);
		lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTip.setVisibility(View.GONE);
		// 接收并处理查询到的车次信息
		setYpInfo(getApp().getYpInfo());
		setFz(getIntent().getStringExtra("fz"));
		setDz(getIntent().getStringExtra("dz"));
		// Expects yyyy-MM-dd; an unparsable value leaves the calendar on the current time.
		setCalendarDate(getIntent().getStringExtra("rq"));
		setTicketType(getIntent().getStringExtra("ticketType"));
		setCc(getIntent().getStringExtra("cc"));
		findViewById(R.id.iv_refresh).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getCc());
		tvDate.setText(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日"));
		bindData(getYpInfo());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == RCODE_DATEPICKER)
			{
				// The picker's static calendar becomes the working calendar before re-querying.
				setCalToday(DateWidget.calBroSelected);
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
			}
			else if (requestCode == RCODE_12306_LOGIN)
			{
				String tmpUserId = data.getStringExtra("userid");
				String tmpPwd = data.getStringExtra("pwd");
				// Empty id or password shows a toast and no login is attempted.
				if (!TextUtils.isEmpty(tmpUserId) && !TextUtils.isEmpty(tmpPwd))
				{
					handler.sendMessage(Common.nMessage(MSG_12306_LOGIN, new String[]
					{ "userid", "pwd" }, new String[]
					{ tmpUserId, tmpPwd }));
				}
				else
				{
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请正确填写账号和密码"));
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_date:
				Common.startActivityForResult(this, DateWidget.class,
						Common.nBundle(DateWidget.KEY_TIME_MILLIS, getCalToday().getTimeInMillis()), RCODE_DATEPICKER);
				break;
			case R.id.tv_filter_pre:
				// Going back is allowed only while the working time is later than now; a calendar
				// parsed to tomorrow at midnight steps to today at midnight, and from there the
				// next press is refused because midnight is already past.
				if (getCalToday().getTimeInMillis() > System.currentTimeMillis())
				{
					getCalToday().add(Calendar.DATE, -1);
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
				}
				else
				{
					Common.showDialog(this, null, "不能选择"
							+ Common.getCurrentDateTime(System.currentTimeMillis(), "MM月dd日") + "之前的日期", null,
							null, null);
				}
				break;
			case R.id.tv_filter_next:
				// Moving forward has no upper bound here.
				getCalToday().add(Calendar.DATE, 1);
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
				break;
		}
	}

	/**
	 * Maps the short class labels from bindData to the names the booking screen uses: 二等 to 二等座,
	 * 一等 to 一等座, 商务 to 商务座, and 软卧 to 动卧 only when isDC is true; other labels pass through
	 * unchanged.
	 */
	public String formatSeatName(String seatName, boolean isDC)
	{
		if ("二等".equals(seatName))
		{
			seatName = "二等座";
		}
		else if ("一等".equals(seatName))
		{
			seatName = "一等座";
		}
		else if ("商务".equals(seatName))
		{
			seatName = "商务座";
		}
		else if ("软卧".equals(seatName))
		{// 动车组：软卧->动卧
			if (isDC)
			{
				seatName = "动卧";
			}
		}

		return seatName;
	}

	public boolean isDC(String train)
	{
		// True for codes starting with D, G or C; an empty code makes charAt throw
		// StringIndexOutOfBoundsException.
		char chr = train.charAt(0);
		return (chr == 'D') || (chr == 'G') || (chr == 'C') ? true : false;

	}

	public String getMySelfName(ArrayList<Passenger> passengers)
	{
		Passenger passenger = null;
		String myName = "";
		// Returns the first self-flagged name; an empty list returns "".
		for (int i = 0; i < passengers.size(); i++)
		{
			passenger = passengers.get(i);
			if (passenger.isSelf())
			{
				myName = passenger.getName();
				break;
			}
		}
		return myName;
	}

	public void login(final String userId, final String pwd)
	{
		// Runs on a worker thread; if encoding throws, the raw values are sent.
		new Thread()
		{
			@Override
			public void run()
			{
				String encodedUserId = userId;
				String encodedPwd = pwd;
				try
				{
					encodedUserId = URLEncoder.encode(userId, "utf-8");
					encodedPwd = URLEncoder.encode(pwd, "utf-8");
				}
				catch (Exception e)
				{
				}
				String url = String.format(Keys.URL_SERVER + "/12306/login?username=%s&passwd=%s", encodedUserId, encodedPwd);
				getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
				// onFinish reads the tag at completion to route the result, so it must be set
				// before execute.
				getActionTag().setTag(ActionTag.Tag.LOGIN);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	public void getContacts()
	{
		// Same pattern as login: install the callback, tag the request as CONTACTS, then execute.
		new Thread()
		{
			@Override
			public void run()
			{
				String url = Keys.URL_SERVER + "/12306/passenger";
				getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
				getActionTag().setTag(ActionTag.Tag.CONTACTS);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	public void lockTicket(final String ticketPayload, final String passengerType)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String newTicketPayload = ticketPayload;
				try
				{
					// Only the payload is URL-encoded; passengerType is appended as given.
					newTicketPayload = URLEncoder.encode(ticketPayload, "utf-8");
				}
				catch (Exception e)
				{
				}
				String url = Keys.URL_SERVER + "/12306/orderticket?payload=" + newTicketPayload + "&p_t="
						+ passengerType;
				getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
				getActionTag().setTag(ActionTag.Tag.LOCK_TICKET);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	ActionTag actionTag;

	public ActionTag getActionTag()
	{
		// Created on first use and shared by the login, passenger and lock requests.
		if (actionTag == null)
		{
			actionTag = new ActionTag();
		}
		return actionTag;
	}

	public void setActionTag(ActionTag actionTag)
	{
		this.actionTag = actionTag;
	}

	/**
	 * Callbacks for login, passenger and lock requests; they only post messages, leaving view work
	 * to the handler.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler()
	{
		public void onStart()
		{
			handler.sendEmptyMessage(MSG_Open_Progress);
		}

		public void onSuccess(HttpResponse response)
		{

		}

		public void onFinish(ActionMsg actionMsg)
		{
			// Only DONE results advance the chain; any other state just closes the wait dialog.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE)
			{
				switch (getActionTag().getTag())
				{
					case LOGIN:
						handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK, actionMsg));
						break;
					case CONTACTS:
						handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, actionMsg));
						break;
					case LOCK_TICKET:
						handler.sendMessage(Common.nMessage(MSG_12306_LOCK_TICKET_OK, actionMsg));
						break;
				}
			}
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		public void onFailure(Exception e)
		{
			handler.sendEmptyMessage(MSG_Close_Progress);
			String mFailureInformation;
			// UException text is shown as is; other exceptions show their message followed by the
			// class name.
			if (e instanceof UException)
			{
				mFailureInformation = e.getLocalizedMessage();
			}
			else
			{
				mFailureInformation = e.getMessage() + "\n" + e.getClass().toString();
			}
			final String information = mFailureInformation;
			// Posted so the dialog is built on the handler's thread.
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					Common.showDialog(getContext(), null, information, null, null, null);

				}
			});
		}

		public void onPause()
		{
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		public void onResume()
		{
			handler.sendEmptyMessage(MSG_Open_Progress);
		}

		public void onCancel()
		{
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};

	/**
	 * The worker thread prepares its own Looper and loops after execute, staying alive until
	 * quitYuPiaoLooper runs from onFinish, onFailure or onCancel; the query always asks for type
	 * QB over the whole day.
	 */
	public void requestYuPiaoInfos(final String fz, final String dz, final String rq, final String passengerType)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				// Kept so the callbacks can stop this thread's loop.
				mYuPiaoLooper = Looper.myLooper();
				String newFz = fz;
				String newDz = dz;
				try
				{
					newFz = URLEncoder.encode(fz, "utf-8");
					newDz = URLEncoder.encode(dz, "utf-8");
				}
				catch (Exception e)
				{
				}
				String url = String.format(Keys.URL_SERVER
						+ "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s",
						newFz, newDz, rq, "QB", "00:00--24:00", passengerType);
				// Replaces the login callback on the shared client; the login, passenger and lock
				// threads and onResume each reinstall mINetWorkHandler.
				getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
				getApp().getH12306().execute(url);
				Looper.loop();
			}
		}.start();
	}

	Looper mYuPiaoLooper;

	private void quitYuPiaoLooper()
	{
		// Nothing happens if no query thread has started.
		if (mYuPiaoLooper != null)
		{
			mYuPiaoLooper.quit();
		}
	}

	INetWorkHandler iNetWorkHandler = new INetWorkHandler()
	{
		@Override
		public void onStart()
		{
			// The wait dialog names the day being queried, e.g. "正在查询" followed by the MM月dd日
			// date.
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在查询" + Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日") + "余票"));
		}

		@Override
		public void onFinish(ActionMsg actionMsg)
		{
			handler.sendEmptyMessage(MSG_Close_Progress);
			if (actionMsg.getState() == ActionMsg.ActionState.DONE)
			{
				// A null or empty result shows a dialog and keeps the current rows.
				alYPInfo = H12306Constructor.getYPInfo(actionMsg);
				if (alYPInfo != null && alYPInfo.size() > 0)
				{
					handler.sendEmptyMessage(MSG_LEFT_TICKETS_NOTIFY);
				}
				else
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Common.showDialog(ActivityTickets.this, null, "服务器未检索到余票信息", null, null, null);
						}
					});
				}
			}
			// Ends the loop so the query thread can finish.
			quitYuPiaoLooper();
		}

		@Override
		public void onSuccess(HttpResponse httpResponse)
		{

		}

		@Override
		public void onFailure(Exception e)
		{
			handler.sendEmptyMessage(MSG_Close_Progress);
			// Default text when the exception is not a UException.
			String mFailureInformation = "服务器忙,请稍候再试!";
			if (e instanceof UException)
			{
				mFailureInformation = e.getLocalizedMessage();
			}
			handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_FAIL, mFailureInformation));
			quitYuPiaoLooper();
		}

		@Override
		public void onPause()
		{
		}

		@Override
		public void onResume()
		{
		}

		@Override
		public void onCancel()
		{
			quitYuPiaoLooper();
		}

	};

	public void onBackClick(View view)
	{
		finish();
	}

	/**
	 * Fetches JSON offers for the route starting on rq over dayCount days; any request or parse
	 * failure leaves the result null, which is still posted so offerJPFinded ends up false.
	 */
	public void getOfferAirTickets(final String fz, final String dz, final String rq, final int dayCount)
	{
		new Thread()
		{

			public void run()
			{
				QunarOfferTickets tickets = null;
				String encoderFZ = URLEncoder.encode(fz);
				String encoderDZ = URLEncoder.encode(dz);
				String url = "http://ws.vallalia.com/all_lp.jcp?from=" + encoderFZ + "&to=" + encoderDZ + "&goDate=" + rq
						+ "&count=" + dayCount + "&output=json";
				try
				{

					String result = Common.httpGET(ActivityTickets.this, url);
					tickets = new QunarOfferTickets(new JSONObject(result));
				}
				catch (Exception e)
				{
				}

				handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS_OK, tickets));

			};
		}.start();
	}

	public Calendar getCalToday()
	{
		// Created lazily at the current time; this one calendar drives the date label, the queries
		// and the day-step buttons.
		if (calToday == null)
		{
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	public void setCalToday(Calendar calToday)
	{
		this.calToday = calToday;
	}

	public boolean canQueryStudentTicket(long time)
	{
		// Reads the time as month*100+day, e.g. "0715" gives 715, inside 601 to 930, so true;
		// "1015" gives 1015, outside every range, so false; 1201 and above or 331 and below is
		// also true.
		int value = Integer.parseInt(Common.getCurrentDateTime(time, "MMdd"));
		return ((value >= 601 && value <= 930) || value >= 1201 || value <= 331);
	}

	/**
	 * Set from the tapped row's tag before the lock chain starts.
	 */
	int selectedIndex;
	String ticketType;
	String fz, dz, mRq;
	String cc;

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	public String getTicketType()
	{
		return ticketType;
	}

	public void setTicketType(String ticketType)
	{
		this.ticketType = ticketType;
	}

	public String getFz()
	{
		return fz;
	}

	public void setFz(String fz)
	{
		this.fz = fz;
	}

	public String getDz()
	{
		return dz;
	}

	public void setDz(String dz)
	{
		this.dz = dz;
	}

	public String getCc()
	{
		return cc;
	}

	public void setCc(String cc)
	{
		this.cc = cc;
	}

	public YPInfo getYpInfo()
	{
		return ypInfo;
	}

	public void setYpInfo(YPInfo ypInfo)
	{
		this.ypInfo = ypInfo;
	}

	YPInfo ypInfo;
	String mUserId, mPassword;
	boolean offerJPFinded;

	public void setCalendarDate(String dateStr)
	{
		// A null or unparsable string leaves the calendar unchanged; a parsed one sets it to
		// midnight of that day.
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(dateStr);
			getCalToday().setTime(date);
		}
		catch (Exception e)
		{

		}
	}
}
