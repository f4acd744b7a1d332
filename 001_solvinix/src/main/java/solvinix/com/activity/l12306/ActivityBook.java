/*
 * Drives the booking screen for one chosen train. It reads the train, seat list and passenger list
 * held by the app object, shows route, duration and a price summary, and lets the user pick
 * passengers and a seat type for each one. All UI work goes through one Handler keyed by message
 * codes, so network callbacks arriving from other threads reach the views on the looper thread.
 * Booking runs in order: book button, background request tagged BOOK_TICKET, network completion
 * callback, a five-second queue notice, then the pay-order screen. A successful pay result
 * finishes this screen with RESULT_OK.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.TicketPassengerAdapter;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.pojo.TicketPassenger;
import solvinix.com.pojo.TicketPrice;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.SeatInfo;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

public class ActivityBook extends BaseActivity implements View.OnClickListener{
	/** 
	 * 车票信息
	 */
	YPInfo ypInfo;
	/**
	 * 从乘客选择界面传过来的被选中乘客的下标
	 */
	ArrayList<Integer> selectedIndexs;
	/**
	 * 被勾选的乘客列表(需要购票的人的集合)
	 */
	ArrayList<TicketPassenger> ticketPassengers;
	/**
	 * 车上存在的可购票的座位信息
	 */
	ArrayList<SeatInfo> seatList;

	/**
	 * 默认座位名
	 */
	String defaultSeatName;
	
	final int RCODE_DATEPICKER              = 0x0901;
	final int RCODE_12306_LOGIN             = 0x0702;
	final int RCODE_SELECT_PASSENGER	    = 0x0703;
	final int RCODE_PAY_ORDER			    = 0x0704;
	
	final int MSG_Open_Progress				= 0x1001;
	final int MSG_Close_Progress			= 0x1002;
	final int MSG_DisplayMessage			= 0x1003;
	final int MSG_UPDATE_PASSENGER_LIST		= 0x1004;
	
	/**
	 * These three codes form the booking chain, each one sent by the step before it: submit the
	 * booking, booking finished, open the payment screen.
	 */
	final int MSG_12306_BOOK_TICKET 	   	= 0x0610; //提交订票
	final int MSG_12306_BOOK_TICKET_OK 	   	= 0x0611; //预定完成
	final int MSG_START_PAYORDER_ACTIVITY  	= 0x0612; //启动支付界面
	
	final int MSG_PLAY_SOUND  				= 0x0613; //播放震动提示音
	
	/**
	 * Created on the first MSG_Open_Progress and then reused for every later show and cancel.
	 */
	Dialog dlgWaitting = null;
	
	/**
	 * 带入已选乘客时播放振动提示音
	 */
	SoundPool soundPool;
	/**
	 * Holds the id returned by load. It is set, and the pool exists, only when passengers arrived
	 * preselected, which is also the only case in which MSG_PLAY_SOUND is sent.
	 */
	int soundId;
	
	TextView tvDate,tvTrain,tvFz,tvDz,tvLs,tvTicketPrice;
	ListView lvResults = null;
	TitleBarView titleBarView;
	ImageView ivFz,ivDz;
	TicketPassengerAdapter adapter;
	/**
	 * Records which request was started, so onFinish, which may run on another thread, knows what
	 * finished. It must be set before the request is executed.
	 */
	ActionTag aTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		iniViews();
	}
	private void iniViews(){
		// Seat prices are written into the seat list here, before any adapter or selector dialog
		// reads them.
		setYpInfo(getApp().getYpInfo());
		setSeatList(getApp().getH12306Seat());
		PJInfo pjInfo=getYpInfo().getPj();
		updateSeatListPrices(getSeatList(),pjInfo);
		setDefaultSeatName(getIntent().getStringExtra("defaultSeatName"));
		setSelectedIndexs(getIntent().getIntegerArrayListExtra("selectedPassengers"));
		// With preselected passengers the sound plays 500 ms after loading starts. SoundPool.load
		// is asynchronous, so playing at once may find the sound not yet loaded.
		if(getSelectedIndexs()!=null){
			soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
			soundId=soundPool.load(getContext(), R.raw.vibration, 0);
			handler.sendEmptyMessageDelayed(MSG_PLAY_SOUND, 500);
		}
		
		titleBarView=(TitleBarView)findViewById(R.id.tb_view);
		lvResults=(ListView)findViewById(R.id.listview_passenger);
		tvDate=(TextView)findViewById(R.id.tv_date);tvTrain=(TextView)findViewById(R.id.tv_train);
		tvFz=(TextView)findViewById(R.id.textview_fz); tvDz=(TextView)findViewById(R.id.textview_dz);
		tvLs=(TextView)findViewById(R.id.textview_ls); tvTicketPrice=(TextView)findViewById(R.id.tv_ticket_price);
		ivFz=(ImageView)findViewById(R.id.imageview_fz_org);ivDz=(ImageView)findViewById(R.id.imageview_dz_org);
		aTag=new ActionTag();
		// Registering here routes every later callback of the shared request object to this
		// screen's handler.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		bindData(getYpInfo());
	}
	private void bindData(YPInfo ypInfo){
		tvDate.setText(getIntent().getStringExtra("rq"));
		tvTrain.setText(ypInfo.getTrain());
		tvFz.setText(ypInfo.getFz()+" "+ypInfo.getFs());
		tvDz.setText(ypInfo.getDz()+" "+ypInfo.getDs());
		// A duration such as "05:30" becomes "05时30分".
		tvLs.setText(ypInfo.getLs().replace(":", "时")+"分");
		ivFz.setImageResource(ypInfo.isOrgStart()? R.drawable.railway_begin : R.drawable.railway_begin );
		ivDz.setImageResource(ypInfo.isOrgStart()? R.drawable.railway_end   : R.drawable.railway_end );
		tvTicketPrice.setText(getExistPrice(ypInfo));
		
		// Passenger rows are built through the handler rather than directly, so they are filled
		// after this method returns.
		if(getSelectedIndexs()!=null){
			handler.sendEmptyMessage(MSG_UPDATE_PASSENGER_LIST);
		}
	}
	/**
	 * Pairs each of eleven seat kinds with its fare and remaining count and drops kinds whose
	 * count is empty or a dash. It then joins the rest as name, yuan sign and fare, separated by
	 * spaces and trimmed, e.g. "二等¥fare 一等¥fare" when only the first two kinds remain.
	 */
	private String getExistPrice(YPInfo ypInfo){
		PJInfo pjInfo=ypInfo.getPj();
		ArrayList<TicketPrice> list=new ArrayList<TicketPrice>();
		list.add(new TicketPrice("二等" ,pjInfo.getED(),ypInfo.getLeftEd()));
		list.add(new TicketPrice("一等" ,pjInfo.getYD(),ypInfo.getLeftYd()));
		list.add(new TicketPrice("特等" ,pjInfo.getTD(),ypInfo.getLeftTd()));
		list.add(new TicketPrice("硬座" ,pjInfo.getYZ(),ypInfo.getLeftYz()));
		list.add(new TicketPrice("软座" ,pjInfo.getRZ(),ypInfo.getLeftRz()));
		list.add(new TicketPrice("硬卧" ,pjInfo.getYWs(),ypInfo.getLeftYw()));
		list.add(new TicketPrice("软卧" ,pjInfo.getRWs(),ypInfo.getLeftRw()));
		list.add(new TicketPrice("高软" ,pjInfo.getGR(),ypInfo.getLeftGr()));
		list.add(new TicketPrice("商务" ,pjInfo.getSW(),ypInfo.getLeftSw()));
		list.add(new TicketPrice("无座" ,pjInfo.getWZ(),ypInfo.getLeftWz()));
		list.add(new TicketPrice("其他" ,pjInfo.getQT(),ypInfo.getLeftQt()));
		//剔除没有余票信息的座位
		for(Iterator<TicketPrice> iterator = list.iterator();iterator.hasNext();){
			TicketPrice ticketPrice = iterator.next();
			if(!hasXW(ticketPrice.getLeftCount()))
				iterator.remove();
		}
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<list.size();i++){
			TicketPrice ticketprice=list.get(i);
			builder.append(ticketprice.getSeatName()+
					"¥"+Common.subZeroAndDot(ticketprice.getPrice())+" ");
		}
		return builder.toString().trim();
	}
	/**
	 * A remaining count counts as present only when it is non-empty and not the dash placeholder.
	 */
	private boolean hasXW(String text){
		return !"—".equals(text)&&!TextUtils.isEmpty(text);
	}
	
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * Every case below therefore runs there, whichever thread sent the message.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress: {
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityBook.this,
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}

				// Without a "msg" string the text view is hidden, so the dialog shows only the
				// spinner layout.
				String text = msg.getData().getString("msg");
				if (text == null || TextUtils.isEmpty(text)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(text);
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.VISIBLE);
				}
				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;
			}
			case MSG_Close_Progress: {
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			}
			case MSG_DisplayMessage: {
				String txt = msg.getData().getString("msg");
				SDToast.makeText(ActivityBook.this, txt,Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_UPDATE_PASSENGER_LIST: {
				// Rebuilding from the flags gives every passenger the default seat again,
				// discarding any seat chosen earlier in the list.
				setTicketPassengers(getSelectedPassenger(getApp().getH12306Passenger(),getSelectedIndexs(),getDefaultSeatIndexByName(getDefaultSeatName())));
				adapter = new TicketPassengerAdapter(getContext(), getSeatList(),getTicketPassengers(), mOnClickListener);
				lvResults.setAdapter(adapter);
				// The divider shows only when at least one passenger is listed.
				findViewById(R.id.v_split).setVisibility(getTicketPassengers().size()>0? View.VISIBLE : View.GONE);
				break;
			}
			
			case MSG_12306_BOOK_TICKET: {
				// Both lists are built from ticketPassengers in the same order, so entry i of each
				// belongs to the same passenger.
				ArrayList<Passenger> passengers=getPassengerByTicketPassenger(getTicketPassengers());
				bookTicket(passengers,getSeatIdByTicketPassenger(getTicketPassengers()));
				break;
			}
			case MSG_12306_BOOK_TICKET_OK: {
				MobclickAgent.onEvent(getContext(), "ticket_booked");
				MobclickAgent.onEvent(getContext(), "ticket_booked", "1");
				// The waiting dialog reads "queuing" for five seconds, then closes and the pay
				// screen opens. This path sends the pay message with no data, so baoxian is false.
				handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg","正在排队..."));
				handler.postDelayed(new Runnable(){
					public void run(){
						handler.sendEmptyMessage(MSG_Close_Progress);
						handler.sendEmptyMessage(MSG_START_PAYORDER_ACTIVITY);
					}
				}, 5000);
				break;
			}
			case MSG_START_PAYORDER_ACTIVITY: {
				// Defaults to false unless the message carries a boolean, as
				// mPayBeforeClickListener sends.
				boolean baoxian=msg.getData().getBoolean("baoxian",false);
				
				Bundle bundle=Common.nBundle(new String[]{"dz","baoxian"}, new Object[]{getYpInfo().getDz(),baoxian});
				Common.startActivityForResult(getContext(),ActivityPayOrder.class,bundle, RCODE_PAY_ORDER);
				break;
			}
			case MSG_PLAY_SOUND:{
				soundPool.play(soundId, 1f, 1f, 0, 1, 1f);
				break;
			}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; cancelling either child screen leaves this one
		// unchanged.
		if(resultCode==RESULT_OK){
			if(requestCode==RCODE_SELECT_PASSENGER){
				setSelectedIndexs(data.getIntegerArrayListExtra("selectedPassengers"));
				handler.sendEmptyMessage(MSG_UPDATE_PASSENGER_LIST);
			}
			else if(requestCode==RCODE_PAY_ORDER){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textview_book_ticket:
			// If no passenger is listed, or the list has not been built yet, a dialog asks for at
			// least one instead of booking.
			if (getTicketPassengers()!=null&&getTicketPassengers().size()>0)
				handler.sendEmptyMessage(MSG_12306_BOOK_TICKET);
			else 
				Common.showDialog(getContext(),"请至少选择一名购票人", null, null, handler);
			break;
		case R.id.tv_edit_passenger: {
			Bundle bundle = new Bundle();
			// The current flags go to the selector so it can show the present choice; it returns a
			// new flags list.
			bundle.putIntegerArrayList("selectedPassengers",getSelectedIndexs());
			Common.startActivityForResult(ActivityBook.this,ActivityPassengerSelector.class, bundle,RCODE_SELECT_PASSENGER);
			break;
		}
		}
	}
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Each row button carries its row position as its tag. The chosen list position is
			// stored as the passenger's ticket index, which indexes seatList because the choices
			// come from getSeatDiscri over that same list.
			final int index=(Integer)view.getTag();
			TicketPassenger item=getTicketPassengers().get(index);
	        Common.showListSelector(getContext(), getSeatDiscri(getSeatList()),
	        		item.getTicketIndex(), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					getTicketPassengers().get(index).setTicketIndex(position);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
	/**
	 * Callbacks may run off the looper thread, so each one only posts to handler.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
		@Override
		public void onStart() {
			handler.sendEmptyMessage(MSG_Open_Progress);
		}

		@Override
		public void onFinish(ActionMsg msg) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			// Only a DONE state under the BOOK_TICKET tag moves on; any other outcome just closes
			// the dialog.
			if (msg.getState() == ActionMsg.ActionState.DONE) {
				switch (aTag.getTag()) {
				case BOOK_TICKET:
					handler.sendMessage(Common.nMessage(MSG_12306_BOOK_TICKET_OK, msg));
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			// UException messages are shown as they are; other exceptions show their message
			// followed by the class name.
			final String mFailureInformation = (ex instanceof UException ? ex .getLocalizedMessage() : ex.getMessage()+ "\n" + ex.getClass().toString());
			handler.post(new Runnable() {
				public void run() {
					Common.showDialog(getContext(), null,  mFailureInformation, null, null, null);
				}
			});
		}

		@Override
		public void onSuccess(HttpResponse httpResponse) {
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
			handler.sendEmptyMessage(MSG_Close_Progress);// 中断
		}
	};
	
	/**
	 * 按座位名查找座位下标，找不到时返回0
	 */
	private int getDefaultSeatIndexByName(String defaultSeatName){
		// The first matching name wins, and no match gives 0, the first seat. defaultSeatName must
		// not be null, because equals is called on it.
		int result=0;
		for(int i=0;i<getSeatList().size();i++){
			if(defaultSeatName.equals(getSeatList().get(i).getSeatName())) {
				result=i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取有效座位下标
	 */
	private int getDefaultSeatIndexByDefaultIndex(int default_index){
		// An index past the end of seatList falls back to 0.
		return default_index < getSeatList().size() ? default_index : 0;
	}
	/**
	 * 可坐的类型提示
	 */
	private ArrayList<String> getSeatDiscri(ArrayList<SeatInfo> seatList){
		ArrayList<String> result=new ArrayList<String>();
		for(int i=0;i<seatList.size();i++){
			SeatInfo seatInfo=seatList.get(i);
			// Each entry reads name, full-width space, yuan sign, price and the yuan character.
			// Positions match seatList, which the row seat selector relies on.
			result.add(seatInfo.getSeatName()+"　¥"+seatInfo.getPrice()+"元");
		}
		return result;
	}
	private void updateSeatListPrices(ArrayList<SeatInfo> seatList,PJInfo pjInfo){
		for(int i=0;i<seatList.size();i++){
			seatList.get(i).setPrice(getSeatPrice(seatList.get(i).getSeatName(),pjInfo));
		}
	}
	private String getSeatPrice(String seatName,PJInfo pjInfo){
		// Names of three or more characters drop the seat character, so "二等座" becomes "二等", while
		// a two-character name like "硬座" stays whole. "无座" takes the lowest fare, and an unknown
		// name yields the dash.
		seatName=seatName.length()>=3?seatName.replace("座", ""):seatName;
		if( "商务".equals(seatName) ) return pjInfo.getSW();
		if( "特等".equals(seatName) ) return pjInfo.getTD();
		if( "一等".equals(seatName) ) return pjInfo.getYD();
		if( "二等".equals(seatName) ) return pjInfo.getED();
		if( "高软".equals(seatName) ) return pjInfo.getGR();
		if( "软卧".equals(seatName) ) return pjInfo.getRWs();
		if( "硬卧".equals(seatName) ) return pjInfo.getYWs();
		if( "软座".equals(seatName) ) return pjInfo.getRZ();
		if( "硬座".equals(seatName) ) return pjInfo.getYZ();
		if( "无座".equals(seatName) ) return pjInfo.getLowestPrice();
		return "—";
	}
	/**
	 * 提交实体车票的预定
	 */
	public void bookTicket(final ArrayList<Passenger> passengers,final ArrayList<String> seatTypeIds) {
		// The request is sent off the looper thread; progress and results come back through
		// mINetWorkHandler.
		new Thread(){// 必须后台工作
			public void run() {
				JSONArray mJsonArray = new JSONArray();
				for (int i = 0; i < passengers.size(); i++) {
					try {
						JSONObject itemObject = new JSONObject();
						// Each item pairs seat code i with passenger i, and an item whose build
						// throws is left out.
						itemObject.put("local", "Y");
						itemObject.put("seat", seatTypeIds.get(i));
						itemObject.put("passenger", passengers.get(i).getJsonObject());
						mJsonArray.put(i, itemObject);
					} catch (Exception e) {
					}
				}
				String url = Keys.URL_SERVER + "/12306/submitdorder";
				// The tag is set before execute so the finish callback sees BOOK_TICKET.
				aTag.setTag(ActionTag.Tag.BOOK_TICKET);
				getApp().getH12306().execute(url, new String[] { "passengers" },new String[] { mJsonArray.toString() });
			};
		}.start();
	}

	public void onBackClick(View v) {
		finish();
	}
	/**
	 * 是否能进入学生票
	 */
	public boolean canQueryStudentTicket(long time) {
		// Month and day are read as a number: 15 June gives "0615" and then 615. The result is
		// true from 601 to 930 and from December through March.
		String ft = DateUtils.getCurrentDateTime(time, "MMdd");
		int val = Integer.parseInt(ft);
		return (val >= 601 && val <= 930) || val >= 1201 || val <= 331;
	}
	private ArrayList<TicketPassenger> getSelectedPassenger(ArrayList<Passenger> passengers,ArrayList<Integer> selectedIndexs,int default_index ){
		ArrayList<TicketPassenger> selPassengers=new ArrayList<TicketPassenger>();
		for(int i=0;i<selectedIndexs.size();i++){
			// selectedIndexs holds one flag per position in passengers. A value of 1 at i picks
			// passengers.get(i), so both lists must share the same order.
			if(selectedIndexs.get(i)==1){
				selPassengers.add(new TicketPassenger(passengers.get(i),default_index));
			}
		}
		return selPassengers;
	}
	private ArrayList<Passenger> getPassengerByTicketPassenger(ArrayList<TicketPassenger> ticketPassengers){
		ArrayList<Passenger> passengers=new ArrayList<Passenger>();
		for(int i=0;i<ticketPassengers.size();i++){
			passengers.add(ticketPassengers.get(i).getPassenger());
		}
		return passengers;
	}
	/**
	 * 从seat_types.json获取购票乘客的座位编码
	 */
	private ArrayList<String> getSeatIdByTicketPassenger(ArrayList<TicketPassenger> ticketPassengers){
		ArrayList<String> seatIds=new ArrayList<String>();
		try{
			// The asset maps seat names to codes, and a name missing from it gives null. If the
			// file cannot be read or parsed, the list ends up shorter than the passenger count.
			JSONObject object=new JSONObject(Common.getAssetFile(this, "seat_types.json"));
			for(int i=0;i<ticketPassengers.size();i++){
				TicketPassenger ticketPassenger=ticketPassengers.get(i);
				SeatInfo seatInfo=getSeatList().get(ticketPassenger.getTicketIndex());
				seatIds.add(object.optString(seatInfo.getSeatName(), null));//座位编码
			}
		}catch(Exception ex){
		}
		return seatIds;
	}
	@Override
	public SVRSettings getSVRSettings() {
		return getApp().getSVRSettings();
	}
	public YPInfo getYpInfo() {
		return ypInfo;
	}
	public void setYpInfo(YPInfo ypInfo) {
		this.ypInfo = ypInfo;
	}
	public ArrayList<Integer> getSelectedIndexs() {
		return selectedIndexs;
	}
	public void setSelectedIndexs(ArrayList<Integer> selectedIndexs) {
		this.selectedIndexs = selectedIndexs;
	}
	public ArrayList<TicketPassenger> getTicketPassengers() {
		return ticketPassengers;
	}
	public void setTicketPassengers(ArrayList<TicketPassenger> ticketPassengers) {
		this.ticketPassengers = ticketPassengers;
	}
	public ArrayList<SeatInfo> getSeatList() {
		return seatList;
	}
	public void setSeatList(ArrayList<SeatInfo> seatList) {
		this.seatList = seatList;
	}
	public String getDefaultSeatName() {
		return defaultSeatName;
	}
	public void setDefaultSeatName(String defaultSeatName) {
		this.defaultSeatName = defaultSeatName;
	}
	
	private DialogInterface.OnClickListener mPayBeforeClickListener=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button means insurance is chosen; any other button sends false.
			boolean use_baoxian=(which==DialogInterface.BUTTON_POSITIVE);
			handler.sendMessage(Common.nMessage(MSG_START_PAYORDER_ACTIVITY,"baoxian",use_baoxian));
			dialog.dismiss();
		}
		
	};
}
