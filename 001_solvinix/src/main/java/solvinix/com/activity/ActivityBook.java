/*
 * Shows a train ticket's details and the passengers picked for it, lets the user change each
 * passenger's seat class, then submits a booking and opens the payment screen. iniViews reads the
 * ticket, seat list and passenger flags from the app object and the launching intent, fills the
 * header through bindData and registers mINetWorkHandler as the network callback. All screen
 * changes go through message codes on one handler, so the booking thread and network callbacks
 * never touch views themselves. A finished BOOK_TICKET request leads to a five second queue dialog
 * and then ActivityPayOrder, whose OK result closes this screen with OK as well.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ActivityBook extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on
	 * RCODE_SELECT_PASSENGER and RCODE_PAY_ORDER.
	 */
	final int RCODE_DATEPICKER = 2305;
	final int RCODE_12306_LOGIN = 1794;
	final int RCODE_SELECT_PASSENGER = 1795;
	final int RCODE_PAY_ORDER = 1796;
	
	/**
	 * Message codes dispatched by the handler's switch on msg.what, so each must differ from the
	 * others.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_UPDATE_PASSENGER_LIST = 0x1004;
	final int MSG_12306_BOOK_TICKET = 0x0610;
	final int MSG_12306_BOOK_TICKET_OK = 0x0611;
	final int MSG_START_PAYORDER_ACTIVITY = 0x0612;
	final int MSG_PLAY_SOUND = 0x0613;
	/**
	 * Built on the first open-progress message and reused for every later one.
	 */
	Dialog dlgWaitting = null;
	
	/**
	 * Seat name from the intent; every newly listed passenger starts on the seat with this name.
	 */
	String defaultSeatName;

	YPInfo ypInfo;
	TicketPassengerAdapter adapter;
	SoundPool soundPool;
	int soundId;

	TitleBarView titleBarView;
	ListView lvResults = null;

	TextView tvDate, tvTrain, tvFz, tvDz, tvLs, tvTicketPrice;
	ImageView ivFz, ivDz;

	/**
	 * One flag per passenger in the app's passenger list, by position; a value of 1 means
	 * selected.
	 */
	ArrayList<Integer> selectedIndexs;
	ArrayList<TicketPassenger> ticketPassengers;
	ArrayList<SeatInfo> seatList;
	
	/**
	 * Records which request is in flight so onFinish knows how to react when it completes.
	 */
	ActionTag aTag;

	/**
	 * Built while the activity is constructed, so its messages run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress: {
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityBook.this, R.style.dialog_transfer_dim);

					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String strMessage = msg.getData().getString("msg");
				// The text is optional; without one the message view is hidden and only the
				// spinner shows.
				if (strMessage == null || TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				}
				// onStart and onResume can both ask to open, so showing is skipped when the dialog
				// is already up.
				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			}
			case MSG_Close_Progress: {
				// A close that comes before any open does nothing.
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			}
			case MSG_DisplayMessage: {
				String toastStr = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivityBook.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			case MSG_UPDATE_PASSENGER_LIST: {
				// Rebuilds the passenger rows from the current flags, each starting on the default
				// seat's index, or 0 when no seat has that name.
				setTicketPassengers(getSelectedPassenger(getApp().getH12306Passenger(), getSelectedIndexs(),
						getDefaultSeatIndexByName(getDefaultSeatName())));
				// A fresh adapter over the same lists; seat changes made through mOnClickListener
				// write into ticketPassengers.
				adapter = new TicketPassengerAdapter(getContext(), getSeatList(), getTicketPassengers(),
						mOnClickListener);
				lvResults.setAdapter(adapter);
				// The divider is shown only while at least one passenger is listed.
				findViewById(R.id.v_split).setVisibility(getTicketPassengers().size() > 0 ? View.VISIBLE : View.GONE);
				break;
			}

			case MSG_12306_BOOK_TICKET_OK: {	
				MobclickAgent.onEvent(ActivityBook.this.getContext(), "ticket_booked");
				MobclickAgent.onEvent(ActivityBook.this.getContext(), "ticket_booked", "1");
				
				handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在排队..."));
				// After a fixed 5000 ms the dialog closes and the payment screen opens; nothing is
				// checked in between.
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_Close_Progress);		
						// Sent empty, so the payment case reads baoxian as its default false.
						handler.sendEmptyMessage(MSG_START_PAYORDER_ACTIVITY);
						
					}
				}, 5000);				
				
				break;
			}
			case MSG_12306_BOOK_TICKET: {
				ArrayList<Passenger> passengers;
				// Both lists follow ticketPassengers' order, so passenger i pairs with seat id i.
				passengers = getPassengerByTicketPassenger(getTicketPassengers());
				bookTicket(passengers, getSeatIdByTicketPassenger(getTicketPassengers()));
				break;
			}
			case MSG_PLAY_SOUND:{
				// Plays the sound loaded in iniViews at full left and right volume, loop value 1,
				// normal rate.
				soundPool.play(soundId, 1f, 1f, 0, 1, 1);  
				break;
			}
			case MSG_START_PAYORDER_ACTIVITY:{
				// Bundle carries the arrival station and whether the positive dialog button was
				// chosen.
				boolean baoxian = msg.getData().getBoolean("baoxian", false);
				Bundle bundle = Common.nBundle(new String[] { "dz", "baoxian" },
						new Object[] { getYpInfo().getDz(), baoxian });
				Common.startActivityForResult(getContext(), ActivityPayOrder.class, bundle, RCODE_PAY_ORDER);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);

		iniViews();
	}

	private void iniViews() {		
		// Relies on the app object already holding the ticket and the seat list; nothing here
		// fetches them.
		setYpInfo(getApp().getYpInfo());	
		setSeatList(getApp().getH12306Seat());		
		// Prices are filled in before any passenger list is built, so the seat selector labels
		// show them.
		updateSeatListPrices(getSeatList(), getYpInfo().getPj());//更新seatlist中的车厢等级的price
		setDefaultSeatName(getIntent().getStringExtra("defaultSeatName"));
		setSelectedIndexs(getIntent().getIntegerArrayListExtra("selectedPassengers"));
		// The sound and the passenger list are set up only when the intent carried passenger
		// flags.
		if(getSelectedIndexs() != null){
			soundPool= new SoundPool(2,1,5);  
			soundId = soundPool.load(getContext(),R.raw.vibration,0);
			handler.sendEmptyMessageDelayed(MSG_PLAY_SOUND, 500);
		}		

		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		lvResults = (ListView) findViewById(R.id.listview_passenger);

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTrain = (TextView) findViewById(R.id.tv_train);
		tvFz = (TextView) findViewById(R.id.textview_fz);
		tvDz = (TextView) findViewById(R.id.textview_dz);
		tvLs = (TextView) findViewById(R.id.textview_ls);

		tvTicketPrice = (TextView) findViewById(R.id.tv_ticket_price);
		ivFz = (ImageView) findViewById(R.id.imageview_fz_org);
		ivDz = (ImageView) findViewById(R.id.imageview_dz_org);
		aTag = new ActionTag();
		
		// The shared H12306 object now reports to this screen, so the callbacks below receive
		// results of requests started here.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		bindData(getYpInfo());
	}


	private void bindData(YPInfo ypInfo) {
		tvDate.setText(getIntent().getStringExtra("rq"));

		tvTrain.setText(ypInfo.getTrain());
		tvFz.setText(ypInfo.getFz() + " " + ypInfo.getFs());
		tvDz.setText(ypInfo.getDz() + " " + ypInfo.getDs());
		// Turns a duration such as "05:30" into "05时30分".
		tvLs.setText(ypInfo.getLs().replace(":", "时") + "分");

		ivFz.setImageResource(ypInfo.isOrgStart() ? R.drawable.railway_begin : R.drawable.railway_begin);
		ivDz.setImageResource(ypInfo.isOrgStart() ? R.drawable.railway_end : R.drawable.railway_end);

		tvTicketPrice.setText(getExistPrice(ypInfo));
		if(getSelectedIndexs() != null){
			handler.sendEmptyMessage(MSG_UPDATE_PASSENGER_LIST);
		}
	}

	/**
	 * Lists eleven seat classes with price and remaining count, drops those hasXW rejects, and
	 * joins the rest as name, "¥", price with spaces; with only 二等 and 一等 available the text reads
	 * "二等¥<price> 一等¥<price>".
	 */
	private String getExistPrice(YPInfo ypInfo) {
		PJInfo pj = ypInfo.getPj();
		ArrayList<TicketPrice> tickets = new ArrayList<TicketPrice>();
		tickets.add(new TicketPrice("二等", pj.getED(), ypInfo.getLeftEd()));
		tickets.add(new TicketPrice("一等", pj.getYD(), ypInfo.getLeftYd()));
		tickets.add(new TicketPrice("特等", pj.getTD(), ypInfo.getLeftTd()));
		tickets.add(new TicketPrice("硬座", pj.getYZ(), ypInfo.getLeftYz()));
		tickets.add(new TicketPrice("软座", pj.getRZ(), ypInfo.getLeftRz()));
		tickets.add(new TicketPrice("硬卧", pj.getYWs(), ypInfo.getLeftYw()));
		tickets.add(new TicketPrice("软卧", pj.getRWs(), ypInfo.getLeftRw()));
		tickets.add(new TicketPrice("高软", pj.getGR(), ypInfo.getLeftGr()));
		tickets.add(new TicketPrice("商务", pj.getSW(), ypInfo.getLeftSw()));
		tickets.add(new TicketPrice("无座", pj.getWZ(), ypInfo.getLeftWz()));
		tickets.add(new TicketPrice("其他", pj.getQT(), ypInfo.getLeftQt()));

		// Removing through the iterator keeps the loop valid while the list shrinks.
		Iterator<TicketPrice> iterator = tickets.iterator();
		while (iterator.hasNext()) {
			TicketPrice ticketPrice = iterator.next();
			if (!hasXW(ticketPrice.getLeftCount())) {
				iterator.remove();
			}
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tickets.size(); i++) {
			TicketPrice t = tickets.get(i);
			sb.append(t.getSeatName() + "¥" + Common.subZeroAndDot(t.getPrice()) + " ");
		}
		// trim drops the space left after the last entry.
		return sb.toString().trim();
	}

	/**
	 * False only for an em dash, null or empty; any other count string counts as available.
	 */
	private boolean hasXW(String leftCount) {
		if ("—".equals(leftCount) || TextUtils.isEmpty(leftCount))
			return false;
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RCODE_SELECT_PASSENGER: {
				// The selector returns a new flag list, which replaces the old one before the rows
				// are rebuilt.
				setSelectedIndexs(data.getIntegerArrayListExtra("selectedPassengers"));
				handler.sendEmptyMessage(MSG_UPDATE_PASSENGER_LIST);
				break;
			}
			case RCODE_PAY_ORDER: {
				// Payment finished, so OK is passed back to whatever started this screen.
				setResult(RESULT_OK);
				finish();
				break;
			}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
		case R.id.tv_edit_passenger: { //选择乘车人
			Bundle data = new Bundle();
			// The current flags go to the selector so it receives the present choice.
			data.putIntegerArrayList("selectedPassengers", getSelectedIndexs());
			Common.startActivityForResult(this, ActivityPassengerSelector.class, data, RCODE_SELECT_PASSENGER);
			break;
		}

		case R.id.textview_book_ticket: {
			// ticketPassengers stays null until a list has been built, so both checks are needed.
			if (getTicketPassengers() != null && getTicketPassengers().size() > 0) {
				handler.sendEmptyMessage(MSG_12306_BOOK_TICKET);
			} else {
				Common.showDialog(getContext(), "请至少选择一名购票人", null, null, handler);
			}
			break;
		}
		}
	}

	/**
	 * Returns the first seat whose name matches, or 0 when none does.
	 */
	private int getDefaultSeatIndexByName(String name){
		int result = 0;
		for(int i = 0; i < getSeatList().size() ; i++){
			if(name.equals(getSeatList().get(i).getSeatName())){
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Clamps an index past the seat list to 0; with three seats, 5 gives 0 and 2 stays 2.
	 */
	private int getDefaultSeatIndexByDefaultIndex(int defaultIndex){
		return (defaultIndex < getSeatList().size() ? defaultIndex : 0);
	}

	/**
	 * One label per seat in list order, so a position picked in the selector is also an index into
	 * seatList.
	 */
	private ArrayList<String> getSeatDiscri(ArrayList<SeatInfo> seatList){
		ArrayList<String> result = new ArrayList<String>();
		for(int i = 0; i < seatList.size(); i++){
			SeatInfo seat = seatList.get(i);
			result.add(seat.getSeatName() + "　¥" + seat.getPrice() + "元");
		}
		return result;
	}

	private void updateSeatListPrices(ArrayList<SeatInfo> seatList, PJInfo pjInfo){
		for(int i = 0;i < seatList.size();i++){
			seatList.get(i).setPrice(getSeatPrice(seatList.get(i).getSeatName(), pjInfo));
		}		
	}

	/**
	 * Names of three or more characters lose "座", so "二等座" becomes "二等", while two-character "硬座"
	 * is kept intact and still matches; unknown names give "—".
	 */
	private String getSeatPrice(String seatName,PJInfo pj){
		if (seatName.length() >= 3)
			seatName = seatName.replace("座", "");
		if ("商务".equals(seatName))
			return pj.getSW();
		else if ("特等".equals(seatName))
			return pj.getTD();
		else if ("一等".equals(seatName))
			return pj.getYD();
		else if ("二等".equals(seatName))
			return pj.getED();
		else if ("高软".equals(seatName))
			return pj.getGR();
		else if ("软卧".equals(seatName))
			return pj.getRWs();
		else if ("硬卧".equals(seatName))
			return pj.getYWs();
		else if ("软座".equals(seatName))
			return pj.getRZ();
		else if ("硬座".equals(seatName))
			return pj.getYZ();
		else if ("无座".equals(seatName))
			return pj.getLowestPrice();		
		return "—";		
	}



	/**
	 * Runs on a new thread; each JSON entry holds "local" "Y", the seat id and the passenger, and
	 * seatTypeIds must have at least one id per passenger.
	 */
	public void bookTicket(final ArrayList<Passenger> passengers, final ArrayList<String> seatTypeIds ) {
		new Thread() {
			@Override
			public void run() {	
				JSONArray jsonArray = new JSONArray();			
				for(int i = 0; i < passengers.size(); i++){		
					try {
						JSONObject json = new JSONObject();							
						json.put("local", "Y");
						json.put("seat", seatTypeIds.get(i));	
						json.put("passenger", passengers.get(i).getJsonObject());
						// Placed at index i, so an entry skipped by the catch leaves a null slot
						// when later entries succeed.
						jsonArray.put(i, json);	
					} catch (Exception e) {
						continue;
					}
				}						
				String url = Keys.URL_SERVER + "/12306/submitdorder";
				// Set before execute so onFinish sees BOOK_TICKET when the request completes.
				aTag.setTag(ActionTag.Tag.BOOK_TICKET);
				getApp().getH12306().execute(url, new String[]{"passengers"}, new String[]{jsonArray.toString()});
			}
		}.start();
	}


	public void onBackClick(View view){
		finish();
	}

	// 学生票可查询时段：6月1日至9月30日，12月1日至次年3月31日
	public boolean canQueryStudentTicket(long date){
		// Month and day as one integer, so 1 June is 601, 15 December is 1215 and 31 March is 331.
		int d = Integer.parseInt(Common.getCurrentDateTime(date, "MMdd"));

		return (d >= 601 && d <= 930) || (d >= 1201 || d <= 331);
	}

	/**
	 * Flags and passengers share positions; flags [1,0,1] select passengers 0 and 2.
	 */
	private ArrayList<TicketPassenger> getSelectedPassenger(ArrayList<Passenger> passengers, ArrayList<Integer> selectedIndexs, int defaultSeatIndex){
		ArrayList<TicketPassenger> passengerList = new ArrayList<TicketPassenger>();
		for(int i = 0; i < selectedIndexs.size();i++){
			if(selectedIndexs.get(i) == 1){
				passengerList.add(new TicketPassenger(passengers.get(i), defaultSeatIndex));
			}
		}		
		return passengerList;
	}	

	private ArrayList<Passenger> getPassengerByTicketPassenger(ArrayList<TicketPassenger> ticketPassengers){
		ArrayList<Passenger> passengers = new ArrayList<Passenger>();
		for(int i = 0; i < ticketPassengers.size(); i++){
			passengers.add(ticketPassengers.get(i).getPassenger());
		}
		return passengers;
	}

	/**
	 * Maps each passenger's chosen seat name to an id through the seat_types.json asset; a name
	 * missing there yields null, and any exception ends the loop, returning only the ids gathered
	 * so far.
	 */
	private ArrayList<String> getSeatIdByTicketPassenger(ArrayList<TicketPassenger> ticketPassengers){
		ArrayList<String> seats = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(Common.getAssetFile(this, "seat_types.json"));
			for(int i = 0; i < ticketPassengers.size(); i++){
				TicketPassenger t = ticketPassengers.get(i);
				String seatName = getSeatList().get(t.getTicketIndex()).getSeatName();
				seats.add(json.optString(seatName, null));
			}
		} catch (Exception e) {			
		}
		return seats;
	}	

	/**
	 * Every callback forwards to the handler instead of touching views directly.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onStart() {		
			handler.sendEmptyMessage(MSG_Open_Progress);

		}

		@Override
		public void onFinish(ActionMsg msg) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			// Only a DONE state with the BOOK_TICKET tag leads on; other tags or states just close
			// the progress dialog.
			if (msg.getState() == ActionMsg.ActionState.DONE) {

				switch (aTag.getTag()) {
				case BOOK_TICKET:{
					handler.sendMessage(Common.nMessage(MSG_12306_BOOK_TICKET_OK, msg));
					break;
				}
				}
			}
		}

		// 成功回调本接口
		@Override
		public void onSuccess(HttpResponse response) {

		}

		// 失败回调本接口
		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			final String s;
			// A UException shows only its own message; any other exception shows its message plus
			// its class name.
			if(e instanceof UException){
				s = e.getLocalizedMessage();
			}else{
				s = e.getMessage() + "\n" + e.getClass().toString();
			}		
			// Posted so the dialog is built on the handler's thread.
			handler.post(new Runnable() {

				@Override
				public void run() {					
					Common.showDialog(getContext(), null, s, null, null, null);	
				}
			});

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
	public SVRSettings getSVRSettings(){
		return getApp().getSVRSettings();
	}
	
	
	/**
	 * The positive button means baoxian true; any other button means false.
	 */
	DialogInterface.OnClickListener mPayBeforeClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			boolean baoxian = false;
			if(which == Dialog.BUTTON_POSITIVE){
				baoxian = true;
			}			
			handler.sendMessage(Common.nMessage(MSG_START_PAYORDER_ACTIVITY, "baoxian", baoxian));
			dialog.dismiss();
		}
	};
	
	android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked row's tag must be an Integer giving the passenger's index in
			// ticketPassengers.
			final int index = (Integer) v.getTag();
			TicketPassenger ticketPassenger = getTicketPassengers().get(index);
			Common.showListSelector(getContext(), getSeatDiscri(getSeatList()), 
					ticketPassenger.getTicketIndex(), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The chosen position is stored straight as the seat index, which works
					// because getSeatDiscri keeps seatList's order.
					getTicketPassengers().get(index).setTicketIndex(position);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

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
}
