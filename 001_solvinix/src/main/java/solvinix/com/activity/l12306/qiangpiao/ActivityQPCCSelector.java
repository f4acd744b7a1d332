/*
 * Shows the trains available for the fz/dz pair and "rq" date taken from the Intent, filters them,
 * and lets the user tick trains to return as the "selectedTrains" result extra. iniViews reads the
 * extras and posts MSG_UNION_QUERY. The handler writes the time range and date into the filter,
 * then MSG_GET_LEFT_TICKET starts requestYuPiaoInfosNoPayLoad on a worker thread. Its outcome
 * comes back through iNetWorkHandler, registered on the H12306 object in onResume, which posts
 * MSG_GET_LEFT_TICKET_OK and then MSG_GET_READY to filter the list and build the adapter. Network
 * callbacks never touch views directly; every UI change is routed through the handler.
 */
package solvinix.com.activity.l12306.qiangpiao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.QPCCSelectorAdapter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionMsg.ActionState;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

public class ActivityQPCCSelector extends BaseActivity implements OnClickListener{
	final int RCODE_DATEPICKER = 0x901;

	/**
	 * Codes handled by the handler below; they only need to be distinct from each other and from
	 * MSG_GET_READY and MSG_CLOSE_ME.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_UNION_QUERY = 0x1004;
	final int MSG_DISPLAY_TICKETS = 0x1005;
	final int MSG_GET_LEFT_TICKET = 0x1006;
	final int MSG_GET_LEFT_TICKET_OK = 0x1007;
	final int MSG_GET_LEFT_TICKET_FAIL = 0x1008;
	final int MSG_SHOW_MESSAGE_DIALOG = 0x1009;

	int mPassengerType;

	final int MSG_GET_READY = 0x121;
	final int MSG_CLOSE_ME = 0x707;
	
	Dialog dlgWaitting = null;

	TitleBarView titleBarView;
	ListView lvResults=null;
	QPCCSelectorAdapter h12306Adapter;
	/**
	 * Set false when a query starts and true only after a non-empty result arrives, so
	 * MSG_GET_READY rebuilds the list only for a fresh result.
	 */
	boolean ypSearchReady;

	/**
	 * Replaced by iNetWorkHandler.onFinish with each response, then filtered in place by
	 * combinYPinfo; after MSG_GET_READY, alShownYPInfo refers to this same list object.
	 */
	ArrayList<YPInfo> alYPInfo=null;
	ArrayList<YPInfo> alShownYPInfo=null;
	Calendar calToday = null;
	String fz,dz;
	String mRq;

	FilterCondition filter;

	/**
	 * Train names from the Intent that start ticked; null leaves every row unticked.
	 */
	ArrayList<String> selectedTrains;
	
	/**
	 * When non-null, combinYPinfo keeps only trains whose first character is in this set; it is
	 * set only through setTrainFilter.
	 */
	HashSet<Character> trainFilter;

	/**
	 * Hours of the day, 0 and 24 by default, converted to minutes by getTimeRange.
	 */
	int timeStart, timeEnd;
	int selectedIndex;
	int orderIndex;
	
	boolean selectedAll;
	
	ImageView chkAll;
	TextView tvTrainCounter;

