/*
 * Shows the seat classes, fares and remaining counts for one train and drives booking a chosen
 * seat. Intent extras and the app-wide YPInfo fill the list through bindData. Tapping a row starts
 * a chain of Handler messages: log in if needed, load contacts, run the job request, re-query left
 * tickets, lock the ticket, then open ActivityBook. Each network call runs on its own thread and
 * returns through mINetWorkHandler, which uses the shared actionTag to turn the result into the
 * next message. Only one request may be in flight at a time, because a new call overwrites the tag
 * before the previous result is routed.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.TicketsAdapter;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.TicketPrice;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.LoginUser;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

/**
 * 座席信息
 * 
 */
public class ActivitySeats extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes for child activities; onActivityResult acts only on RCODE_12306_LOGIN and
	 * RCODE_BOOK.
	 */
	final int RCODE_DATEPICKER = 2305;
	final int RCODE_12306_LOGIN = 1794;
	final int RCODE_BOOK = 1795;
	final int RCODE_BUPIAO = 1796;
	
	/**
	 * Message codes for handler; the *_OK codes carry the ActionMsg or parsed result in msg.obj.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	
	final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD = 0x1006;
	final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK = 0x1007;
	final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL = 0x1008;
	
	final int MSG_GET_OFFER_AIR_TICKETS = 0x148;	
	final int MSG_GET_OFFER_AIR_TICKETS_OK = 0x149;
	
	final int MSG_12306_LOGIN_PRE = 0x599;
	final int MSG_12306_LOGIN = 0x600;
	final int MSG_12306_LOGIN_OK = 0x601;
	final int MSG_12306_GET_CONTACTS = 0x602;
	final int MSG_12306_GET_CONTACTS_OK = 0x603;
	
	final int MSG_12306_LOCK_TICKET = 0x608;
	final int MSG_12306_LOCK_TICKET_OK = 0x609;
	
	final int MSG_12306_JOB = 0x611;
	final int MSG_12306_JOB_OK = 0x612;
	
	final int MSG_GET_BP_PLAN = 0x613;
	
	TitleBarView titleBarView;
	TicketsAdapter adapter;
	Dialog dlgWaitting = null;
	
	TextView tvDate;
	ListView lvResults = null;
	/**
	 * Route, date and train values copied from the launching intent by iniViews; rq is expected as
	 * yyyy-MM-dd, the format setCalendarDate parses.
	 */
	String fullTrainCode,rq,fz,dz,ticketType,cc;
	boolean resignMode;//改签模式
	
	Calendar calToday = null;
	YPInfo ypInfo;
	ActionTag actionTag;
	
	QunarOfferTickets mQunarOfferTickets = null;
	ArrayList<YPInfo> alYPInfo = null;
	/**
	 * Rows built by bindData; a list position equals an index here, and selectedIndex points into
	 * it.
	 */
	ArrayList<TicketPrice> tickets = null;
	
	int selectedIndex;
	
	/**
	 * Credentials kept from the login message until the login-OK and contacts-OK steps store them.
	 */
	String mUserId,mPassword,mRq;
	boolean offerJPFinded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets);
		// iniViews also runs from onNewIntent, so a reused activity rebuilds its list for the new
		// train.
		iniViews(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		iniViews(intent);
	}
	
	/**
	 * Runs on the main thread and acts as the booking state machine; worker threads and network
	 * callbacks only post messages here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_12306_LOGIN_PRE:
				// Prefills the login screen with the last saved account; the result comes back in
				// onActivityResult.
				String userId = getLocalSettings().getHistory12306().getUserName();
				String pwd = getLocalSettings().getHistory12306().getPassword();
				Common.startActivityForResult(getContext(), Activity12306Login.class, Common.nBundle(new String[]{"userId","password"}, new String[]{userId,pwd}), RCODE_12306_LOGIN);
				break;
			case MSG_12306_LOGIN://登录
				mUserId = msg.getData().getString("userid");
				mPassword = msg.getData().getString("pwd");
				login(mUserId, mPassword);
				break;
			case MSG_12306_LOGIN_OK:
				MobclickAgent.onEvent(ActivitySeats.this.getContext(), "ticket_login", "1");
				// Saves the logged-in user and adds the account to the history list before
				// passengers are loaded.
				getApp().setLoginUser(new LoginUser(mUserId, mPassword));
				getApp().add12306User(getApp().get12306Users(), new HistoryLoginUserInfo(mUserId, mPassword, ""));
				
				handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
				break;
			case MSG_12306_GET_CONTACTS://获取联系人
				// A cached passenger list skips the network request and goes straight to the OK
				// step with msg.obj null.
				if(getApp().getH12306Passenger()==null){
					getContacts();
				}else{
					handler.sendEmptyMessage(MSG_12306_GET_CONTACTS_OK);
				}
				break;
			case MSG_12306_GET_CONTACTS_OK://获取联系人new
				// msg.obj is null on the cached path, so the stored passenger list is kept as is.
				if(msg.obj!=null){
					getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg)msg.obj));
				}
				if(getApp().getH12306Passenger()!=null){
					// The passenger flagged as self supplies the name and ID number saved with the
					// credentials in local settings.
					Passenger p = getMySelf(getApp().getH12306Passenger());
					String name = p.getName();
					String sfz = p.getIdNo();
					getLocalSettings().setHistory12306(new Account12306(mUserId, mPassword, name, sfz));
					getLocalSettings().saveAll(getContext());
					getApp().set12306Login(true);
					getApp().getH12306().setUserId(mUserId);
					getApp().getH12306().setPasscode(mPassword);
					
					handler.sendEmptyMessage(MSG_12306_JOB);
				}
				break;
			case MSG_12306_LOCK_TICKET://锁定车票
				// The payload comes from the ypInfo refreshed in the left-ticket OK step, not the
				// one the list was first built from.
				String payload = getYpInfo().getPayLoad();
				String passengerType = getTicketType();
				lockTicket(payload, passengerType);
				break;
			case MSG_12306_LOCK_TICKET_OK:// 锁定车票new
				getApp().setH12306Seat(H12306Constructor.getSeatInfo((ActionMsg)msg.obj));
				SDToast.makeText(ActivitySeats.this, "车票锁定成功", Toast.LENGTH_SHORT).show();
				
				// Opens booking with a date label and the seat name of the tapped row, formatted
				// for the train type.
				Common.startActivityForResult(getContext(), ActivityBook.class, Common.nBundle(new String[]{"rq","defaultSeatName"}, new String[]{Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日 EEE"),formatSeatName(tickets.get(getSelectedIndex()).getSeatName(),Common.isDC(getCc()))}), RCODE_BOOK);
				
				break;
			case MSG_12306_JOB:
				job(getLocalSettings().isAutoPickBaoXian());
				break;
			case MSG_12306_JOB_OK://做任务
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
				break;
			case MSG_GET_LEFT_TICKET_EXT_PAYLOAD://查询余票 new
				// mRq comes from the calendar set from the rq extra, so the query uses the
				// screen's travel date.
				mRq = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
				requestYuPiaoInfos(getFz(), getDz(), mRq, getTicketType());
				break;
			case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK://查询余票new
				alYPInfo = H12306Constructor.getYPInfo((ActionMsg)msg.obj);
				int infoIndex = hasThisTrain(getCc(), alYPInfo);
				// A negative index means the train is not in the results; an empty payload means
				// it cannot be booked. Either way a dialog is shown and the chain stops.
				if(infoIndex<0||TextUtils.isEmpty(alYPInfo.get(infoIndex).getPayLoad())){//没有或已经过了最晚订票时间
					Common.showDialog(getContext(), "提示", getCc()+"次已经没有余票或超过最晚预订时间", "确定", null, true, null);
				}else{
					setYpInfo(alYPInfo.get(infoIndex));
					// The payload is also copied into the app-wide YPInfo so later screens see the
					// fresh value.
					getApp().getYpInfo().setPayLoad(getYpInfo().getPayLoad());
					handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
				}
				break;
			case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL:
				Common.showDialog(getContext(), "提示", "信息查询失败,请重试", "确定", null, true, null);
				break;
			case MSG_GET_OFFER_AIR_TICKETS://获取特价机票信息
				// Cleared before the request; the OK case sets it from whether parsing produced an
				// object.
				offerJPFinded = false;
				String jpFZ = msg.getData().getString("fz");
				String jpDZ = msg.getData().getString("dz");
				String jpRQ = msg.getData().getString("rq");
				getOfferAirTickets(jpFZ, jpDZ, jpRQ, 2);
				break;
			case MSG_GET_OFFER_AIR_TICKETS_OK:
				mQunarOfferTickets = (QunarOfferTickets)msg.obj;
				offerJPFinded = mQunarOfferTickets!=null?true:false;
				break;
			case MSG_Open_Progress:
				// The waiting dialog is created once and reused; its message line is hidden when
				// no text is supplied.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivitySeats.this, R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String message = msg.getData().getString("msg");
				if (message != null && !TextUtils.isEmpty(message)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(message);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}
				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				message = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivitySeats.this, message, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_GET_BP_PLAN:
				String siteName = msg.getData().getString("siteName");
				// Dashes are removed from rq, so yyyy-MM-dd becomes yyyyMMdd for the get-off-first
				// screen.
				Common.startActivityForResult(getContext(), ActivityGetOffFirst.class, Common.nBundle(new String[]{"cc","fz","dz","rq","fullTrainCode","siteName"}, new String[]{getCc(),getFz(),getDz(),getRq().replace("-", ""),getFullTrainCode(),siteName}), RCODE_BUPIAO);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Callbacks may arrive off the main thread, so every UI effect is sent through handler.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
		
		@Override
		public void onSuccess(HttpResponse response) {
		}
		
		@Override
		public void onStart() {
			handler.sendEmptyMessage(MSG_Open_Progress);
		}
		
		@Override
		public void onResume() {
			handler.sendEmptyMessage(MSG_Open_Progress);
		}
		
		@Override
		public void onPause() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
		
		@Override
		public void onFinish(ActionMsg msg) {
			// Only DONE results move the chain forward, and the request type is read from
			// actionTag, which each request method sets just before execute. The progress dialog
			// closes in every case.
			if(msg.getState() == ActionMsg.ActionState.DONE){
				switch(getActionTag().getTag()){
				case LOGIN:
					handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK, msg));
					break;
				case CONTACTS:
					handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, msg));
					break;
				case LOCK_TICKET:
					handler.sendMessage(Common.nMessage(MSG_12306_LOCK_TICKET_OK, msg));
					break;
				case USER_JOB:
					handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK, msg));
					break;
				case LEFT_TICKET:
					handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK, msg));
					break;
				default:
					break;
				}
			}
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
		
		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			// A UException's localized message is shown as is; other exceptions show their message
			// followed by the class name.
			String exInfo = e instanceof UException?e.getLocalizedMessage():(e.getMessage()+"\n"+e.getClass().toString());
			if(getActionTag().getTag()==ActionTag.Tag.USER_JOB){
				// A failed job request still continues to the left-ticket query.
				handler.sendEmptyMessage(MSG_12306_JOB_OK);	//任务查不到的话不影响后续业务
			}else {
				// Failures whose text contains this phrase close the progress dialog without
				// showing a dialog.
				if(!TextUtils.isEmpty(exInfo)&&exInfo.contains("网络不通畅"))return;
				final String s = exInfo;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Html.fromHtml strips any markup in the server text before it is shown.
						Common.showDialog(getContext(), null, Html.fromHtml(s).toString(), null, null, null);
					}
				});
			}
		}
		
		@Override
		public void onCancel() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};
	
	/**
	 * 获取本人的乘车人信息
	 * @param list
	 * @return
	 */
	public Passenger getMySelf(ArrayList<Passenger> list){
		// Returns the first passenger marked isSelf, or null when none is marked.
		Passenger obj = null;
		for(int i=0;i<list.size();i++){
			Passenger p = list.get(i);
			if(p.isSelf()){
				obj = p;
				break;
			}
		}
		return obj;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The H12306 object belongs to the app and is shared, so this screen registers its
		// callbacks again each time it resumes.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
	}
	
	private void iniViews(Intent intent){
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);

		tvDate = (TextView) findViewById(R.id.tv_date);
		lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);

		// Seat data comes from the app-wide YPInfo, not from the intent.
		setYpInfo(getApp().getYpInfo());
		setFz(intent.getStringExtra("fz"));
		setDz(intent.getStringExtra("dz"));
		setRq(intent.getStringExtra("rq"));
		setCalendarDate(intent.getStringExtra("rq"));
		setTicketType(intent.getStringExtra("ticketType"));
		setCc(intent.getStringExtra("cc"));
		setFullTrainCode(intent.getStringExtra("fullTrainCode"));
		setResignMode(intent.getBooleanExtra("resignMode", false));
		
		titleBarView.setMidText(getCc());
		titleBarView.getRightImageButton().setVisible(View.GONE);
		// If rq did not parse, the calendar keeps its current value, which is today on first use.
		tvDate.setText(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日"));
		bindData(getYpInfo());
		
		// The get-off-first link is shown only when at least one listed seat class reports no
		// tickets.
		findViewById(R.id.tv_getoff_first).setVisibility(hasNoTicketSite(tickets)?View.VISIBLE:View.GONE);
	}

	private boolean hasNoTicketSite(ArrayList<TicketPrice> list){
		boolean flag = false;
		if(list!=null){
			for(int i=0;i<list.size();i++){
				if(Common.isWuPiao(list.get(i).getLeftCount())){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	private void bindData(YPInfo yp){
		// A seat class is added only when its left value passes hasXW, and the order is fixed. For
		// example, with only hard seats and standing left, the rows are [硬座, 无座] at positions 0
		// and 1.
		PJInfo pj = yp.getPj();
		tickets = new ArrayList<TicketPrice>();
		
		if(hasXW(yp.getLeftEd())) 
			tickets.add(new TicketPrice("二等", Common.subZeroAndDot(pj.getED()), yp.getLeftEd()));
		if(hasXW(yp.getLeftYd())) 
			tickets.add(new TicketPrice("一等", Common.subZeroAndDot(pj.getYD()), yp.getLeftYd()));
		if(hasXW(yp.getLeftTd())) 
			tickets.add(new TicketPrice("特等", Common.subZeroAndDot(pj.getTD()), yp.getLeftTd()));
		if(hasXW(yp.getLeftYz())) 
			tickets.add(new TicketPrice("硬座", Common.subZeroAndDot(pj.getYZ()), yp.getLeftYz()));
		if(hasXW(yp.getLeftRz())) 
			tickets.add(new TicketPrice("软座", Common.subZeroAndDot(pj.getRZ()), yp.getLeftRz()));
		if(hasXW(yp.getLeftYw())) 
			tickets.add(new TicketPrice("硬卧", Common.subZeroAndDot(pj.getYWs()), yp.getLeftYw()));
		if(hasXW(yp.getLeftRw())) 
			tickets.add(new TicketPrice("软卧", Common.subZeroAndDot(pj.getRWs()), yp.getLeftRw()));
		if(hasXW(yp.getLeftGr())) 
			tickets.add(new TicketPrice("高软", Common.subZeroAndDot(pj.getGR()), yp.getLeftGr()));
		if(hasXW(yp.getLeftSw())) 
			tickets.add(new TicketPrice("商务", Common.subZeroAndDot(pj.getSW()), yp.getLeftSw()));
		if(hasXW(yp.getLeftWz()))
			tickets.add(new TicketPrice("无座", Common.subZeroAndDot(pj.getWZ()), yp.getLeftWz()));
		if(hasXW(yp.getLeftQt()))
			tickets.add(new TicketPrice("其他", Common.subZeroAndDot(pj.getQT()), yp.getLeftQt()));
		
		adapter = new TicketsAdapter(this, tickets, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter stores the row position in the tapped view's tag; tickets is indexed
				// by this.
				int pos = (Integer)arg0.getTag();
				int id = arg0.getId();
				
				switch(id){
				case R.id.textview_book:
					setSelectedIndex(pos);
					// Resign mode returns the formatted seat name to the caller and finishes
					// without booking.
					if(isResignMode()){
						String seatname = formatSeatName(tickets.get(getSelectedIndex()).getSeatName(),Common.isDC(getCc()));
						setResult(RESULT_OK, Common.nIntent("seatname", seatname));
						finish();
					}else{
						// Outside open booking hours, only a tip from the server settings is
						// shown.
						if(Common.is12306OpenBookTime(getApp().getSVRSettings())){//开放订票时间
							if(getApp().is12306Login()){
								handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
							}else{
								handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
							}
						}else{
							handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",Common.getProhibitLoginTip(getApp().getSVRSettings())));
						}
					}
					break;
				case R.id.textview_scbp://查看上车补票
					handler.sendMessage(Common.nMessage(MSG_GET_BP_PLAN, "siteName", tickets.get(pos).getSeatName()));
					break;
				}
			}
		});
		lvResults.setAdapter(adapter);
	}
	
	private boolean hasXW(String s){
		// Treats null, an empty string and "—" as no such seat class; "5" or "无" pass.
		return !("—".equals(s))&&!TextUtils.isEmpty(s);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or failed child results are ignored.
			if(resultCode == RESULT_OK){
				if(requestCode == RCODE_12306_LOGIN){
					String tmpUserId = data.getStringExtra("userid");
					String tmpPwd = data.getStringExtra("pwd");
					
					if(!TextUtils.isEmpty(tmpUserId)&&!TextUtils.isEmpty(tmpPwd)){
						handler.sendMessage(Common.nMessage(MSG_12306_LOGIN, new String[]{"userid","pwd"}, new String[]{tmpUserId,tmpPwd}));
					}else{
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg","请正确填写账号和密码"));
					}
				}else if(requestCode == RCODE_BOOK){
					// A completed booking also closes this screen with RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
			}
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.tv_getoff_first:
			// Sent with no data, so siteName reads null and the next screen receives a null site
			// name.
			handler.sendEmptyMessage(MSG_GET_BP_PLAN);
			break;
		}
	}
	
	/**
	 * 座席名称格式化
	 * 
	 * @param seat
	 * @param isDongche
	 * @return
	 */
	public String formatSeatName(String seat, boolean isDongche) {
		// Expands short class names, for example "一等" to "一等座". For a 动车 train, "软卧" becomes "动卧";
		// any other name comes back unchanged.
		if ("二等".equals(seat)) {
			return "二等座";
		}
		
		if ("一等".equals(seat)) {
			return "一等座";
		}
		
		if ("商务".equals(seat)) {
			return "商务座";
		}
			
		if ("特等".equals(seat)) {
			return "特等座";
		}
		
		if ("软卧".equals(seat)) {
			return isDongche ? "动卧" : seat;
		}
		return seat;
	}
	
	/**
	 * 12306登录
	 * @param userId
	 * @param pwd
	 */
	public void login( final String userId,final String pwd){
		// The request runs off the main thread; its result arrives through
		// mINetWorkHandler.onFinish or onFailure.
		new Thread(){
			@Override
			public void run() {
				String tmpUserId = userId;
				String tmpPwd = pwd;
				try {
					// If encoding throws, the raw values are used.
					tmpUserId = URLEncoder.encode(userId,"utf-8");
					tmpPwd = URLEncoder.encode(pwd,"utf-8");
				} catch (Exception e) {
				}
				String url = String.format(Keys.URL_SERVER+"/12306/login?username=%s&passwd=%s", tmpUserId,tmpPwd);
				// The tag must be set before execute so onFinish routes the result to
				// MSG_12306_LOGIN_OK.
				getActionTag().setTag(ActionTag.Tag.LOGIN);
				getApp().getH12306().execute(url);
			}
		}.start();
	}
	
	/**
	 * 获取联系人
	 */
	public void getContacts(){
			new Thread(){
				@Override
				public void run() {
					String url = Keys.URL_SERVER+"/12306/passenger";
					getActionTag().setTag(ActionTag.Tag.CONTACTS);
					getApp().getH12306().execute(url);
				}
			}.start();
	}
	
	/**
	 * 锁定车票
	 * @param ticketPayload
	 * @param passengerType
	 */
	public void lockTicket(final String ticketPayload,final String passengerType){
		new Thread(){
			@Override
			public void run() {
				String tmpTicketPayload = null;
				try {
					tmpTicketPayload = URLEncoder.encode(ticketPayload,"utf-8");
				} catch (Exception e) {
					// If encoding fails, the unencoded payload is sent.
					tmpTicketPayload = ticketPayload;
				}
				String url = Keys.URL_SERVER+"/12306/orderticket?payload="+tmpTicketPayload+"&p_t="+passengerType;
				getActionTag().setTag(ActionTag.Tag.LOCK_TICKET);
				getApp().getH12306().execute(url);
			}
		}.start();
	}
	
	/**
	 * 任务
	 * 
	 */
	public void job(final boolean autoInsurance){
		// Registers the callbacks here as well, since this step can start right after other
		// screens have run.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		
	    new Thread(){
			@Override
			public void run() {
				// The insurance preference becomes 1 or 0 in the query string.
				String url = String.format(Keys.URL_SERVER+"/12306/common/job?auto_insurance=%d", autoInsurance?1:0);
				getActionTag().setTag(ActionTag.Tag.USER_JOB);
				getApp().getH12306().execute(url);
			}
		}.start();
	}
	
	/**
	 * 查询余票(new)
	 * @param passengerType
	 */
	public void requestYuPiaoInfos(final String fz,final String dz,final String rq,final String passengerType){
		new Thread(){
			@Override
			public void run() {
				// Prepares a Looper on this worker thread before the request executes.
				Looper.prepare();
				String tmpFZ = fz;
				String tmpDZ = dz;
				try {
					tmpFZ = URLEncoder.encode(fz,"utf-8");
					tmpDZ = URLEncoder.encode(dz,"utf-8");
				} catch (Exception e) {
				}
				// The seat type QB and the full-day time window are fixed; only stations, date and
				// passenger type vary.
				String url = String.format(Keys.URL_SERVER+"/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s", tmpFZ,tmpDZ,rq,"QB","00:00--24:00",passengerType);
				getActionTag().setTag(ActionTag.Tag.LEFT_TICKET);
				getApp().getH12306().execute(url);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Returns the first index whose train code equals cc, or -1 for a null list or no match.
	 */
	private int hasThisTrain(String cc,ArrayList<YPInfo> list){
		
		int flag = -1;
		if(list!=null){
			for(int i=0;i<list.size();i++){
				String station = list.get(i).getTrain();
				if(cc.equals(station)){
					flag = i;
					break;
				}
			}
		}
		return flag;
	}
	
	public void onBackClick(View v){
		finish();
	}
	   
    /**
     * 请求特价机票信息
     */
    public void getOfferAirTickets(final String fz,final String dz,final String rq,final int dayCount){
    	new Thread(){
			@Override
			public void run() {
				// Stays null on any failure, so the OK step sets offerJPFinded to false.
				QunarOfferTickets tickets = null;
				// The one-argument encode uses the platform default charset.
				String encoderFZ=URLEncoder.encode(fz);
				String encoderDZ=URLEncoder.encode(dz);
				String url = "http://ws.vallalia.com/all_lp.jcp?from="+encoderFZ+"&to="+encoderDZ+"&goDate="+rq+"&count="+dayCount+"&output=json";
				try {
					String data = Common.httpGET(ActivitySeats.this, url);
					JSONObject obj = new JSONObject(data);
					tickets = new QunarOfferTickets(obj);
				} catch (Exception e) {
				}
				handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS_OK, tickets));
			}
		}.start();
    }
    
	public Calendar getCalToday() {
		// Created lazily as the current time, so the date label and queries work even without an
		// rq extra.
		if(calToday==null){
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	public void setCalToday(Calendar calToday) {
		this.calToday = calToday;
	}
	
	/**
	 * 是否可查询学生票
	 * 
	 * @param date
	 * @return
	 */
	public boolean canQueryStudentTicket(long date) {
		// Month and day read as a number, e.g. 15 June gives "0615", which is 615 and inside
		// 601–930, so true; 10 April gives 410, so false.
		int md = Integer.parseInt(Common.getCurrentDateTime(date, "MMdd"));
		return (md >= 601 && md <= 930) || (md >= 1201) || (md <= 331);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public String getTicketType() {
		return ticketType;
	}

	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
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

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public YPInfo getYpInfo() {
		return ypInfo;
	}

	public void setYpInfo(YPInfo ypInfo) {
		this.ypInfo = ypInfo;
	}

	public ActionTag getActionTag() {
		// Created lazily and shared by all requests; it holds only the type of the latest request.
		if(actionTag==null){
			actionTag = new ActionTag();
		}
		return actionTag;
	}

	public void setActionTag(ActionTag actionTag) {
		this.actionTag = actionTag;
	}

	public boolean isResignMode() {
		return resignMode;
	}

	public void setResignMode(boolean resignMode) {
		this.resignMode = resignMode;
	}

	public String getRq() {
		return rq;
	}

	public void setRq(String rq) {
		this.rq = rq;
	}

	public String getFullTrainCode() {
		return fullTrainCode;
	}

	public void setFullTrainCode(String fullTrainCode) {
		this.fullTrainCode = fullTrainCode;
	}
	
	public void setCalendarDate(String dateStr){
		try {
			// A null or badly formatted dateStr throws and is swallowed, leaving the calendar
			// unchanged.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			getCalToday().setTime(date);
		} catch (Exception e) {
		}
	}
}
