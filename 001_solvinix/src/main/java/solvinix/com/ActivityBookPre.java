/*
 * Shows the seat classes still on sale for one train chosen on an earlier screen and books the one
 * the user taps, through a chain of messages to a main-thread handler. A tap either starts login
 * (through Activity12306Login and onActivityResult) or goes straight to a fresh left-ticket query.
 * Login leads to the contacts lookup, saving the account, the job request, and then that same
 * query. Each server call runs on its own thread, which sets the shared ActionTag before calling
 * execute; mINetWorkHandler then reads that tag in onFinish to choose which _OK message to post
 * back. The chain issues each request only after the previous reply's message arrives, so the tag
 * matches the reply it routes. A successful query finds this train's payload and locks the ticket,
 * then ActivityBook opens and this screen finishes.
 */
package solvinix.com;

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

import com.sm.adapters.TicketsAdapter;
import com.sm.beans.PJInfo;
import com.sm.beans.QunarOfferTickets;
import com.sm.beans.TicketPrice;
import com.sm.common.Common;
import com.sm.common.DBSP;
import com.sm.h12306.beans.LoginUser;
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
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ActivityBookPre extends BaseActivity implements View.OnClickListener{

	/**
	 * RCODE_12306_LOGIN is the request code onActivityResult matches when the login screen returns
	 * credentials.
	 */
	final int RCODE_DATEPICKER = 2305,RCODE_12306_LOGIN = 1794;
	
	/** 私有消息key */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	
	/**12306getLeftTicketExtPayLoad*/
	final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD = 0x1006; //12306getLeftTicketExtPayLoad
	final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK = 0x1007;
	final int MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL = 0x1008; //12306getLeftTicketExtPayLoad
	final int MSG_GET_OFFER_AIR_TICKETS= 0x148; //查询航班
	final int MSG_GET_OFFER_AIR_TICKETS_OK = 0x149;
	
	/**12306*/
	final int MSG_12306_LOGIN_PRE = 0x599;
	final int MSG_12306_LOGIN = 0x600;
	final int MSG_12306_LOGIN_OK = 0x601;
	final int MSG_12306_GET_CONTACTS = 0x602;
	final int MSG_12306_GET_CONTACTS_OK = 0x603;
	final int MSG_12306_LOCK_TICKET = 0x608;
	final int MSG_12306_LOCK_TICKET_OK = 0x609;
	final int MSG_12306_JOB = 0x611;
	final int MSG_12306_JOB_OK= 0x612;
	/**
	 * Built on the first MSG_Open_Progress and reused afterwards; MSG_Close_Progress cancels it
	 * but keeps the instance.
	 */
	Dialog dlgWaitting = null;

	/** private data */
	TextView tvDate;
	ListView lvResults = null;
	TextView tvTip;
	TextView tvTitle;
	TicketsAdapter adapter;
	
	Calendar calToday = null;
	/**
	 * fz, dz, cc and ticketType come from intent extras in iniViews; mRq is rebuilt from calToday
	 * as yyyy-MM-dd on every left-ticket query.
	 */
	String fz,dz,cc,ticketType,mRq;//出发站,到达站,车次(或航班号),票类型,日期
	QunarOfferTickets mQunarOfferTickets = null;
	/**
	 * Replaced by every left-ticket reply and searched for this train's entry.
	 */
	ArrayList<YPInfo> alYPInfo = null;
	//显示信息时用的数据
	ArrayList<TicketPrice> tickets = null;
	YPInfo ypInfo;
	
	/**
	 * Created while the activity is constructed on the main thread, so every case below runs on
	 * the UI thread; worker threads and network callbacks only post messages here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_OFFER_AIR_TICKETS:
				// Cleared before the fetch; the _OK case sets it again only when a parsed result
				// arrives.
				offerJPFinded = false;
				//rq 出发日期
				String jpFZ =  msg.getData().getString("fz");
				String jpDZ = msg.getData().getString("dz");
				String jpRQ = msg.getData().getString("rq");
				getOfferAirTickets(jpFZ,jpDZ,jpRQ,2);
				break;
			case MSG_GET_OFFER_AIR_TICKETS_OK:
				mQunarOfferTickets = (QunarOfferTickets) msg.obj;
				// getOfferAirTickets posts null when the request or JSON parsing threw.
				if(mQunarOfferTickets == null){
					offerJPFinded = false;
				}else{
					offerJPFinded = true;
				}
				break;
			case MSG_12306_LOGIN_PRE:
				// Saved account values prefill the login screen.
				String defUserId = Common.mDefaultSettings.getH12306UserId();
				String defPwd = Common.mDefaultSettings.getH12306Password();
				Common.startActivityForResult(getContext(), Activity12306Login.class, 
						Common.nBundle(new String[]{"userId","password"}, new String[]{defUserId,defPwd}),
						RCODE_12306_LOGIN);
				break;
				
			case MSG_12306_LOGIN:
				// Held in fields so LOGIN_OK and GET_CONTACTS_OK can record the account only after
				// the server accepts it.
				mUserId = msg.getData().getString("userid");
				mPassword = msg.getData().getString("pwd");
				login(mUserId, mPassword);
				break;
				
			case MSG_12306_LOGIN_OK:
				//友盟统计
				MobclickAgent.onEvent(getContext(), "ticket_login","1");
				getApp().setLoginUser(new LoginUser(mUserId, mPassword));
				handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
				break;
				
			case MSG_12306_GET_CONTACTS:
				// The passenger list is cached on the app object; when it is already loaded, the
				// _OK message is sent with a null obj and the cached list is kept.
				if(getApp().getH12306Passenger() == null){
					getContacts();
				}else{
					handler.sendEmptyMessage(MSG_12306_GET_CONTACTS_OK);
				}
				break;
				
			case MSG_12306_GET_CONTACTS_OK:
				if(msg.obj != null)getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg)msg.obj));
				
				// Empty string when no passenger is marked as self.
				String h12306UserName = getMySelfName(getApp().getH12306Passenger());
				Common.mDefaultSettings.setH12306UserId(mUserId);
				Common.mDefaultSettings.setH12306Password(mPassword);
				Common.mDefaultSettings.setH12306UserName(h12306UserName);
				// Stores the account id, password and passenger name under these DBSP keys,
				// matching the in-memory defaults set just above.
				DBSP.dbSetValue(ActivityBookPre.this.getApplication(), 
						DBSP.defaultDBName, 
						new String[]{"h12306_userid","h12306_pwd","h12306_username"}, 
						new String[]{
							Common.mDefaultSettings.getH12306UserId(),
							Common.mDefaultSettings.getH12306Password(),
							h12306UserName
				});
				
				// From now on, seat taps skip login and go straight to the left-ticket query.
				getApp().set12306Login(true);
				handler.sendEmptyMessage(MSG_12306_JOB);
				break;
			case MSG_12306_LOCK_TICKET:
				//进行预订
				String ticketPayload = getYpInfo().getPayLoad();
				String ticketType = getTicketType();
				lockTicket(ticketPayload,ticketType);
				break;
			case MSG_12306_LOCK_TICKET_OK:
				getApp().setH12306Seat(H12306Constructor.getSeatInfo((ActionMsg)msg.obj));
				SDToast.makeText(ActivityBookPre.this, "车票锁定成功", Toast.LENGTH_SHORT).show();
				
				// Passes the date from calToday and the tapped row's seat name, reworded by
				// formatSeatName. For example, "二等" becomes "二等座", and "软卧" becomes "动卧" on a G
				// train.
				Common.startActivity(getContext(), ActivityBook.class, 
						new String[]{"rq","defaultSeatName"}, 
						new String[]{
						Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日 EEE"),
						formatSeatName(tickets.get(getSelectedIndex()).getSeatName(),isDC(getCc()))});
				// Closing here leaves the booking screen in its place on the back stack.
				finish();
				break;
			case MSG_12306_JOB:
				// The auto-insurance setting is sent as auto_insurance=1 or 0.
				job(Common.mDefaultSettings.isAutoPickBaoXian());
				break;
			case MSG_12306_JOB_OK:
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
				break;
			case MSG_Open_Progress:
				if(dlgWaitting == null){
					dlgWaitting = new Dialog(ActivityBookPre.this,R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String strMessage = msg.getData().getString("msg");
				// The dialog is reused, so the message view's visibility is reset on every open:
				// it is hidden when no text was passed.
				if(strMessage==null || TextUtils.isEmpty(strMessage)){
					((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}else{
					((TextView)dlgWaitting.findViewById(R.id.message)).setText(strMessage);
					((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				}
				// onStart and onResume can both post an open; the check avoids showing the dialog
				// twice.
				if(!dlgWaitting.isShowing()){
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if(dlgWaitting!=null)dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String strShow = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivityBookPre.this, strShow, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_GET_LEFT_TICKET_EXT_PAYLOAD:
				//查询余票,获取预订所需的payload
				mRq = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
				requestYuPiaoInfos(getFz(), getDz(), mRq, getTicketType());
				break;
			case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK:
				alYPInfo = H12306Constructor.getYPInfo((ActionMsg) msg.obj);
				// Index of the first entry whose train equals cc, or -1 when the list is null or
				// has no match.
				int yupiao = hasThisTrain(getCc(),alYPInfo);
				// The short-circuit keeps get(-1) from running; an empty payload means the train
				// can no longer be booked.
				if(yupiao<0 || TextUtils.isEmpty(alYPInfo.get(yupiao).getPayLoad())){
					Common.showDialog(getContext(), "提示", getCc()+"次已经没有余票或超过最晚预订时间", "确定", null, true, null);
				}else{
					setYpInfo(alYPInfo.get(yupiao));
					// Keeps the app-level entry, which iniViews read at start, in step with the
					// fresh payload.
					getApp().getYpInfo().setPayLoad(getYpInfo().getPayLoad());
					handler.sendEmptyMessage(MSG_12306_LOCK_TICKET);
				}
				break;
				
			case MSG_GET_LEFT_TICKET_EXT_PAYLOAD_FAIL:
				Common.showDialog(getContext(), "提示", "信息查询失败,请重试", "确定", null, true, null);
			}
		};
	};
	
	/**
	 * Lazily created as now; it stays now when the rq extra is missing or does not parse.
	 */
	public Calendar getCalToday() {
		if(calToday == null){
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	public void setCalToday(Calendar calToday) {
		this.calToday = calToday;
	}

	String mUserId,mPassword;
	boolean offerJPFinded;

	/**判断指定时间可否购买学生票，6月1号到9月30，12月1号到下年的3月31号*/
	public boolean canQueryStudentTicket(long rq){
		int yyyyMMdd = Integer.parseInt(Common.getCurrentDateTime(rq, "MMdd"));
		
		return 	yyyyMMdd>=(601) && yyyyMMdd<=930
				|| yyyyMMdd>=1201
				|| yyyyMMdd <= 331;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets);
		iniViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers this screen's callbacks again on every resume, because the network object is
		// shared through the app and execute reports to whichever handler was set last.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void iniViews(){
		tvDate = ((TextView)findViewById(R.id.tv_date));
		lvResults = ((ListView)findViewById(R.id.listview_12306_left_tickets));
		//显示错误信息的,默认隐藏
		tvTip = ((TextView)findViewById(R.id.tv_tip));
		tvTip.setVisibility(View.GONE);

		// ypInfo must be set before bindData below reads its prices and counts.
		setYpInfo(getApp().getYpInfo());
		
		setFz(getIntent().getStringExtra("fz"));
		setDz(getIntent().getStringExtra("dz"));
		// Must run before tvDate is filled, since the date text is read from calToday.
		setCalendarDate(getIntent().getStringExtra("rq"));
		setTicketType(getIntent().getStringExtra("ticketType"));
		setCc(getIntent().getStringExtra("cc"));
		
		findViewById(R.id.iv_refresh).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.title);
		
		tvTitle.setText(getCc());
		tvDate.setText(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日"));
		
		bindData(getYpInfo());
	}
	
	/**
	 * Adds a row only for seat classes whose left-ticket value passes hasXW, always in the fixed
	 * order below, with the price taken from the matching PJInfo field.
	 */
	private void bindData(YPInfo yp){
		PJInfo pj = yp.getPj();
		
		//余票信息
		tickets = new ArrayList<TicketPrice>();
		if(hasXW(yp.getLeftTd()))tickets.add(new TicketPrice("特等", Common.subZeroAndDot(pj.getTD()),yp.getLeftTd()));
		if(hasXW(yp.getLeftEd()))tickets.add(new TicketPrice("二等", Common.subZeroAndDot(pj.getED()),yp.getLeftEd()));
		if(hasXW(yp.getLeftYd()))tickets.add(new TicketPrice("一等", Common.subZeroAndDot(pj.getYD()),yp.getLeftYd()));
		if(hasXW(yp.getLeftYz()))tickets.add(new TicketPrice("硬座", Common.subZeroAndDot(pj.getYZ()),yp.getLeftYz()));
		if(hasXW(yp.getLeftRz()))tickets.add(new TicketPrice("软座", Common.subZeroAndDot(pj.getRZ()),yp.getLeftRz()));
		if(hasXW(yp.getLeftYw()))tickets.add(new TicketPrice("硬卧", Common.subZeroAndDot(pj.getYWs()),yp.getLeftYw()));
		if(hasXW(yp.getLeftRw()))tickets.add(new TicketPrice("软卧", Common.subZeroAndDot(pj.getRWs()),yp.getLeftRw()));
		if(hasXW(yp.getLeftGr()))tickets.add(new TicketPrice("高软", Common.subZeroAndDot(pj.getGR()),yp.getLeftGr()));
		if(hasXW(yp.getLeftSw()))tickets.add(new TicketPrice("商务", Common.subZeroAndDot(pj.getSW()),yp.getLeftSw()));
		if(hasXW(yp.getLeftWz()))tickets.add(new TicketPrice("无座", Common.subZeroAndDot(pj.getWZ()),yp.getLeftWz()));
		if(hasXW(yp.getLeftQt()))tickets.add(new TicketPrice("其他", Common.subZeroAndDot(pj.getQT()),yp.getLeftQt()));
		
		adapter = new TicketsAdapter(this, tickets, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedIndex((Integer)v.getTag());
				
				// Outside booking hours, a tap only shows a notice and sends no request.
				if(Common.is12306OpenBookTime()){
					if(getApp().is12306Login()){
						//进行预订
						handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD);
					}else{
						//登录
						handler.sendEmptyMessage(MSG_12306_LOGIN_PRE);
					}
				}else{
					handler.sendMessage(Common.nMessage(
							MSG_DisplayMessage,
							"msg",
							Common.getAppStringById(
											ActivityBookPre.this.getContext(),
											R.string.caution_decline_login)));
				}
			}
		});
		lvResults.setAdapter(adapter);
	}

	/**显示票是否买卖*/
	private boolean hasXW(String code){
		// False for null, empty or "--"; any other value, such as a count, counts as on sale.
		return !"--".equals(code) && !TextUtils.isEmpty(code);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login screen is ignored, and the user stays on this screen.
		if(resultCode == RESULT_OK){
			if(requestCode == RCODE_12306_LOGIN){
				String tmpUserId = data.getStringExtra("userid");
				String tmpPwd = data.getStringExtra("pwd");
				// Both values must be non-empty before a login request is sent; otherwise a prompt
				// is shown.
				if(!TextUtils.isEmpty(tmpUserId)&&!TextUtils.isEmpty(tmpPwd)){
					handler.sendMessage(Common.nMessage(MSG_12306_LOGIN, 
							new String[]{"userid","pwd"}, new String[]{tmpUserId,tmpPwd}));
				}else{
					handler.sendMessage(Common.nMessage(
							MSG_DisplayMessage, "msg", "请正确填写账号和密码"));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}
	
	//辅助处理
	/**根据情况,组装座位信息*/
	public String formatSeatName(String text, boolean type){
		if("二等".equals(text)){
			text = "二等座";
		}else if("一等".equals(text)){
			text = "一等座";
		}else if("商务".equals(text)){
			text = "商务座";
		}else if("软卧".equals(text) && type){
			text = "动卧";
		}
		return text;
	}
	/**判断是否是车次是D,G,C*/
	public boolean isDC(String cc){
		// Decided by the first character only: "G101" gives true and "K21" gives false.
		char c = cc.charAt(0);
		return c=='D' || c=='G' || c=='C';
	}
	
	/**
	 * Returns the name of the first passenger marked as self, or "" when there is none or the list
	 * is empty.
	 */
	public String getMySelfName(ArrayList<Passenger> ph){
		String name = "";
		for(int i=0;i<ph.size();i++){
			Passenger p = ph.get(i);
			if(p.isSelf()){
				name = p.getName();
				break;
			}
		}
		return name;
	}
	
	//服务器访问方法
	public void login(final String uid, final String pwd){
		// If URL encoding throws, the raw value is used. The tag is set before execute so that
		// onFinish can route the reply.
		new Thread(){
			public void run() {
				String encUid = uid;
				String encPwd = pwd;
				try{
					encUid = URLEncoder.encode(uid,"utf-8");
					encPwd = URLEncoder.encode(pwd,"utf-8");
				}catch(Exception ex){}
				String url = String.format(Keys.URL_SERVER +"/12306/login?username=%s&passwd=%s", encUid,encPwd);
				getActionTag().setTag(ActionTag.Tag.LOGIN);
				getApp().getH12306().execute(url);
			};
		}.start();
	}
	
	public void getContacts(){
		new Thread(){
			public void run() {
				String url = Keys.URL_SERVER +"/12306/passenger";
				getActionTag().setTag(ActionTag.Tag.CONTACTS);
				getApp().getH12306().execute(url);
			};
		}.start();
	}
	
	public void lockTicket(final String ticketPayload,final String seatType){
		new Thread(){
			public void run() {
				String payload = ticketPayload;
				try{
					payload = URLEncoder.encode(ticketPayload,"utf-8");
				}catch(Exception ex){}
				// The seat type string goes into the URL without encoding; only the payload is
				// encoded.
				String url = Keys.URL_SERVER +"/12306/orderticket?payload="+payload+"&p_t="+seatType;
				getActionTag().setTag(ActionTag.Tag.LOCK_TICKET);
				getApp().getH12306().execute(url);
			};
		}.start();
	}
	
	public void job(final boolean jobType){
		// Registers the callbacks again here, in case another screen replaced them since onResume.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		new Thread(){
			public void run() {
				String url = String.format(Keys.URL_SERVER + "/12306/common/job?auto_insurance=%d", jobType?1:0);
				getActionTag().setTag(ActionTag.Tag.USER_JOB);
				getApp().getH12306().execute(url);
			};
		}.start();
	}
	
	public void requestYuPiaoInfos(final String fz_name, final String dz_name,final String date,final String ticketType){
		new Thread(){
			public void run() {
				// Gives this worker its own Looper. Any message queued on it before the quit
				// runnable is handled, then quit makes loop return and the thread end.
				Looper.prepare();
				String fz = fz_name;
				String dz = dz_name;
				try{
					fz = URLEncoder.encode(fz_name,"utf-8");
					dz = URLEncoder.encode(dz_name,"utf-8");
				}catch(Exception ex){}
				//根据服务器接口说明编录URL地址
				String url = String.format(
							Keys.URL_SERVER+"/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s",
							fz, dz, date, "QB", "00:00--24:00", ticketType);
				getActionTag().setTag(ActionTag.Tag.LEFT_TICKET);
				getApp().getH12306().execute(url);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			};
		}.start();//发起网络请求
	}
	
	/**
	 * Exact, case-sensitive match on the train code; the first hit wins.
	 */
	private int hasThisTrain(String t_name,ArrayList<YPInfo> ypList){
		int pos=-1;
		if(ypList == null)return pos;
		for(int i=0;i<ypList.size();i++){
			if(t_name.equals(ypList.get(i).getTrain())){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	//按钮动作
	public void onBackClick(View view){
		finish();
	}
	
	int selectedIndex;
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

	/**
	 * Shared by every request thread and read by onFinish and onFailure, so it holds whichever
	 * request set it last.
	 */
	ActionTag actionTag;
	public ActionTag getActionTag() {
		if(actionTag == null){
			actionTag = new ActionTag();
		}
		return actionTag;
	}

	public void setActionTag(ActionTag actionTag) {
		this.actionTag = actionTag;
	}

	/**
	 * Uses no ActionTag and does not go through the shared network object: it posts its result
	 * directly, with null on any exception.
	 */
	public void getOfferAirTickets(final String jpFZ, final String jpDZ, 
			final String jpRQ, final int count){
		new Thread(){
			public void run() {
				QunarOfferTickets tickets = null;
				String fz = URLEncoder.encode(jpFZ);
				String dz = URLEncoder.encode(jpDZ);
				String goDate = jpRQ;
				int eCount = count;
				String output = "json";
				String url = "http://ws.vallalia.com/all_lp.jcp?from="+fz+"&to="+dz+"&goDate="+goDate+"&count="+eCount+"&output="+output;
				try{
					String result = Common.httpGET(ActivityBookPre.this, url);
					tickets = new QunarOfferTickets(new JSONObject(result));
				}catch(Exception ex){}
				handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS_OK,tickets));
			};
		}.start();
	}

	public void setCalendarDate(String rq){
		try {
			// On a parse failure, calToday keeps its previous value.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(rq);
			getCalToday().setTime(date);
		} catch (Exception e) {
		}
	}
	
	/**异步网络处理*/
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
		
		@Override
		public void onSuccess(HttpResponse response) {
		}
		
		@Override
		public void onStart() {
			/* 12306专用 */
			handler.sendEmptyMessage(MSG_Open_Progress);
		}
		
		@Override
		public void onResume() {
			/* 12306专用 */
			handler.sendEmptyMessage(MSG_Open_Progress);
		}
		
		@Override
		public void onPause() {
			/* 12306专用 */
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
		
		@Override
		public void onFinish(ActionMsg msg) {
			// A reply that is not DONE sends no _OK message, so the chain stops there; the
			// progress dialog still closes.
			if(msg.getState() == ActionMsg.ActionState.DONE){
				switch (getActionTag().getTag()) {
				case LOGIN:
					handler.sendMessage(Common.nMessage(MSG_12306_LOGIN_OK,msg));
					break;
				case CONTACTS:
					handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK,msg));
					break;
				case LEFT_TICKET:
					handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_EXT_PAYLOAD_OK,msg));
					break;
				case LOCK_TICKET:
					handler.sendMessage(Common.nMessage(MSG_12306_LOCK_TICKET_OK,msg));
					break;
				case USER_JOB:
					handler.sendMessage(Common.nMessage(MSG_12306_JOB_OK,msg));
					break;
				default:
					break;
				}
			}
			/* 12306专用 */
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
		
		@Override
		public void onFailure(Exception exception) {
			/* 12306专用 */
			handler.sendEmptyMessage(MSG_Close_Progress);
			String mFailureInformation;
			// A UException's localized message is shown as is; other exceptions show their message
			// followed by their class name.
			if(exception instanceof UException){
				mFailureInformation = exception.getLocalizedMessage();
			}else{
				mFailureInformation = exception.getMessage()+ "\n" + exception.getClass().toString(); 
			}
			// A failed job request still continues the chain to the left-ticket query; any other
			// failure shows a dialog with HTML tags stripped.
			if( getActionTag().getTag() != ActionTag.Tag.USER_JOB){
				final String s =mFailureInformation;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Common.showDialog(getContext(),null, Html.fromHtml(s).toString(), null, null, null);
					}
				});
			}else{
				handler.sendEmptyMessage(MSG_12306_JOB_OK);
			}
		}
		
		@Override
		public void onCancel() {
			/* 12306专用 */
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};
}