	/**
	 * Bound to the looper of the thread that creates the activity, so messages posted from worker
	 * threads and network callbacks run there and may touch views.
	 */
	private Handler handler=new Handler(Looper.myLooper()){
		@Override
	    public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_CLOSE_ME:
				ActivityQPCCSelector.this.finish();
				break;
			case MSG_Open_Progress:
				// The waiting dialog is created once and reused for every later progress message.
				if(dlgWaitting == null){
					dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				
				String msgPrompt = msg.getData().getString("msg");
				if(msgPrompt != null && !TextUtils.isEmpty(msgPrompt)){
					((TextView)dlgWaitting.findViewById(R.id.message)).setText(msgPrompt);
					((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				}else{
					((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}
				if(!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if(dlgWaitting != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String displayMsg = msg.getData().getString("msg");
				SDToast.makeText(ActivityQPCCSelector.this.getContext(), displayMsg, Toast.LENGTH_SHORT).show();
				break;
			// Example: timeStart 6 and timeEnd 18 give a filter range of 360 to 1080 minutes; the
			// date is written as yyyyMMdd from calToday.
			case MSG_UNION_QUERY:
				ypSearchReady = false;
				int[] time = getTimeRange(getTimeStart(), getTimeEnd());
				getFilter().setTimeFrom(time[0]);
				getFilter().setTimeTo(time[1]);
				getFilter().setDATE(DateUtils.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd"));
				// Posted as a separate message so the request starts only after the filter has
				// been updated.
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
				break;
			case MSG_GET_LEFT_TICKET_OK:
				ypSearchReady = true;
				handler.sendEmptyMessage(MSG_GET_READY);
				break;
			case MSG_GET_LEFT_TICKET_FAIL:
				// Clears the list so results from an earlier query are not left on screen beside
				// the error dialog.
				lvResults.setAdapter(null);
				Common.showDialog(getContext(), null, (String)msg.obj, null, null, null);
				break;
			case MSG_SHOW_MESSAGE_DIALOG:
				Common.showDialog(getContext(), null, (String)msg.obj, null, null, null);
				break;
			case MSG_GET_LEFT_TICKET:
				// calToday holds the "rq" extra parsed by setCalendarDate, or the current time if
				// parsing failed.
				mRq = DateUtils.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
				requestYuPiaoInfosNoPayLoad(getFz(), getDz(), mRq);
				break;
			case MSG_GET_READY:
				if(ypSearchReady){
					alYPInfo = combinYPinfo(alYPInfo,  getFilter());
					// Filtering can remove every row; then the adapter is cleared and the
					// select-all panel is left as it was.
					if(alYPInfo.size() > 0){
						h12306Adapter = new QPCCSelectorAdapter(ActivityQPCCSelector.this.getContext(), alYPInfo);
						alShownYPInfo = alYPInfo;
						// One Boolean per row, in row order, so index i of the status list always
						// describes row i of alYPInfo.
						ArrayList<Boolean> status = fillTrainSelected(alYPInfo, getSelectedTrains());
						h12306Adapter.setStatus(status);
						lvResults.setAdapter(h12306Adapter);
						lvResults.setOnItemClickListener(mOnItemClickListener);
						tvTrainCounter.setText(String.format("(共%d次列车)", alYPInfo.size()));
						findViewById(R.id.pnl_select_all).setVisibility(View.VISIBLE);
					}else{
						lvResults.setAdapter(null);
					}
				}
				break;
			}
		}
	
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qp_cc_selector);
		
		iniViews();
	}



	
	
	@Override
	protected void onResume() {
		super.onResume();
		getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
	}




	/**
	 * Callbacks may arrive off the UI thread, so each one posts to the handler instead of changing
	 * views.
	 */
	INetWorkHandler iNetWorkHandler=new INetWorkHandler() {

		@Override
		public void onSuccess(HttpResponse r12306Response) {
		}

		@Override
		public void onFinish(ActionMsg msg) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			// States other than DONE only close the progress dialog.
			if(msg.getState() == ActionState.DONE){
				alYPInfo = H12306Constructor.getYPInfo(msg);
				// A null or empty result shows a dialog and leaves the current list and
				// ypSearchReady untouched.
				if(alYPInfo != null && alYPInfo.size()>0){
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
				}else{
					handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE_DIALOG, "无余票信息"));
				}
			}
		}
		
		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			// Messages from UException are shown as they are; any other exception is replaced by a
			// fixed busy text.
			String msgError = (e instanceof UException)?e.getLocalizedMessage():"服务器忙,请稍候再试!";
			handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_FAIL, msgError));
		}
		
		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", getFz() + " - " + getDz()));
		}
		
		@Override
		public void onResume() {
		}
		
		@Override
		public void onPause() {
		}
		
		@Override
		public void onCancel() {
		}
	};
	

	/**
	 * Reads the Intent extras, sets up the title bar and hidden select-all panel, computes
	 * maxCalendar and starts the first query; it must run after setContentView so that
	 * findViewById finds the views.
	 */
	public void iniViews(){
		selectedTrains = getIntent().getStringArrayListExtra("selectedTrains");
		tvTrainCounter =  (TextView)findViewById(R.id.tv_select_all);
		chkAll = (ImageView)findViewById(R.id.iv_select_all);
		lvResults =  (ListView)findViewById(R.id.listview_12306_left_tickets);
		
		titleBarView =  (TitleBarView)findViewById(R.id.tb_view);
		titleBarView.setLeftText("车次选择");
		titleBarView.getRightImageButton().setImageButton(0, "完成", this);
		
		findViewById(R.id.pnl_select_all).setVisibility(View.GONE);

		
		setFz(getIntent().getStringExtra("fz"));
		setDz(getIntent().getStringExtra("dz"));
		// An unparsable or missing "rq" leaves calToday at the current time, since setCalendarDate
		// swallows the exception.
		setCalendarDate(getIntent().getStringExtra("rq"));
		setTimeStart(getIntent().getIntExtra("timeStart", 0));
		// The defaults 0 and 24 become 0 to 1440 minutes, which combinYPinfo treats as no time
		// filtering.
		setTimeEnd(getIntent().getIntExtra("timeEnd", 24));
		
		setSelectedAll(false);
		
		// maxCalendar is midnight today plus getYstsNet() minus one days; for example a value of
		// 30 gives today plus 29 days. If anything fails, the exception is dropped and maxCalendar
		// keeps whatever was last assigned.
		try{
			maxCalendar = Calendar.getInstance();
			SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd");
			maxCalendar.setTime(sdf.parse(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd")));
			maxCalendar.add(Calendar.DAY_OF_MONTH, getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet()-1);
		}catch(Exception e){}		
		// The query starts only after every field it reads (fz, dz, calToday, time range) has been
		// set above.
		handler.sendEmptyMessage(MSG_UNION_QUERY);
	}


	Calendar maxCalendar;
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pnl_btn_rigth:
			Intent it = new Intent();
			// With no list built yet, the result is RESULT_OK with no "selectedTrains" extra.
			if(h12306Adapter != null){
				// Tick states are matched to alShownYPInfo by index, which holds because both came from
				// the same filtered list in MSG_GET_READY.
				ArrayList<String> selTrains = getSelectedTrains(alShownYPInfo, h12306Adapter.getStatus());
				it.putStringArrayListExtra("selectedTrains", selTrains);
			}
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.pnl_select_all:
			
			// Toggling applies the new flag to every row; notifyDataSetInvalidated makes the list
			// redraw its tick marks.
			setSelectedAll(!isSelectedAll());
			chkAll.setSelected(isSelectedAll());
			
			if(h12306Adapter != null && h12306Adapter.getStatus()!=null){
				for(int i=0; i<h12306Adapter.getStatus().size(); i++){
					h12306Adapter.getStatus().set(i, isSelectedAll());
				}
				h12306Adapter.notifyDataSetInvalidated();
			}
			
			break;
		// Reruns the whole query with the current fz, dz, date and time range.
		case R.id.tv_tip:
			handler.sendEmptyMessage(ActivityQPCCSelector.this.MSG_UNION_QUERY);
			break;
		}
	}

	/**
	 * Returns null when every row is ticked, including an empty list where 0 equals 0. Example:
	 * three trains with ticks [true, false, true] give two names, while all three ticked give
	 * null. value must be at least as long as trainlist.
	 */
	private ArrayList<String> getSelectedTrains(ArrayList<YPInfo> trainlist, ArrayList<Boolean> value) {
		ArrayList<String> trains = new ArrayList<String>();
		for(int i=0; i<trainlist.size(); i++){
			if(value.get(i)){
				trains.add(trainlist.get(i).getTrain());
			}
		}
		if(trains.size() == trainlist.size())
			return null;
		return trains;
	}
	
	/**
	 * The HashMap serves only as a set of names, so duplicate names are harmless. Example: rows
	 * G1, D2, K3 with selected [D2] give [false, true, false]; a null selection gives all false.
	 */
	private ArrayList<Boolean> fillTrainSelected(ArrayList<YPInfo> alYPInfo2, ArrayList<String> selectedTrains2) {
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		if(selectedTrains2 != null){
			for(int i=0; i<selectedTrains2.size(); i++){
				hash.put(selectedTrains2.get(i), null);
			}
		}
		
		
		
		ArrayList<Boolean> status = new ArrayList<Boolean>();
		
		for(int i=0; i<alYPInfo2.size(); i++){
			String train = alYPInfo2.get(i).getTrain();
			status.add(hash.containsKey(train));
		}
		
		return status;
	}



	/**
	 * Clicking a row flips its tick; unticking also clears the select-all flag and icon, while
	 * ticking the last unticked row does not set them.
	 */
	private OnItemClickListener mOnItemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ArrayList<Boolean> hmStatus = h12306Adapter.getStatus();
			boolean newValue = !hmStatus.get(position);
			hmStatus.set(position,newValue);
			if(!newValue){
				setSelectedAll(false);
				chkAll.setSelected(false);
			}
			h12306Adapter.notifyDataSetInvalidated();
		}
	};



	/**
	 * Filters the given list in place and returns the same object. Departure text from getFs()
	 * must be in HH:mm form: "08:35" becomes 8*60+35 = 515, and rows outside the inclusive range
	 * are removed; text in another form makes parseInt throw. Rows whose isTy() is true are
	 * removed last, whatever the filter says.
	 */
	private ArrayList<YPInfo> combinYPinfo(ArrayList<YPInfo> alYPInfo2,
			FilterCondition filterCondition) {
		if(filterCondition != null){
			// The time check is skipped only when the range is exactly 0 to 1440 minutes.
			if(!(filterCondition.getTimeFrom()==0 && filterCondition.getTimeTo()==1440)){
				Iterator<YPInfo> it = alYPInfo2.iterator();
				while(it.hasNext()){
					YPInfo _yPInfo = it.next();
					int mTime = Integer.parseInt(_yPInfo.getFs().substring(0,2))*60+Integer.parseInt(_yPInfo.getFs().substring(3,5));
					if(!(mTime >= filterCondition.getTimeFrom() && mTime <= filterCondition.getTimeTo())){
						it.remove();
					}
				}
			}
			if(getTrainFilter() != null){
				Iterator<YPInfo> it = alYPInfo2.iterator();
				while(it.hasNext()){
					YPInfo _yPInfo = it.next();
					char b = _yPInfo.getTrain().charAt(0);
					if(!getTrainFilter().contains(b)){
						it.remove();
					}
				}
			}
		}
		
		if(alYPInfo2 != null){
			Iterator<YPInfo> it = alYPInfo2.iterator();
			while(it.hasNext()){
				YPInfo _yPInfo = it.next();
				if(_yPInfo.isTy()){
					it.remove();
				}
			}
		}
		
		return alYPInfo2;
	}



	/**
	 * Runs on its own thread: the date is sent as a day offset from today, computed by daysBetween
	 * after stripping the dashes from rq so both sides are yyyyMMdd. The first " [{...}]" match,
	 * which must start with a space, is parsed as a JSON array into a map keyed by train name. A
	 * later row with the same name replaces an earlier one.
	 */
	public void getYPFromServer(final String fz, final String dz, final String rq, final String baseUrl){
		Thread thread = new Thread(){
			public void run() {
				handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", String.format("正在获取%s余票信息", rq)));
				
				
				int timeGap = Common.daysBetween(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"),rq.replace("-", ""));
				String responseText = null;
				String[] params = new String[]{fz, dz, Integer.toString(timeGap)};
				responseText = Common.httpPOST(ActivityQPCCSelector.this.getContext(), baseUrl, new String[]{"s_station", "e_station", CityAdapter.dayParams}, params);
				
				HashMap<String,YPInfo> tmpList = null;
				try{
					if(responseText != null){
						String dataString = null;
						
						Matcher mATR = Pattern.compile(" \\[\\{.*\\}\\]").matcher(responseText);
						if(mATR.find()){
							dataString = mATR.group();
						}
						
						if(dataString != null){
							JSONArray ja = new JSONArray(dataString);
							int len = ja.length();
							tmpList = new HashMap<String, YPInfo>(len);
							for(int i=0; i<len; i++){
								JSONObject jsonObject = (JSONObject)ja.get(i);
								YPInfo ypinfo = new YPInfo();
								ypinfo.setTrain(jsonObject.getString("train_num"));
								ypinfo.setLeftYd(jsonObject.getString("yd"));
								ypinfo.setLeftYz(jsonObject.getString("yz"));
								ypinfo.setLeftEd(jsonObject.getString("ed"));
								ypinfo.setLeftWz(jsonObject.getString("wz"));
								ypinfo.setLeftRz(jsonObject.getString("rz"));
								ypinfo.setLeftYw(jsonObject.getString("yw"));
								ypinfo.setLeftRw(jsonObject.getString("rw"));
								ypinfo.setLeftSw(jsonObject.getString("sw"));
								ypinfo.setLeftTd(jsonObject.getString("td"));
								ypinfo.setLeftGr(jsonObject.getString("gr"));
								
								ypinfo.setLeftQt("--");
								
								// For trains whose name starts with D or G, the rz and yz values
								// are replaced by "--".
								if(ypinfo.getTrain().startsWith("D") || ypinfo.getTrain().startsWith("G")){
									ypinfo.setLeftRz("--");
									ypinfo.setLeftYz("--");
								}
								
								String isHaveTicket = ypinfo.getYPInfo();
								// setPayLoad is called when the text from getYPInfo() contains 有
								// or any digit.
								if(isHaveTicket.contains("有") || isHaveTicket.matches(".*\\d.*")){
									ypinfo.setPayLoad("payLoad Informations");
								}
						
								tmpList.put(ypinfo.getTrain(), ypinfo);
							}
						}
						// An empty map gives a delayed toast, and no matching array gives a
						// timeout toast; the progress dialog closes in finally 500 ms later on
						// every path, exceptions included.
						if(tmpList != null){
							if(tmpList.size() > 0){
							}else{
								handler.sendMessageDelayed(Common.nMessage(MSG_DisplayMessage, "msg", "无余票信息"), 1000);
							}
						}else{
							handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "获取余票信息超时"));
						}
					}else{
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "服务器未返回数据,请稍后再试!"));
					}
				}catch(Exception e){
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", e.toString()));
				}finally{
					handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
				}
			};
		};
		thread.start();
	}
	

	/**
	 * Builds the JSON parameters on a worker thread and hands them to the H12306 object; the
	 * outcome arrives only through the INetWorkHandler registered in onResume.
	 */
	public void requestYuPiaoInfosNoPayLoad(final String fz, final String dz, final String rq){
		Thread thread = new Thread(){
			public void run() {
				JSONObject jp = new JSONObject();
				try{
					jp.put("startstation", fz);		//出发站
					jp.put("endstation", dz);		//目的站
					jp.put("date", rq);		//出发日期
					jp.put("rFlag", "rFlag");
				}catch(Exception e){}
				
				String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
				getApp().getH12306().execute(url, new String[]{"params"}, new String[]{jp.toString()});
			};
		};
		thread.start();
	}
	
	/**
	 * fz and dz are URL-encoded, while rq and passengerType are inserted as they are. The type and
	 * time window are fixed, and the outcome goes to whichever INetWorkHandler is registered on
	 * the H12306 object.
	 */
	public void requestYuPiaoInfos2(final String fz, final String dz, final String rq, final String passengerType){
		Thread thread = new Thread(){
			public void run() {
				String url_fz = fz;
				String url_dz = dz;
				try{
					url_fz = URLEncoder.encode(url_fz,"utf-8");
					url_dz = URLEncoder.encode(url_dz,"utf-8");
				}catch(Exception e){}
				
				String url = String.format(Keys.URL_SERVER + "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=%s&time=%s&passenger_type=%s", url_fz, url_dz, rq, "QB","00:00--24:00",passengerType);
				getApp().getH12306().execute(url);
			};
		};
		thread.start();
	}


	

	public void onBackClick(View v){
		finish();
	}

	/**
	 * Created lazily at the current time so callers never receive null.
	 */
	public Calendar getCalToday() {
		if(calToday == null){
			calToday = Calendar.getInstance();
		}
		
		return calToday;
	}
	/**
	 * 设置初始的日期,格式为:yyyy-MM-dd
	 * @param date
	 */
	public void setCalendarDate(String date){
		// A null or unparsable date is ignored and the calendar keeps its previous value; a parsed
		// date sets the calendar to that day's midnight.
		try{
			SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date nDate = sdf.parse(date);
			getCalToday().setTime(nDate);
		}catch(Exception e){}
	}
	public void setCalToday(Calendar calToday) {
		this.calToday = calToday;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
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

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	/**
	 * Created lazily so the handler can always write the time range and date into it.
	 */
	public FilterCondition getFilter() {
		if(filter == null){
			filter = new FilterCondition();
		}
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	public HashSet<Character> getTrainFilter() {
		return trainFilter;
	}

	public void setTrainFilter(HashSet<Character> trainFilter) {
		this.trainFilter = trainFilter;
	}

	public int getTimeStart() {
		return timeStart;
	}



	public void setTimeStart(int timeStart) {
		this.timeStart = timeStart;
	}



	public int getTimeEnd() {
		return timeEnd;
	}



	public void setTimeEnd(int timeEnd) {
		this.timeEnd = timeEnd;
	}

	/**
	 * @param start 0,24
	 * @param end
	 * @return [0][1]--> minutes
	 */
	private int[] getTimeRange(int start, int end){
		// Hours times 60 with no range check. Example: start 6 and end 18 give 360 and 1080.
		int start_255 = start*60;
		int end_255 = end*60;
		
		int[] result = new int[2];
		result[0] = start_255;
		result[1] = end_255;
		
		return result;
	}
	

	public boolean isSelectedAll() {
		return selectedAll;
	}




	/**
	 * Changes only the flag; callers update the chkAll icon to match.
	 */
	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}




	public ArrayList<String> getSelectedTrains() {
		return selectedTrains;
	}




	public void setSelectedTrains(ArrayList<String> selectedTrains) {
		this.selectedTrains = selectedTrains;
	}
}
