/*
 * Drives a train query screen that looks up trains between a departure station (fz) and an arrival
 * station (dz) on a chosen date, and offers a transfer search when no direct train is found.
 * Clicks, activity results and worker threads mostly post message codes to one Handler, so the
 * steps run in order on the main looper: auto-detection checks the station names, MSG_ZZCX runs
 * the query, and success or failure refreshes the result list through an adapter picked by the
 * layout setting. The transfer path ranks candidate stations on a background thread, then runs a
 * two-leg search on a thread with its own Looper. The same class also serves as a result screen:
 * when started with a "lytid" extra it uses that layout and queries at once. Shared state includes
 * the calendar, the filter condition, the result list and the chosen transfer, and getFdzInfo
 * re-reads the two station fields on every call.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.sm.utils.DateUtils;
import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;
import com.sm.view.HVListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import solvinix.com.R;
import solvinix.com.activity.l12306.ActivityLeftTickets;
import solvinix.com.adapter.BasicAdapter;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.TransferAdapter;
import solvinix.com.adapter.ZZCXAdapter;
import solvinix.com.adapter.ZZCXBigFontAdapter;
import solvinix.com.adapter.ZZCXClassicAdapter;
import solvinix.com.adapter.ZZCXPadAdapter;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.FDZInfo;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.HistoryZZCX;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.QunarTicket;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.TransferAdapterInfo;
import solvinix.com.pojo.TransferEx;
import solvinix.com.pojo.TransferExCollection;
import solvinix.com.pojo.TransferInfo;
import solvinix.com.pojo.ZZCXHeader;
import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.Common;
import solvinix.com.utils.DDJFilterUntils;
import solvinix.com.utils.GsonUtil;
import solvinix.com.utils.HistoryInputConvertor;
import solvinix.com.utils.Qunar;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.TrainHelper;
import solvinix.com.utils.h12306.core.CoreZZCX;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.view.SDToast;

/**
 * Implements the click listener, so the layout's clickable views funnel into onClick, which routes
 * by view id.
 */
public class ZZCXActivity extends BaseActivity implements View.OnClickListener{
	CoreZZCX coreZZCX;
	/**
	 * Labels for the train-type toggle, in order: all trains, high-speed G and D, and others.
	 * currentTrainType indexes this array.
	 */
	String[] trainTypes = new String[]{"全部","高铁(G) 动车(D)","其他"};
	/**
	 * Index into trainTypes, 0 to 2. It is read from and saved to local settings, and it selects
	 * which train-type keys btn_query_zzcx writes into the filter.
	 */
	int currentTrainType;
	/**
	 * Fast-tip scroll state. These four flags are all reset when the list goes idle. They let
	 * MSG_SHOW_FAST_TIP be sent at most once per scroll, and only after the list has moved far
	 * enough from where a fling began.
	 */
	boolean firstScrollIndexSetted;
	int scrollStartIndex;
	boolean showFastTipMessageSended;
	boolean scrolled;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra("lytid", R.layout.activity_zzcx));
		init();
		// Only the result screen started by btn_query_zzcx carries "lytid". It applies the passed
		// stations, date (in millis, defaulting to now) and JSON filter, then starts the query
		// without user input.
		if(getIntent().hasExtra("lytid")){
			String fz = getIntent().getStringExtra("fz");
			String dz = getIntent().getStringExtra("dz");
			long rq = getIntent().getLongExtra("rq", System.currentTimeMillis());
			String filter = getIntent().getStringExtra("filter");
			setFdzInfo(new FDZInfo(fz, dz));
			getCalendar().setTimeInMillis(rq);
			setFilterCondition(GsonUtil.fromJson(filter, FilterCondition.class));
			// Posting the message instead of querying inline lets onCreate finish before the query
			// work runs on the looper.
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == RCODE_DATEPICKER){
				// The calendar field now refers to DateWidget's static selection object itself, so
				// later in-place changes such as the next-day add also change that object.
				setCalendar(DateWidget.calBroSelected);
				((TextView)findViewById(R.id.btn_copy_date_zz)).setTextColor(0);
				((TextView)findViewById(R.id.tv_date)).setText(DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "M月d日"));
				setNewFormDateDiscri(getCalendar().getTimeInMillis());
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			}else if(requestCode == RCODE_SELECT_ZM){
				// "where" says which field the station picker filled: 0 sets the departure view, 1
				// the arrival view, and 2 carries both as "from,to". For example, "A,B" gives
				// departure A and arrival B.
				int where = data.getIntExtra("where", 0);
				String zm = data.getStringExtra("zm");
				if(where == 0){
					((TextView)findViewById(R.id.tv_zzcx_fz)).setText(zm);
				}else if(where == 1){
					((TextView)findViewById(R.id.tv_zzcx_dz)).setText(zm);
				}else if(where == 2){
					((TextView)findViewById(R.id.tv_zzcx_fz)).setText(zm.split(",")[0]);
					((TextView)findViewById(R.id.tv_zzcx_dz)).setText(zm.split(",")[1]);
				}
			}else if(requestCode == RCODE_TRANSFER){
				// The transfer screen returns its choice as a JSON string under "ex". MSG_TRANSFER
				// then runs the two-leg search for it.
				setTransferEx(new TransferEx(JSONFactory.safeParseJSONObject(data.getStringExtra("ex"))));
				handler.sendEmptyMessage(MSG_TRANSFER);
			}else if(requestCode == RCODE_TRAIN_FILTER){
				// A "reset" extra drops the condition, so the next getFilterCondition builds a
				// fresh default. Otherwise the condition edited by the filter screen is taken back
				// from the app object, where showFilterActivity stored it.
				if(data != null && data.hasExtra("reset")){
					setFilterCondition(null);
				}else{
					setFilterCondition(getApp().getZZCXFilterCondition());
				}
				// A filter change reruns whichever search is active: the two-leg transfer search,
				// or the direct query, which MSG_FilterByConditions routes back through
				// auto-detection.
				if(isTransferMode()){
					handler.sendEmptyMessage(MSG_TRANSFER);
				}else{
					handler.sendMessage(Common.nMessage(MSG_FilterByConditions, "model", FFlag.ZZCX));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchDisplayMode(getLocalSettings());
		// The app-wide flag asks this screen to drop its results. The list field, adapter and
		// ListView adapter are all cleared, and the flag is lowered so this happens once per
		// request.
		if(getApp().isNeedResetZZCX()){
			setResultTrainList(null);
			pZZCXAdapter = null;
			// lvResults stays null until addResultLayout first inflates a result layout.
			if(lvResults != null){
				lvResults.setAdapter(null);
			}
			getApp().setNeedResetZZCX(false);
		}
		showHistoryInZZCX(getLocalSettings().isShowHistoryInZZCX());
	}

	/**
	 * Most branches post a handler message instead of working directly, so the queries, dialogs
	 * and list updates keep their order on the main looper.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zzcx_btn_fx:
				// getFdzInfo reads both fields before setStation overwrites them, so passing (dz,
				// fz) swaps the two stations before re-querying.
				setStation(getFdzInfo().getDz(), getFdzInfo().getFz());
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				break;
			case R.id.btn_zzcx:
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				break;
			case R.id.btn_zz:
				// Marks the transfer-query tab as selected and clears the current list before the
				// new query fills it.
				switchFunction(v.getId());
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				break;
			case R.id.btn_histroy:
				showHistory();
				break;
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_date:
			case R.id.tv_date_1:
			case R.id.tv_date_discri:
			// All four date views open the same date picker; the result comes back under
			// RCODE_DATEPICKER.
			case R.id.btn_copy_date_zz:
				handler.sendEmptyMessage(MSG_DATETIME_PICKER);
				break;
			case R.id.iv_next_day:
				// Calendar handles month and year rollover; for example, adding one day to the
				// last day of a month gives the 1st of the next month. Only the date label is
				// updated here; no query is posted.
				getCalendar().add(Calendar.DAY_OF_MONTH, 1);
				setNewFormDateDiscri(getCalendar().getTimeInMillis());
				break;
			case R.id.btn_query_zzcx:{
				// This button reads the plain text views tv_zzcx_fz and tv_zzcx_dz, not the
				// auto-complete fields used by the in-screen query.
				String fz = ((TextView)findViewById(R.id.tv_zzcx_fz)).getText().toString().trim();
				String dz = ((TextView)findViewById(R.id.tv_zzcx_dz)).getText().toString().trim();
				long rq = getCalendar().getTimeInMillis();
				if(TextUtils.isEmpty(fz) || TextUtils.isEmpty(dz)){
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "发站与到站不能为空"));
					break;
				}
				// History is saved before either screen is launched, so the route is recorded even
				// if the child screen fails.
				saveHistory(fz, dz);
				// With the train-list radio checked, the train-type map is cleared and then filled
				// with the keys for the chosen type. Only that type's entries remain in the filter
				// handed to the result screen.
				if(((RadioButton)findViewById(R.id.radio_search_type_ccc)).isChecked()){
					//车次查询
					if(currentTrainType == 0){
						//全部
						getFilterCondition().getFilterEx().getFilterTrainTypes().clear();
						getFilterCondition().getFilterEx().getFilterTrainTypes().put("*", "*");
					}else if(currentTrainType == 1){
						//高铁
						getFilterCondition().getFilterEx().getFilterTrainTypes().clear();
						getFilterCondition().getFilterEx().getFilterTrainTypes().put("G", "G");
						getFilterCondition().getFilterEx().getFilterTrainTypes().put("D", "D");
						getFilterCondition().getFilterEx().getFilterTrainTypes().put("C", "C");
					}else if(currentTrainType == 2){
						//其他
						getFilterCondition().getFilterEx().getFilterTrainTypes().clear();
						getFilterCondition().getFilterEx().getFilterTrainTypes().put("@", "GDC");
					}
					// Starts a new instance of this activity with the result layout. Because the
					// filter must pass through a Bundle, it is sent as JSON and parsed back in
					// onCreate.
					Common.startActivity(getContext(), ZZCXActivity.class, Common.nBundle(new String[]{"fz","dz","rq", "lytid", "filter"}, new Object[]{fz, dz, rq, R.layout.activity_zzcx_result, GsonUtil.toJson(getFilterCondition())}));
				}else{
					//余票查询
					if(Common.isNetworkConnected(getContext())){
						Common.startActivity(getContext(), ActivityLeftTickets.class, new String[]{"fz","dz","rq", "ticketType"}, new String[]{fz, dz, DateUtils.getCurrentDateTime(rq, "yyyy-MM-dd"), "0"});
					}else{
						Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network), Toast.LENGTH_SHORT).show();
					}
				}
				break;}
			case R.id.btn_filter_zzcx:
				// showFilterActivity refuses to open until a query has filled the filter's options
				// list.
				showFilterActivity(getFilterCondition());
				break;
			case R.id.tv_zzcx_fz:
				// The picker is told which field to fill ("where" 0 or 1), and onActivityResult
				// writes the chosen name back into that field.
				Common.startActivityForResult(getContext(), ZMInputActivity.class, Common.nBundle("where", 0), RCODE_SELECT_ZM);
				break;
			case R.id.tv_zzcx_dz:
				Common.startActivityForResult(getContext(), ZMInputActivity.class, Common.nBundle("where", 1), RCODE_SELECT_ZM);
				break;
			case R.id.btn_jp:
				if(Common.isNetworkConnected(this)){
					// An empty departure or arrival falls back to a fixed default city name, so
					// the flight screen always gets both ends.
					String startCity = TextUtils.isEmpty(getFdzInfo().getFz()) ? "北京" : getFdzInfo().getFz();
					String destCity = TextUtils.isEmpty(getFdzInfo().getDz()) ? "上海" : getFdzInfo().getDz();
					long rq = getCalendar().getTimeInMillis();
					Common.startActivity(this, JiPiaoActivity.class, new String[]{"startCity", "destCity", "rq"}, new String[]{startCity, destCity, DateUtils.getCurrentDateTime(rq, "yyyy-MM-dd")});
				}else{
					Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_direct_jp:
				// Reuses the btn_jp branch so both entry points behave the same.
				onClick(findViewById(R.id.btn_jp));
				break;
			case R.id.btn_yp:
			// This variant reads the auto-complete fields through getFdzInfo. When either is empty
			// it shows a dialog instead of starting the screen.
			case R.id.btn_yp_1:{
				//余票查询
				if(Common.isNetworkConnected(this)){
					String faZhan = getFdzInfo().getFz();
					String daoZhan = getFdzInfo().getDz();
					long rqL = getCalendar().getTimeInMillis();
					if(!TextUtils.isEmpty(faZhan) && !TextUtils.isEmpty(daoZhan)){
						Common.startActivity(this, ActivityLeftTickets.class, new String[]{"fz","dz","rq", "ticketType"}, new String[]{faZhan, daoZhan, DateUtils.getCurrentDateTime(rqL, "yyyy-MM-dd"), "0"});
					}else{
						Common.showDialog(getContext(), null, "发站和到站都不能为空", "确定", null, null);
					}
				}else{
					Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();
				}
				break;}
			case R.id.pnl_zzcx_swap:{
				// Swaps only the two form text views; the auto-complete fields and any results are
				// left untouched.
				String temp = tvZZCXFz.getText().toString();
				tvZZCXFz.setText(tvZZCXDz.getText());
				tvZZCXDz.setText(temp);
				break;}
			case R.id.btn_qzzz:
			case R.id.btn_qzzz_1:{
				//强制中转
				LogPrinter.v("fuck", "强制中转点击");
				// Forces the transfer search even when direct results exist.
				handler.sendMessage(Common.nMessage(MSG_ZZCX_TRANSFER));
				break;}
			case R.id.pnl_train_type:
				// Cycles through 0, 1, 2 and back to 0, because the modulus is the label count.
				// The choice is saved as the default, and any value other than "all" is drawn in a
				// highlight color.
				currentTrainType = (currentTrainType + 1) % trainTypes.length;
				getLocalSettings().setDefaultFilterTrainType(currentTrainType);
				getLocalSettings().saveAll(getContext());
				((TextView)findViewById(R.id.tv_train_type)).setText(trainTypes[currentTrainType]);
				((TextView)findViewById(R.id.tv_train_type)).setTextColor(currentTrainType == 0 ? Color.BLACK : 0xFFFF6600);
				break;
			case R.id.btn_test:
				// The test action runs only while its button is visible.
				if(v.getVisibility() == View.VISIBLE){
					test();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Request codes for startActivityForResult. Each child screen needs its own code so
	 * onActivityResult can tell which one answered.
	 */
	final int RCODE_DATEPICKER = 2305;
	final int RCODE_SELECT_ZM = 2306;
	final int RCODE_TRANSFER = 2307;
	final int RCODE_TRAIN_FILTER = 2308;
	/**
	 * Travel date. getCalendar creates it lazily, and every query, label and filter date is
	 * derived from it.
	 */
	Calendar calendar = null;
	/**
	 * Option passed to TimeFilter.getTimeRange when getFilterCondition builds a default filter.
	 */
	int filterTimeOpt;
	/**
	 * Trains shown in the list. It is null before any query, and during a transfer search it
	 * briefly holds the first leg.
	 */
	ArrayList<TrainInfo> resultTrainList = null;
	/**
	 * Looks up views, seeds the stations and date, creates the query engine and wires the station
	 * suggestion grid. It must run after setContentView and before any handler message reads the
	 * views.
	 */
	public void init(){
		// Each screen starts in direct-query mode; only MSG_ZZCX_TRANSFER switches it to transfer
		// mode.
		setTransferMode(false);
		labelsView = (LabelsView) findViewById(R.id.labels);
		testModeTip = findViewById(R.id.tv_testmode_tip);
		testModeTip.setVisibility(View.GONE);
		lytResults = ((RelativeLayout)findViewById(R.id.pnl_result));
		et_start = (AutoCompleteTextView)findViewById(R.id.tStart);
		et_end = (AutoCompleteTextView)findViewById(R.id.tEnd);
		
		tvTrainCounter = (TextView) findViewById(R.id.tv_numbs);
		tvFastTip = ((TextView)findViewById(R.id.tv_fast_tip));
		tvFastTip.setVisibility(View.GONE);
		
		btnZZ = (Button)findViewById(R.id.btn_zz);
		btnYP = (Button)findViewById(R.id.btn_yp);
		btnJP = (Button)findViewById(R.id.btn_jp);
		setCalendar(Calendar.getInstance());
		// The transfer-query tab is selected at start, matching the first query this screen runs.
		findViewById(R.id.btn_zz).setSelected(true);
		String fz = "上海", dz = "北京";
		// saveHistory inserts at index 0, so entry 0 is the most recent route. With no history,
		// fixed default station names are used.
		if(getLocalSettings().getHistoryZZ().size() > 0){
			fz = getLocalSettings().getHistoryZZ().get(0).getFz();
			dz = getLocalSettings().getHistoryZZ().get(0).getDz();
		}
		setStation(fz, dz);
		// The app object keeps the current stations and date for other screens; MSG_ZZCX_SUCCESS
		// updates them after each successful query.
		getApp().setZZCXfz(fz);
		getApp().setZZCXdz(dz);
		getApp().setZZCXrq(DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "yyyy-MM-dd"));
		// Inflated here so refreshData always has a footer view object to remove, even before any
		// results exist.
		pnlQZZZ = View.inflate(getContext(), R.layout.part_qzzz, null);
		setCoreZZCX(new CoreZZCX(ZZCXActivity.this));
		tvZZCXFz = (TextView)findViewById(R.id.tv_zzcx_fz);
		tvZZCXDz = (TextView)findViewById(R.id.tv_zzcx_dz);
		setNewFormDateDiscri(getCalendar().getTimeInMillis());
		tvZZCXFz.setText(fz);
		tvZZCXDz.setText(dz);
		
		// The saved value must be 0 to 2, because it indexes trainTypes directly.
		currentTrainType = getLocalSettings().getDefaultFilterTrainType();
		((TextView)findViewById(R.id.tv_train_type)).setText(trainTypes[currentTrainType]);
		((TextView)findViewById(R.id.tv_train_type)).setTextColor(currentTrainType == 0 ? Color.BLACK : 0xFFFF6600);
		
		pnlDynamic = findViewById(R.id.pnl_input_dynamic);
		// The station suggestion panel stays hidden until the user types into a station field.
		pnlDynamic.setVisibility(View.GONE);
		gvZm = (GridView) findViewById(R.id.gv_zm);
		// The grid has no width before its first layout pass, so the column count is computed in
		// this listener once the width is non-zero.
		gvZm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(gvZm.getWidth() <= 0){
					return;
				}
				// The listener is removed only on API 16 and later, where
				// removeOnGlobalLayoutListener exists. On older versions this flag keeps the
				// column setup from running again on later layout passes.
				if(!onGlobalLayouted){
					onGlobalLayouted = true;
					if (Build.VERSION.SDK_INT >= 16) {
						gvZm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// The column count comes from Common.getCHCharWidth, given the grid width, a
					// long sample station name and text size 17. This should keep long names from
					// wrapping.
					int columnWidth = gvZm.getWidth();
					String compare = "乌鲁木齐南";
					int needTextSize = 17;
					int maxColumn = Common.getCHCharWidth(getContext(), columnWidth, compare, needTextSize);
					gvZm.setNumColumns(maxColumn);
					// A long press on a suggested station opens BaiKeActivity for that name; see
					// onItemLongClickListener.
					gvZm.setOnItemLongClickListener(onItemLongClickListener);
				}
			}
		});
		// Both fields share one watcher; it uses the edited text, not the field, so either field
		// drives the same grid.
		et_start.addTextChangedListener(mTextWatcher);
		et_end.addTextChangedListener(mTextWatcher);
		// When the server settings turn off flights on this screen, the flight button is hidden
		// and the ticket button gets a different background in its place.
		if(!getApp().getSVRSettings().isJpZZCX()){
			btnYP.setBackgroundResource(R.drawable.selector_right_spical);
			btnJP.setVisibility(View.GONE);
		}
	}

	/**
	 * Mode 3 shows the pnl_morden form and any other mode shows the traditional one. Mode 3 also
	 * keeps the filter when the stations change (see MSG_ZZCX).
	 */
	private void switchDisplayMode(LocalSettings settings) {
		if(settings.getDisplayMode() == 3){
			findViewById(R.id.pnl_morden).setVisibility(View.VISIBLE);
			findViewById(R.id.pnl_traditional).setVisibility(View.GONE);
		}else{
			findViewById(R.id.pnl_morden).setVisibility(View.GONE);
			findViewById(R.id.pnl_traditional).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the date with month, day and weekday name. The view is null-checked because not every
	 * layout loaded by onCreate contains it.
	 */
	private void setNewFormDateDiscri(long timeMillis) {
		TextView tvDiscri = (TextView) findViewById(R.id.tv_date_discri);
		if(tvDiscri != null){
			tvDiscri.setText(String.format("%s", DateUtils.getCurrentDateTime(timeMillis, "M月d日 EEEE")));
		}
	}

	/**
	 * Dialog and list fields. dlgWaitting is created once and reused by MSG_Open_Progress, and
	 * dlgRlines holds the history dialog while it is open.
	 */
	ListView lvResults = null;
	ListView lv_recentlines = null;
	Dialog dlgWaitting = null;
	CustomDialog dlgRlines = null;
	Dialog dlgMessage = null;
	/**
	 * Opens the progress dialog, then runs ZZCXCenter. The callbacks only post messages, so all UI
	 * work happens on the main looper. nb is the MSG_ZZCX data bundle; it is passed on to
	 * MSG_ZZCX_SUCCESS, which reads its "yp" flag.
	 */
	public void myZZCX(String fz, String dz, FilterCondition filterCondition, final Bundle nb){
		handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "请稍后..."));
		new ZZCXCenter(getApp(), getContext(), fz, dz, filterCondition, new onZZCXListener() {
			@Override
			public void onZZCXFinish(ArrayList<TrainInfo> trainList) {
				// The filter's options list is filled from the first result set only. Later
				// queries keep the user's selection until the filter is reset to null.
				if(getFilterCondition().getDdjFilter().size() <= 0){
					getFilterCondition().setDdjFilter(getAllDDJlistFromTrainList(trainList));
				}
				if(needFilterByDDJ(getFilterCondition())){
					trainList = filterByDDJ(trainList, getFilterCondition());
				}
				setResultTrainList(trainList);
				// A null or empty list counts as failure. The engine's error code travels with the
				// message, and code 0 makes MSG_ZZCX_FAIL offer a transfer search.
				if(resultTrainList != null && resultTrainList.size() > 0){
					handler.sendMessage(Common.nMessage(MSG_ZZCX_SUCCESS, nb));
				}else{
					handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error", getCoreZZCX().getErrCode()));
				}
				// The progress dialog closes 500 ms later, after the result messages queued above
				// have been handled.
				handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
			}

			@Override
			public void onError(String msg) {
				handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error", getCoreZZCX().getErrCode()));
				handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
			}
		});
	}
	
	/**
	 * These three methods delegate to DDJFilterUntils, adding the app's data center where the
	 * options list needs it.
	 */
	public boolean needFilterByDDJ(FilterCondition fCon){
		return DDJFilterUntils.needFilterByDDJ(fCon);
	}
	public ArrayList<KeyValueTypeSelectable> getAllDDJlistFromTrainList(ArrayList<TrainInfo> trainlist){
		return DDJFilterUntils.getAllDDJlistFromTrainList(getApp().getDataCenter(), trainlist);
	}
	public ArrayList<TrainInfo> filterByDDJ(ArrayList<TrainInfo> trainlist, FilterCondition fCon){
		return DDJFilterUntils.filterByDDJ(trainlist, fCon);
	}
	
	/**
	 * Error 1 maps to the unknown-station text; 2 and every other code map to the no-result text.
	 */
	public String getErrorDescription(int errorCode){
		switch (errorCode) {
		case 1:
			return Common.getAppStringById(getContext(), R.string.caution_no_this_station);
		case 2:
			return Common.getAppStringById(getContext(), R.string.caution_no_result);
		default:
			return Common.getAppStringById(getContext(), R.string.caution_no_result);
		}
	}
	
	/**
	 * The filter screen opens only after a query has filled the options list. The condition is
	 * parked in the app object so the filter screen can edit it and onActivityResult can read it
	 * back.
	 */
	public void showFilterActivity(FilterCondition filterCon){
		if(filterCon.getDdjFilter().size() > 0){
			getApp().setZZCXFilterCondition(filterCon);
			Common.startActivityForResult(getContext(), TrainFilterActivity.class, Common.nBundle(new String[]{"title"}, new String[]{String.format("%s - %s", getFdzInfo().getFz(), getFdzInfo().getDz())}), RCODE_TRAIN_FILTER);
		}else{
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.tip_no_need_filter_result)));
		}
	}
	
	/**
	 * Shows and filters the station suggestion grid as the user types, and hides it when the field
	 * is emptied.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// A threshold above 10 means setStation is writing the text, so programmatic changes
			// never open the suggestion grid.
			if(et_start.getThreshold() > 10 || et_end.getThreshold() > 10){
				return;
			}
			String name = s.toString() ;
			if(!TextUtils.isEmpty(name)){
				pnlDynamic.setVisibility(View.VISIBLE);
				// Filtering is asynchronous. The adapter and click listener are attached in the
				// completion callback, so the grid shows the filtered cities.
				getCityAdapter().getFilter().filter(name, new Filter.FilterListener(){
					@Override
					public void onFilterComplete(int count) {
						gvZm.setAdapter(getCityAdapter());
						gvZm.setOnItemClickListener(mOnItemClickListener);
					}
				});
			}else{
				pnlDynamic.setVisibility(View.GONE);
				gvZm.setAdapter(null);
				gvZm.setOnItemClickListener(null);
			}
		}
	};
	
	/**
	 * Threshold 100 makes the watcher ignore both setText calls. Restoring 1 afterwards lets a
	 * single typed character trigger suggestions again; swapping this order would open the grid on
	 * every programmatic change.
	 */
	public void setStation(String fz, String dz) {
		et_start.setThreshold(100);
		et_end.setThreshold(100);
		et_start.setText(fz);
		et_end.setText(dz);
		et_start.setThreshold(1);
		et_end.setThreshold(1);
	}

	/**
	 * Puts the tapped city into whichever station field has focus, moves the cursor to the end,
	 * then empties and hides the suggestion grid.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			String name = ((TextView) arg1).getText().toString();
			if (et_start.isFocused()) {
				et_start.setText(name);
				if (!TextUtils.isEmpty(et_start.getText())) {
					et_start.setSelection(et_start.getText().length());
				}
			} else if (et_end.isFocused()) {
				et_end.setText(name);
				if (!TextUtils.isEmpty(et_end.getText())) {
					et_end.setSelection(et_end.getText().length());
				}
			}
			// Refiltering with a fixed text resets the adapter's filtered contents before it is
			// reattached.
			getCityAdapter().getFilter().filter("随便写一个东西让他为空");
			gvZm.setAdapter(getCityAdapter());
			// setText above fires the watcher, which makes the panel visible again; hiding it last
			// keeps the grid closed after a pick.
			pnlDynamic.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Rebuilds the result list from resultTrainList. It does nothing when the list is null, so a
	 * failed first query leaves the screen as it was. showCounter false keeps the train-count
	 * badge untouched.
	 */
	public void refreshData(boolean showCounter){
		if(getResultTrainList() != null){
			// Builds or swaps the result layout only when the layout mode changed. Because that
			// can replace lvResults, every listener below is attached afresh.
			addResultLayout(getLocalSettings());
			// The old forced-transfer footer is removed first; a new one is added further down
			// when this is a direct query with results.
			if(lvResults.getFooterViewsCount() > 0){
				lvResults.removeFooterView(pnlQZZZ);
			}
			pZZCXAdapter = setZZCXAdapter(getLocalSettings());
			lvResults.setAdapter(pZZCXAdapter);
			lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(getResultTrainList() == null){
						return;
					}
					// Uses the row id rather than the position, because the mobile layout adds a
					// header row. Negative ids, which ListView reports for header rows, clamp to
					// 0, the first train.
					int pos = Math.max(0, (int)arg3);
					// The index travels as a string and MSG_QUERY_TRAIN_DETAILS parses it back
					// with Integer.parseInt.
					handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_DETAILS, "pos", Long.toString(pos)));
				}
			});
			if(lvResults instanceof HVListView){
				((HVListView)lvResults).reset();
			}
			lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int state) {
					// Idle cancels any pending tip message, hides the tip and clears all four
					// scroll flags. A fling marks that the list is moving, so the adapter callback
					// can record where it began.
					switch (state) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						handler.removeMessages(MSG_SHOW_FAST_TIP);
						tvFastTip.setVisibility(View.GONE);
						showFastTipMessageSended = false;
						firstScrollIndexSetted = false;
						scrolled = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						scrolled = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					default:
						break;
					}
				}
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				}
			});
			// Only these two adapters get the fast-tip callback; the pad and classic layouts never
			// show the tip.
			if(pZZCXAdapter instanceof ZZCXBigFontAdapter
					|| pZZCXAdapter instanceof ZZCXAdapter){
				pZZCXAdapter.setOnScrollListener(new BasicAdapter.OnScrollListener() {
					@Override
					public void onScroll(int visibleCount) {
						int firstVisibleItem = lvResults.getFirstVisiblePosition();
						// Picks the middle visible row. For example, first visible row 10 with
						// visibleCount 30 gives (30 - 10) / 2 + 10 = 20, and that train's KD time
						// becomes the tip text.
						int middlePosition = ((visibleCount - firstVisibleItem) / 2) + firstVisibleItem;
						tvFastTip.setText(Common.cutTime(getResultTrainList().get(middlePosition).KD));
						// The first callback after a fling records the starting row.
						if(scrolled && !firstScrollIndexSetted){
							scrollStartIndex = firstVisibleItem;
							firstScrollIndexSetted = true;
						}
						// Once the first visible row is 7 or more rows from that start, the tip
						// message is sent; the flag keeps it to once per scroll. For example,
						// starting at 3 and reaching 10 gives a distance of 7 and shows the tip.
						if(Math.abs(scrollStartIndex - firstVisibleItem) >= 7 && firstScrollIndexSetted && !showFastTipMessageSended){
							handler.sendEmptyMessage(MSG_SHOW_FAST_TIP);
							showFastTipMessageSended = true;
						}
					}
				});
			}
			// The big-font layout draws no divider; every other layout gets a 1-pixel one.
			lvResults.setDividerHeight(!(pZZCXAdapter instanceof ZZCXBigFontAdapter) ? 1 : 0);
			// The forced-transfer footer is offered only for direct queries that found trains. Any
			// exception while adding it is swallowed, so the list still shows.
			if(!isTransferMode()){
				try{
					if(getResultTrainList() != null && getResultTrainList().size() > 0 && lvResults.getFooterViewsCount() <= 0){
						pnlQZZZ = View.inflate(getContext(), R.layout.part_qzzz, null);
						lvResults.addFooterView(pnlQZZZ);
					}
				}catch(Exception e){
				}
			}
			if(showCounter){
				setTrainCounter(getResultTrainList());
			}
		}
	}
	
	/**
	 * The badge shows the count only for a non-empty list. Result-layout views, when present, get
	 * the count text, the route and the date as yyyy.MM.dd.
	 */
	public void setTrainCounter(ArrayList<TrainInfo> trainlist){
		if (trainlist != null && trainlist.size() > 0) {
			int count = trainlist.size();
			String countString = String.valueOf(count);
			tvTrainCounter.setText(countString);
			tvTrainCounter.setVisibility(View.VISIBLE);
		} else {
			tvTrainCounter.setVisibility(View.GONE);
		}
		TextView tvTrainCount = ((TextView)findViewById(R.id.tv_train_count));
		TextView tvFdz = ((TextView)findViewById(R.id.tv_fdz));
		TextView tvDate = ((TextView)findViewById(R.id.tv_date_1_discri));
		if(tvTrainCount != null){
			// An empty list leaves the number blank in the "N trains in total" text.
			tvTrainCount.setText(String.format("共%s趟车", trainlist.size() > 0 ? trainlist.size() : ""));
		}
		if(tvFdz != null){
			// A transfer index of 0 or less, including the lazily created default TransferEx, is
			// treated as a direct route. Otherwise the transfer station's name is inserted between
			// the two ends.
			if(getTransferEx().getDzFzIdx() <= 0){
				tvFdz.setText(String.format("%s → %s", getFdzInfo().getFz(), getFdzInfo().getDz()));
			}else{
				String zm = getCoreZZCX().getZM(getTransferEx().getDzFzIdx());
				tvFdz.setText(String.format("%s → %s → %s", getFdzInfo().getFz(), zm, getFdzInfo().getDz()));
			}
		}
		if(tvDate != null){
			tvDate.setText(DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "yyyy.MM.dd"));
		}
	}
	
	Button btnZZ;
	Button btnYP;
	Button btnJP;
	/**
	 * Clears the list and hides the counter, then selects one of the three tabs. Only the flight
	 * tab hides the result panel.
	 */
	public void switchFunction(int flag){
		View pnlResult = findViewById(R.id.pnl_result);
		if(lvResults != null){
			lvResults.setAdapter(null);
		}
		tvTrainCounter.setVisibility(View.GONE);
		if(flag == R.id.btn_zz){
			btnJP.setSelected(false);
			btnYP.setSelected(false);
			btnZZ.setSelected(true);
			pnlResult.setVisibility(View.VISIBLE);
		}else if(flag == R.id.btn_yp){
			btnJP.setSelected(false);
			btnZZ.setSelected(false);
			btnYP.setSelected(true);
			pnlResult.setVisibility(View.VISIBLE);
		}else if(flag == R.id.btn_jp){
			btnZZ.setSelected(false);
			btnYP.setSelected(false);
			btnJP.setSelected(true);
			pnlResult.setVisibility(View.GONE);
		}
	}
	
	//查看历史
	ArrayList<HashMap<String, String>> pRecentLines = null;
	/**
	 * Opens the history dialog, or shows a message when there is no history. A row tap fills both
	 * stations and re-queries; the delete button clears everything.
	 */
	private void showHistory() {
		View view = View.inflate(getContext(), R.layout.dlg_history, null);

		lv_recentlines = (ListView) view
				.findViewById(R.id.Sys_lv_recentlines);
		pRecentLines = HistoryInputConvertor.convertHistoryInputZZCXlistToListOfHashmap(getLocalSettings().getHistoryZZ());
		// The SimpleAdapter maps row keys "a" and "b" onto the start and end text views.
		if (pRecentLines.size() > 0) {
			SimpleAdapter adapter = new SimpleAdapter(this, pRecentLines,
					R.layout.item_recentlines, new String[] { "a", "b" },
					new int[] { R.id.recentlines_star, R.id.recentlines_end });
			lv_recentlines.setAdapter(adapter);
			lv_recentlines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The row position indexes getHistoryZZ directly, so the converted row list
					// must keep the history's order and length.
					HistoryZZCX history = getLocalSettings().getHistoryZZ().get(arg2);
					setStation(history.getFz(), history.getDz());
					// The query is posted 200 ms later and the dialog is dismissed right after.
					handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
					dlgRlines.dismiss();
				}
			});
			dlgRlines = new CustomDialog(getContext(),R.style.dialog);
			dlgRlines.setContentView(view);
			dlgRlines.show();
			// The dialog's buttons exist only after setContentView and show, so the listeners are
			// attached here.
			dlgRlines.findViewById(R.id.btn_deleteAll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearHistory();
					dlgRlines.dismiss();
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "已经清空历史记录"));
				}
			});
			dlgRlines.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlgRlines.dismiss();
				}
			});
		} else {
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "暂无历史查询信息"));
		}
	}
	
	/**
	 * Saves the route currently typed into the two auto-complete fields.
	 */
	private void saveHistory() {
		String fz = ((EditText)findViewById(R.id.tStart)).getText().toString().trim();
		String dz = ((EditText)findViewById(R.id.tEnd)).getText().toString().trim();
		saveHistory(fz,dz);
	}

	/**
	 * Keeps history most-recent-first and saves it in every case. An existing match further down
	 * moves to the front, while a match at index 0 is left alone. A new route is inserted at the
	 * front, and the oldest is dropped past 10 entries: with 10 stored, adding one gives 11 and
	 * removes index 10. Matching relies on HistoryZZCX equality.
	 */
	private void saveHistory(String fz, String dz) {
		int idx = getLocalSettings().getHistoryZZ().indexOf(new HistoryZZCX(fz, dz));
		if(idx > 0){
			HistoryZZCX repeatHistory = getLocalSettings().getHistoryZZ().get(idx);
			getLocalSettings().getHistoryZZ().remove(idx);
			getLocalSettings().getHistoryZZ().add(0, repeatHistory);
		}else if(idx < 0){
			getLocalSettings().getHistoryZZ().add(0, new HistoryZZCX(fz, dz));
			int size = getLocalSettings().getHistoryZZ().size();
			if(size > 10){
				getLocalSettings().getHistoryZZ().remove(size - 1);
			}
		}
		getLocalSettings().saveAll(ZZCXActivity.this);
	}
	
	/**
	 * Clears the saved history and the label strip together, so the screen and the settings agree.
	 */
	private void clearHistory() {
		getLocalSettings().getHistoryZZ().clear();
		getLocalSettings().saveAll(this);
		labelsView.setLabels(null);
	}
	/**
	 * Runs the two-leg transfer search on a new thread. The first leg runs from the departure
	 * station to the first-leg station, and the second from the second-leg station to the arrival
	 * station. The merged, filtered list is then handed to the main looper.
	 */
	public void searchByTransfer(final Context context, String faZhan, String daoZhan, final TransferEx transferEx, final FilterCondition filterCondition) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				// The worker thread opens the progress dialog through the handler, which is bound
				// to the main looper.
				handler.sendEmptyMessage(MSG_Open_Progress);
				// The worker thread gets a Looper so the search engine can post its callbacks
				// here. Looper.loop() then blocks this thread until the last callback quits it.
				Looper.prepare();		
				final Looper looper = Looper.myLooper();
				// The first leg arrives at the station at getFzDzIdx and the second departs from
				// getDzFzIdx. When the two indexes differ, the trip changes between two stations.
				String fazhanZM = getCoreZZCX().getZM(transferEx.getFzDzIdx()); 
				new ZZCXCenter(getApp(), context, faZhan, fazhanZM, filterCondition, new onZZCXListener() {
					@Override
					public void onZZCXFinish(ArrayList<TrainInfo> trainList) {
						// The first leg is parked in resultTrainList until the second leg arrives
						// and TrainHelper.transferTrainSort combines them.
						setResultTrainList(trainList);
						String daoZhanZM = getCoreZZCX().getZM(transferEx.getDzFzIdx());
						new ZZCXCenter(getApp(), context, daoZhanZM, daoZhan, filterCondition, new onZZCXListener() {
							@Override
							public void onZZCXFinish(ArrayList<TrainInfo> trainList) {
								setResultTrainList(TrainHelper.transferTrainSort(getResultTrainList(), trainList));
								// As in a direct query, the options list is filled only when
								// empty, so clearing the filter before a new transfer rebuilds it
								// from the new results.
								if(getFilterCondition().getDdjFilter().size() <= 0){
									getFilterCondition().setDdjFilter(getAllDDJlistFromTrainList(getResultTrainList()));
								}
								if(needFilterByDDJ(getFilterCondition())){
									setResultTrainList(filterByDDJ(getResultTrainList(), getFilterCondition()));
								}
								handler.sendEmptyMessage(MSG_DATA_NOTIFY);
								// Shows the transfer-station chooser label once the transfer
								// results are in.
								handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", true));
								handler.sendEmptyMessage(MSG_Close_Progress);
								// The success callback and both error callbacks each call quit, so
								// no outcome leaves this thread blocked in the loop.
								looper.quit();
							}
							@Override
							public void onError(String msg) {
								handler.sendEmptyMessage(MSG_Close_Progress);
								looper.quit();
							}
						});
					}
					@Override
					public void onError(String msg) {
						handler.sendEmptyMessage(MSG_Close_Progress);
						looper.quit();
					}
				});
				Looper.loop();
			}
		};
		thread.start();
	}
	
	/**
	 * On a background thread, ranks candidate transfer stations by total travel distance. It
	 * stores them in the static Common.intersections_zzcx, which onTransferClick and the transfer
	 * label also read. It then starts the search for the best one, or reports that none exists.
	 */
	public void queryTransferList(final Context context, final String faZhan, final String daoZhan, FilterCondition filterCondition){
		Thread thread = new Thread(){
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				// The candidate collections are kept so makeTransferData can later find every
				// variant for a main station.
				setTransferExCollections(getCoreZZCX().searchByTransfer(faZhan, daoZhan));
				int tsSize = getTransferExCollections().size();
				if(tsSize > 0){
					Common.intersections_zzcx = new ArrayList<TransferInfo>();
					for(int i=0; i<tsSize; i++){
						TransferInfo transferInfo = new TransferInfo();
						TransferEx ts = getTransferExCollections().get(i).getMainStation();
						//取主中转站ID
						int csIdx =(ts.getFzDzIdx() == ts.getDzFzIdx() ? ((int)ts.getDzFzIdx()) : ((int)ts.getMainStationIdx()));
						transferInfo.setCHstationIdx(csIdx);
						String cs = getCoreZZCX().getZM(transferInfo.getCHstationIdx());
						//寻找从发站到中转站距离最短的车次
						int[] minInfo1 = getCoreZZCX().getMinDistance(faZhan, cs);
						//寻找从中转站到到站距离最短的车次
						int[] minInfo2 = getCoreZZCX().getMinDistance(cs, daoZhan);
						
						// Element 0 of each result is the shortest distance and element 1 the
						// train count, per the setters.
						transferInfo.setDistance1(minInfo1[0]);
						transferInfo.setCounter1(minInfo1[1]);
						transferInfo.setDistance2(minInfo2[0]);
						transferInfo.setCounter2(minInfo2[1]);
						transferInfo.setTransferEx(ts);
						
						// A candidate is kept only when both distances are below 99999.
						if(transferInfo.getDistance1()<99999 && transferInfo.getDistance2()<99999){
							Common.intersections_zzcx.add(transferInfo);
						}
					}
					// Sorts by ascending total distance. For example, 300 + 200 = 500 ranks before
					// 250 + 400 = 650, and equal totals keep their relative order.
					Collections.sort(Common.intersections_zzcx, (o1, o2) -> {
						if ((o1.getDistance1()+o1.getDistance2()) > (o2.getDistance1()+o2.getDistance2()))
							return 1;
						if ((o1.getDistance1()+o1.getDistance2()) < (o2.getDistance1()+o2.getDistance2()))
							return -1;
						return 0;
					});
					// The nearest candidate becomes the default transfer, and MSG_TRANSFER starts
					// its two-leg search without asking the user.
					if(Common.intersections_zzcx.size() > 0){
						setTransferEx(Common.intersections_zzcx.get(0).getTransferEx());
						handler.sendEmptyMessage(MSG_TRANSFER);
					}else{
						handler.sendEmptyMessage(MSG_HAVE_NOT_PASSING_TRAIN);
					}
				}else{
					handler.sendEmptyMessage(MSG_HAVE_NOT_PASSING_TRAIN);
				}
				handler.sendEmptyMessage(MSG_Close_Progress);
			}
		};
		thread.start();
	}
	
	/**
	 * Toggles the transfer-station grid. Opening it rebuilds the rows from the current ranking. A
	 * row's button lets the user pick one variant of that station; tapping the row itself picks
	 * the ranked default.
	 */
	public void onTransferClick(View view) {
		GridView lv_transfer = (GridView) findViewById(R.id.lv_transfer);
		// Anything but GONE counts as shown, so a second tap hides the grid.
		boolean show = (lv_transfer.getVisibility() == View.GONE ? false : true);
		if (!show) {
			setTransferAdapterInfoArrayList(makeTransferData(Common.intersections_zzcx));
			lv_transfer.setAdapter(new TransferAdapter(getContext(), getTransferAdapterInfoArrayList(), v -> {
				// The adapter tags each button with its row position, which picks the station's
				// collection.
				final int position = (Integer)v.getTag();
				TransferExCollection transferExCollection = getTransferAdapterInfoArrayList().get(position).getTransferExCollection();
				ArrayList<String> transferList = new ArrayList<>();
				for(TransferEx transferEx : transferExCollection.getList()){
					String fz = getFdzInfo().getFz();
					String zm = getCoreZZCX().getZM(transferEx.getFzDzIdx());
					String dzZM = getCoreZZCX().getZM(transferEx.getDzFzIdx());
					String dz = getFdzInfo().getDz();
					// A single-station change prints one chain; a change between two stations
					// prints both legs separated by a comma.
					if(transferEx.getFzDzIdx() == transferEx.getDzFzIdx()){
						transferList.add(String.format("%s -> %s -> %s", fz, zm, dz));
					}else{
						transferList.add(String.format("%s -> %s , %s -> %s", fz, zm, dzZM, dz));
					}
				}
				Common.showListSelector(getContext(), transferList, -1, (p,v1,pos,id)->{
					setTransferEx(getTransferAdapterInfoArrayList().get(position).getTransferExCollection().getList().get(pos));
					// Clearing the filter makes the next transfer search rebuild its options from
					// the new results.
					setFilterCondition(null);
					// The label is removed and the search rerun; both are queued, so they run in
					// that order.
					handler.sendMessageDelayed(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", false), 0);
					handler.sendEmptyMessage(MSG_TRANSFER);
				}, "请选择");
			}));
			lv_transfer.setOnItemClickListener((parent, view1, position, id) -> {
				findViewById(R.id.tv_ct).setVisibility(View.VISIBLE);
				findViewById(R.id.lv_transfer).setVisibility(View.GONE);
				// The grid rows follow the order of Common.intersections_zzcx, so the row position
				// picks the matching candidate.
				setTransferEx(Common.intersections_zzcx.get(position).getTransferEx());
				setFilterCondition(null);
				handler.sendEmptyMessage(MSG_TRANSFER);
			});
			lv_transfer.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_ct).setVisibility(View.VISIBLE);
			lv_transfer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds one display row per ranked candidate: before-transfer and after-transfer distances,
	 * their total, and the train counts. Each row also carries the full variant collection for its
	 * main station.
	 */
	public ArrayList<TransferAdapterInfo> makeTransferData(ArrayList<TransferInfo> intersections_zzcx){
		ArrayList<TransferAdapterInfo> list = new ArrayList<>();
		int l = intersections_zzcx.size();
		for (int i = 0; i < l; i++) {
			TransferInfo item = intersections_zzcx.get(i);
			
			TransferAdapterInfo it2 = new TransferAdapterInfo();
			it2.setMainStationName(getCoreZZCX().getZM(item.getTransferEx().getFzDzIdx())); 
			// %01d only sets a minimum width of 1, so the distance prints as a plain integer.
			it2.setDis1("中转前:" + String.format("%01d", item.getDistance1()) + "公里，");
			it2.setDis2("中转后:" + String.format("%01d", item.getDistance2()) + "公里，");
			it2.setDis3((item.getDistance1() + item.getDistance2()) +"公里 ");
			it2.setTc1(item.getCounter1() + "趟车");
			it2.setTc2(item.getCounter2() + "趟车");
			it2.setTransferExCollection(getTransferExCollectionByMainStationIdx(getTransferExCollections(), item.getTransferEx().getMainStationIdx()));
			list.add(it2);
		}
		return list;
	}

	/**
	 * A linear scan returns the first collection whose main station index matches, or a new empty
	 * collection when none does, so callers never get null.
	 */
	public TransferExCollection getTransferExCollectionByMainStationIdx(List<TransferExCollection> transferExCollections, int mainStationIdx) {
		TransferExCollection transferExCollection = new TransferExCollection();
		for (TransferExCollection ce : transferExCollections){
			if(ce.getMainStation().getMainStationIdx() == mainStationIdx){
				transferExCollection = ce;
				break;
			}
		}
		return transferExCollection;
	}
	
	/**
	 * Builds the same rows as makeTransferData, but as string maps. The subtitle names the
	 * second-leg station in parentheses when the trip changes between two stations.
	 */
	public ArrayList<HashMap<String, String>> makeTransferData_old(ArrayList<TransferInfo> intersections_zzcx){
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		int l = intersections_zzcx.size();
		for (int i = 0; i < l; i++) {
			TransferInfo item = intersections_zzcx.get(i);
			HashMap<String, String> it = new HashMap<>();
			it.put("title", getCoreZZCX().getZM(item.getTransferEx().getFzDzIdx()));
			it.put("dis1", "中转前:" + String.format("%01d", item.getDistance1()) + "公里，");
			it.put("dis2", "中转后:" + String.format("%01d", item.getDistance2()) + "公里，");
			it.put("dis3", "" + (item.getDistance1() + item.getDistance2()) +"公里 ");
			it.put("tc1", item.getCounter1() + "趟车");
			it.put("tc2", item.getCounter2() + "趟车");
			TransferEx transferEx = item.getTransferEx(); 
			it.put("subtitle", transferEx.getFzDzIdx() != transferEx.getDzFzIdx() ? 
					String.format("(%s)", getCoreZZCX().getZM(transferEx.getDzFzIdx())) : "");
			it.put("tc", "");
			list.add(it);
		}
		return list;
	}
	
	/**
	 * Transfer-chooser label. It is non-null only while attached to the result panel, which lets
	 * MSG_ATTACH_TRANSFER_LABLE add it once and remove it cleanly.
	 */
	View lytTransfer = null;
	
	/**
	 * Header of the current result layout. The pad layout holds it in place; the mobile layout
	 * inflates it as a list header.
	 */
	View lytHeader = null;
	/**
	 * Starts at -1, which matches no layout mode, so the first refreshData always builds a layout.
	 */
	int displayModeLastTime = -1;
	BasicAdapter pZZCXAdapter;
	/**
	 * Requests flight fares for the two cities. airQueryState stays 1 until the callback, and only
	 * error code 0 stores the response and posts the header update.
	 */
	public void getOfferAirTickets(final String fz, final String dz, String rq, int from){
		LogPrinter.v(String.format("机票查询：%s - %s , 日期：%s", fz, dz, rq));
		airQueryState = 1;
		Qunar.getTeJiaJiPiao(ZZCXActivity.this, fz, dz, new Qunar.OnResult() {
			@Override
			public void onFinish(int errorCode, QunarOfferTickets response) {
				LogPrinter.v(String.format("机票状态：%d", errorCode));
				airQueryState = 0;
				if(errorCode == 0){
					setQunarOfferTickets(response);
					handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
				}
			}
		});
	}
	
	/**
	 * Only transport 1, flights, is handled: the bus group is hidden and the air group is filled
	 * and shown.
	 */
	public void showHeader(int transport, String fz, String dz, ZZCXHeader header){
		if(transport == 1){
			//机票
			header.getBusViewGroup().setVisibility(View.GONE);
			makeJiPiaoView(header.getAirViewGroup(), getQunarOfferTickets());
			header.getAirViewGroup().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Behaves as a click on the today panel, reusing the tags set by makeJiPiaoView.
	 */
	public void onOtherTicketAreaClick(View view){
		View retView = findViewById(R.id.pnl_today);
		onHeaderClick(retView);
	}
	
	/**
	 * Opens the flight screen with the cities and date that makeJiPiaoView tagged onto the tapped
	 * panel.
	 */
	public void onHeaderClick(View view){
		String fz = view.getTag(R.id.tag_fz).toString();
		String dz = view.getTag(R.id.tag_dz).toString();
		String rq = view.getTag(R.id.tag_rq).toString();
		Common.startActivity(ZZCXActivity.this, JiPiaoActivity.class, new String[]{"startCity", "destCity", "rq"}, new String[]{fz, dz, rq});
	}
	
	/**
	 * Only shows a short fixed toast.
	 */
	public void onBusAreaClick(View view){
		Toast.makeText(getContext(), "ssssssss", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Fills the today and tomorrow fare panels from the first two tickets and tags each panel for
	 * onHeaderClick. Views are looked up through lvResults because the header lives inside the
	 * list. Any exception here is swallowed, leaving the header as it was.
	 */
	public void makeJiPiaoView(View retlayout, QunarOfferTickets response){
		try{
			LogPrinter.v("特价机票数量:" + response.getQunarTickets().size());
			if(retlayout != null){
				ArrayList<QunarTicket> tickets = response.getQunarTickets();
				if(tickets.size() > 0){
					String fz = getFdzInfo().getFz();
					String dz = getFdzInfo().getDz();
					// One row of view ids per panel: price, date text and the clickable panel. Row
					// i takes ticket i.
					int[][] paramsArray = new int[][]{{R.id.price_today, R.id.text_today, R.id.pnl_today}, {R.id.price_tomorrow, R.id.text_tomorrow, R.id.pnl_tomorrow}};
					for(int i=0;i<paramsArray.length; i++){
						QunarTicket jp = tickets.get(i);
						((TextView)lvResults.findViewById(paramsArray[i][0])).setText("￥" + jp.getPrice());
						((TextView)lvResults.findViewById(paramsArray[i][1])).setText(jp.getDate());
						View pnl = lvResults.findViewById(paramsArray[i][2]);
						pnl.setTag(R.id.tag_fz, fz);
						pnl.setTag(R.id.tag_dz, dz);
						pnl.setTag(R.id.tag_rq, jp.getDate());
					}
					ListView retList = ((ListView)lvResults);
					((TextView)retList.findViewById(R.id.text_title)).setText(Common.formatCity(fz) + " - " + Common.formatCity(dz));
					retlayout.setVisibility(View.VISIBLE);
				}
			}else{
				if(retlayout != null){
					retlayout.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/***************************************BEGIN HEADER ON ORIENTATION LANDS CODE ***************************************/
	boolean zzcxPadHeaderShowed = false;
	/**
	 * Shows the pad header and returns true, so setZZCXAdapter can record that it is shown.
	 */
	private boolean showZZCXPadHeader(){
		lytHeader.setVisibility(View.VISIBLE);
		return true;
	}
	
	/**
	 * Walks the view tree recursively. Every TextView below the given view gets the size in sp and
	 * white text; other non-group views are skipped.
	 */
	public void setZZCXPadHeaderSize(View view, int fontSize){
		try{
			if(view instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) view;
				for(int i=0; i<vg.getChildCount();i++){
					View v = vg.getChildAt(i);
					setZZCXPadHeaderSize(v, fontSize);
				}
			}else if(view instanceof TextView){
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				((TextView)view).setTextColor(0xFFFFFFFF);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/***************************************END HEADER ON ORIENTATION LANDS CODE ***************************************/
	
	/***************************************BEGIN  MOBILE DISPLAY CODE ***************************************/
	
	public CoreZZCX getCoreZZCX() {
		// Created lazily, so code that runs before init still gets an engine.
		if(coreZZCX == null){
			coreZZCX = new CoreZZCX(ZZCXActivity.this);
		}
		return coreZZCX;
	}
	public void setCoreZZCX(CoreZZCX coreZZCX) {
		this.coreZZCX = coreZZCX;
	}
	/**
	 * Rebuilds the result layout only when the mode differs from the last build; mode 0 means the
	 * pad layout.
	 */
	private void addResultLayout(LocalSettings localSettings) {
		if(displayModeLastTime != localSettings.getMobileLayoutMode()){
			addResultLayout(localSettings.getMobileLayoutMode() == 0);
			displayModeLastTime = localSettings.getMobileLayoutMode();
		}
	}

	/**
	 * Replaces the result panel's contents and resets the header state. The pad layout has a fixed
	 * header and gives HVListView its head row. The mobile layout adds the air and bus header as a
	 * list header, with both groups hidden until fares arrive.
	 */
	private void addResultLayout(boolean isPad) {
		lytResults.removeAllViews();
		zzcxPadHeaderShowed = false;
		realHeader = null;
		lytHeader = null;
		if(isPad){
			lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_pad, null));
			lytHeader = findViewById(R.id.pnl_zzcx_pad_header);
			lvResults = (ListView)findViewById(R.id.lv_results);
			if(lvResults instanceof HVListView){
				((HVListView)lvResults).mListHead = (LinearLayout)findViewById(R.id.head);
			}
		}else{
			lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_mobile, null));
			lytHeader = View.inflate(this, R.layout.header_air_bus, null);
			setZzcxHeader(new ZZCXHeader(lytHeader.findViewById(R.id.pnl_zzcx_header), lytHeader.findViewById(R.id.pnl_bus)));
			getZzcxHeader().getAirViewGroup().setVisibility(View.GONE);
			getZzcxHeader().getBusViewGroup().setVisibility(View.GONE);
			lvResults = (ListView)findViewById(R.id.lv_results);
			// The header is added before refreshData calls setAdapter, which older ListView
			// versions require.
			lvResults.addHeaderView(lytHeader);
			realHeader = (lytHeader.findViewById(R.id.pnl_zzcx_header));
			realHeader.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the adapter by layout mode: 0 is pad, 1 classic, 2 standard, and any other value
	 * big-font. Pad mode also shows and styles the header, and the big-font adapter also gets the
	 * color-separation setting.
	 */
	private BasicAdapter setZZCXAdapter(LocalSettings localSettings) {
		if(localSettings.getMobileLayoutMode() == 0){
			if(!zzcxPadHeaderShowed){
				zzcxPadHeaderShowed = showZZCXPadHeader();
			}
			setZZCXPadHeaderSize(lytHeader, localSettings.getFontSize());
			return new ZZCXPadAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX, localSettings.getFontSize());
		}else if(localSettings.getMobileLayoutMode() == 1) {
			return new ZZCXClassicAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX);
		}else if(localSettings.getMobileLayoutMode() == 2){
			return  new ZZCXAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX, localSettings.getFontSize());
		}else{
			return new ZZCXBigFontAdapter(getBaseContext(), getResultTrainList(), FFlag.ZZCX, localSettings.getFontSize()
					,getLocalSettings().isDzColorSeparation());
		}
	}
	
	/***************************************END  MOBILE DISPLAY CODE ***************************************/
	private Handler handler = new Handler(Looper.myLooper()) {
		// The handler was created while the activity's fields were initialized, on the main
		// thread, so its Looper is the main one. Worker threads and query callbacks post here to
		// touch views.
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
				case MSG_Open_Progress:{
					// The waiting dialog is built once and reused. Its message line shows only
					// when the message carries a non-empty "msg".
					if(dlgWaitting == null){
						dlgWaitting = new Dialog(ZZCXActivity.this, R.style.dialog_transfer_dim);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
					}
					String message = msg.getData().getString("msg");
					if(message != null && !TextUtils.isEmpty(message)){
						((TextView)dlgWaitting.findViewById(R.id.message)).setText(message);
						((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
					}else{
						((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
					}
					// Checking isShowing means repeated open requests never stack dialogs.
					if(!dlgWaitting.isShowing()){
						dlgWaitting.show();	
					}
					break;}
				case MSG_Close_Progress:{
					if(dlgWaitting != null){
						dlgWaitting.cancel();
					}
					break;}
				case MSG_DisplayMessage:{
					String message = msg.getData().getString("msg");
					SDToast.makeText(ZZCXActivity.this, message, 0).show();
					break;}
				// Queries only when both names exactly match an entry in the station auto-complete
				// list; otherwise it reports which input is empty or wrong.
				case MSG_ZZCX_AUTO_DETECTION:{
					String fz = getFdzInfo().getFz();
					String dz = getFdzInfo().getDz();
					if(!TextUtils.isEmpty(fz) && !TextUtils.isEmpty(dz)){
						int fzIdx = getApp().getDataCenter().getAutoCompleteHZ().indexOf(fz);
						int dzIdx = getApp().getDataCenter().getAutoCompleteHZ().indexOf(dz);
						if(!(fzIdx <0 || dzIdx < 0)){
							handler.sendMessage(Common.nMessage(MSG_ZZCX, new String[]{"fz", "dz"}, new String[]{fz, dz}));
						}else{
							handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "输入站名错误"));
						}
					} else if(TextUtils.isEmpty(fz) && TextUtils.isEmpty(dz)){
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "发站与到站不能为空"));
					} else if(TextUtils.isEmpty(fz)){
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "发站不能为空"));
					} else if(TextUtils.isEmpty(dz)){
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "到站不能为空"));
					} else{
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请检查发站与到站是否正确"));
					}
					break;}
				case MSG_DATETIME_PICKER:
					// The picker opens on the current travel date, passed in millis.
					Common.startActivityForResult(ZZCXActivity.this, DateWidget.class, Common.nBundle(DateWidget.KEY_TIME_MILLIS, getCalendar().getTimeInMillis()), RCODE_DATEPICKER);
					break;
				case MSG_DIALOG_CANCEL:{
					if(dlgMessage != null){
						dlgMessage.cancel();
					}
					break;}
				case MSG_ZZCX_FAIL:{
					// Redraws the list; a null result makes refreshData a no-op. Error 0 asks
					// whether to run a transfer search. Accepting clears the filter first so its
					// options come from the transfer results.
					refreshData(true);
					int error = msg.getData().getInt("error");
					if(error == 0){
						Common.showDialog(ZZCXActivity.this, "提示", "无直达车次,使用中转查询?", "确定", "取消", (dialog, which) -> {
							if(which == Dialog.BUTTON_POSITIVE){
								setFilterCondition(null);
								handler.sendMessage(Common.nMessage(MSG_ZZCX_TRANSFER));
							}else{
								handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
							}
							dialog.dismiss();
						});
					}else{
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", getErrorDescription(error)));
					}
					break;}
				case MSG_ZZCX_SUCCESS:{
					// "yp" comes from the data bundle of the MSG_ZZCX message and defaults to
					// false. It is forwarded as ypSearchMode, which suppresses the train counter.
					boolean yp = msg.getData().getBoolean("yp", false);
					handler.sendMessage(Common.nMessage(MSG_DATA_NOTIFY, Common.nBundle("ypSearchMode", yp)));
					getApp().setZZCXfz(et_start.getText().toString().trim());
					getApp().setZZCXdz(et_end.getText().toString().trim());
					getApp().setZZCXrq(DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "yyyy-MM-dd"));
					saveHistory();
					// Records the route of the last successful query; MSG_ZZCX compares against it
					// to decide whether to reset the filter.
					if(!getLastFDZInfo().getFz().equals(getFdzInfo().getFz()) || !getLastFDZInfo().getDz().equals(getFdzInfo().getDz())){
						setLastFDZInfo(new FDZInfo(getFdzInfo().getFz(), getFdzInfo().getDz()));
					}
					break;}
				case MSG_DATA_NOTIFY:{
					refreshData(!msg.getData().getBoolean("ypSearchMode", false));
					
					//有列车结果时显示机票信息
					if(getZzcxHeader() != null && airQueryState == 0 
							&& getApp().getSVRSettings().isJpZZCX()
							&& getQunarOfferTickets() != null){ 
						handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
					}
					break;}
				case MSG_GET_OFFER_AIR_TICKETS_OK:
					// getQunarOfferTickets creates an empty object when none is stored, so only a
					// mobile header and a non-empty ticket list lead to showHeader.
					if(getZzcxHeader() != null && getQunarOfferTickets().getQunarTickets().size() > 0){
						showHeader(1, getFdzInfo().getFz(), getFdzInfo().getDz(), getZzcxHeader());
					}
					break;
				case MSG_FilterByConditions:{
					// A filter change simply reruns the full validation and query path.
					handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
					break;}
				case MSG_ZZCX_TRANSFER:{
					// Transfer mode is set before the worker starts, so refreshData leaves out the
					// forced-transfer footer.
					setTransferMode(true);
					queryTransferList(getContext(), getFdzInfo().getFz(), getFdzInfo().getDz(), getFilterCondition());
					break;}
				case MSG_HAVE_NOT_PASSING_TRAIN:{
					Common.showDialog(ZZCXActivity.this, "提示", "没有可以直接中转的车站!", "知道了", null, (dialog, which) -> {
						handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
						dialog.dismiss();
					});
					break;}
				case MSG_ZZCX:{
					// A new direct query hides the suggestion grid, leaves transfer mode and
					// removes the transfer label.
					if(pnlDynamic != null){
						pnlDynamic.setVisibility(View.GONE);
					}
					setTransferMode(false);
					handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", false));
					String fz = msg.getData().getString("fz");
					String dz = msg.getData().getString("dz");
					// Outside display mode 3, a change of either station discards both the app's
					// and this screen's filter. Stale options from the old route are then never
					// applied to the new one.
					if(getLocalSettings().getDisplayMode() != 3 && (!getLastFDZInfo().getFz().equals(fz) || !getLastFDZInfo().getDz().equals(dz))){
						getApp().setZZCXFilterCondition(null);
						setFilterCondition(null);
					}
					myZZCX(fz, dz, getFilterCondition(), msg.getData());
					//开启机票查询
					if(getApp().getSVRSettings().isJpZZCX()){
						// DATE is stored as yyyyMMdd. The substrings split it 4 + 2 + 2 and rejoin
						// the parts with dashes into yyyy-MM-dd.
						String rq = getFilterCondition().getDATE().substring(0, 4) + "-" 
								+ getFilterCondition().getDATE().substring(4, 6) + "-" 
								+ getFilterCondition().getDATE().substring(6);
						handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS
								, new String[]{"fz", "dz", "rq"}
								, new String[]{fz, dz, rq}));
					}
					// The crash report records the stations of the latest query.
					getApp().getCrashReport().setFz(fz);
					getApp().getCrashReport().setDz(dz);
					break;}
				case MSG_ATTACH_TRANSFER_LABLE:{
					// The label is added once, pinned bottom-center in the result panel with a
					// slide-in animation, and shows the candidate count. Hiding removes it and
					// nulls the field, so the next show rebuilds it with a fresh count.
					if(msg.getData().getBoolean("show")){
						if(lytTransfer == null){
							lytTransfer = View.inflate(getContext(), R.layout.lyt_transfer, null);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							((RelativeLayout)findViewById(R.id.pnl_result)).addView(lytTransfer, params);
							((TextView)lytTransfer.findViewById(R.id.tv_ct)).setText(String.format("选择中转站(共%d个)", Common.intersections_zzcx.size()));
							Animation am = AnimationUtils.loadAnimation(
									ZZCXActivity.this,
									R.anim.translate_bottom_in);
							lytTransfer.startAnimation(am);
						}
					}else{
						if(lytTransfer != null){
							((RelativeLayout)findViewById(R.id.pnl_result)).removeView(lytTransfer);
							lytTransfer = null;
						}
					}
					break;}
				case MSG_QUERY_TRAIN_DETAILS:{
					// The app's train map is cleared to hold only the chosen train, keyed by
					// fullTrainNo. Fare dates and prices are copied into arrays for the details
					// screen, and the train code is the part of CC before the first "/".
					int pos = Integer.parseInt(msg.getData().getString("pos"));
					TrainInfo ti = getResultTrainList().get(pos);
					getApp().getTrainInfos().clear();
					getApp().getTrainInfos().put(ti.fullTrainNo, ti);
					String fullCode = ti.CC;
					String[] listRQ = null, listPrice = null;
					if(getQunarOfferTickets() != null){
						int ticketCount = getQunarOfferTickets().getQunarTickets().size();
						listRQ = new String[ticketCount];
						listPrice = new String[ticketCount];
						for(int i=0;i<ticketCount;i++){
							listRQ[i] = getQunarOfferTickets().getQunarTickets().get(i).getDate();
							listPrice[i] = getQunarOfferTickets().getQunarTickets().get(i).getPrice();
						}
					}
					Bundle nb = Common.nBundle(new String[]{"model","title", "traincode", "fullcode", "rq", "listRQ", "listPrice", "fromZZCX"}
					, new Object[]{"0","title", fullCode.split("/")[0], ti.fullTrainNo, DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "yyyyMMdd"), listRQ, listPrice, true});
					Common.startActivity(ZZCXActivity.this, TrainInfoActivity.class, nb);
					break;}
				case MSG_GET_OFFER_AIR_TICKETS:{
					String fz = msg.getData().getString("fz");
					String dz = msg.getData().getString("dz");
					String rq = msg.getData().getString("rq");
					// City names pass through Common.formatCity before the fare request.
					getOfferAirTickets(Common.formatCity(fz), Common.formatCity(dz), rq, 2);
					break;}
				case MSG_SHOW_FAST_TIP:
					// Pending duplicates are dropped. The tip becomes visible only when the user
					// setting allows it; the idle scroll state hides it again.
					handler.removeMessages(MSG_SHOW_FAST_TIP);
					if(getLocalSettings().isShowZZCXFastTip()){
						tvFastTip.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_TRANSFER:
					// Runs the two-leg search for whichever transfer is currently chosen.
					ZZCXActivity.this.searchByTransfer(getContext(), getFdzInfo().getFz(), getFdzInfo().getDz(), getTransferEx(), getFilterCondition());
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Message codes for the handler's switch. Each must differ from the others, since they are
	 * case labels of one switch.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_ZZCX = 0x118;
	final int MSG_ZZCX_SUCCESS = 0x119;
	final int MSG_ZZCX_FAIL = 0x120;
	final int MSG_FilterByConditions = 0x121;
	// 日期选择
	final int MSG_DATETIME_PICKER = 290;
	/**
	 * Posted by nearly every query trigger; it checks the inputs before MSG_ZZCX runs the query.
	 */
	final int MSG_ZZCX_AUTO_DETECTION = 293;
	final int MSG_DIALOG_CANCEL = 295;
	final int MSG_ZZCX_TRANSFER = 296;
	final int MSG_DATA_NOTIFY = 304;
	final int MSG_ATTACH_TRANSFER_LABLE = 305;
	final int MSG_HAVE_NOT_PASSING_TRAIN = 307;
	final int MSG_QUERY_TRAIN_DETAILS = 326;
	final int MSG_GET_OFFER_AIR_TICKETS = 328;
	final int MSG_GET_OFFER_AIR_TICKETS_OK = 329;
	final int MSG_SHOW_FAST_TIP = 337;
	final int MSG_TRANSFER = 338;
	
	AutoCompleteTextView et_start = null;
	AutoCompleteTextView et_end = null;
	TextView tvTrainCounter;
	TextView tvFastTip;
	/**
	 * True while the shown results come from a transfer search. It changes how filter results
	 * rerun and whether the footer is added.
	 */
	boolean transferMode = false;
	/**
	 * Set once the station grid's columns have been computed.
	 */
	boolean onGlobalLayouted;
	View pnlDynamic;
	View pnlQZZZ;//强制中转布局（lvResults的底部视图）
	/**
	 * Air-fare panel inside the mobile header, hidden when built.
	 */
	View realHeader;
	GridView gvZm;
	LabelsView labelsView;
	TextView tvZZCXFz;
	TextView tvZZCXDz;
	View testModeTip;
	/**
	 * Latest fare response. The getter never returns null, but before any response the object it
	 * returns holds no stored data.
	 */
	QunarOfferTickets qunarOfferTickets = null;
	public boolean isTransferMode() {
		return transferMode;
	}
	public void setTransferMode(boolean transferMode) {
		this.transferMode = transferMode;
	}
	/**
	 * Created lazily so a date is always available.
	 */
	public Calendar getCalendar() {
		if(calendar == null){
			calendar = Calendar.getInstance();
		}
		return calendar;
	}
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	public int getFilterTimeOpt() {
		return filterTimeOpt;
	}
	public void setFilterTimeOpt(int filterTimeOpt) {
		this.filterTimeOpt = filterTimeOpt;
	}
	public QunarOfferTickets getQunarOfferTickets(){
		if(qunarOfferTickets == null){
			qunarOfferTickets = new QunarOfferTickets();
		}
		return qunarOfferTickets;
	}
	public void setQunarOfferTickets(QunarOfferTickets qunarOfferTickets){
		this.qunarOfferTickets = qunarOfferTickets;
	}
	ZZCXHeader zzcxHeader;
	public ZZCXHeader getZzcxHeader() {
		return zzcxHeader;
	}
	public void setZzcxHeader(ZZCXHeader zzcxHeader) {
		this.zzcxHeader = zzcxHeader;
	}
	int airQueryState = 0;//0未在查询 1正在查询
	RelativeLayout lytResults = null;
	
	TransferEx transferEx;
	List<TransferExCollection> transferExCollections;
	/**
	 * The lazily created default has no transfer index set, which setTrainCounter treats as a
	 * direct route.
	 */
	public TransferEx getTransferEx() {
		if(transferEx == null){
			transferEx = new TransferEx();
		}
		return transferEx;
	}
	public void setTransferEx(TransferEx transferEx) {
		this.transferEx = transferEx;
	}
	public List<TransferExCollection> getTransferExCollections() {
		if(transferExCollections == null){
			transferExCollections = new ArrayList<TransferExCollection>();
		}
		return transferExCollections;
	}
	public void setTransferExCollections(List<TransferExCollection> transferExCollections) {
		this.transferExCollections = transferExCollections;
	}
	FDZInfo lastFDZInfo;
	/**
	 * Both fields are reset from the auto-complete text on every call, so the on-screen text is
	 * the source of truth. Values passed to setFdzInfo last only until the next call.
	 */
	public FDZInfo getFdzInfo() {
		if(fdzInfo == null){
			fdzInfo = new FDZInfo();
		}
		fdzInfo.setFz(et_start.getText().toString().trim());
		fdzInfo.setDz(et_end.getText().toString().trim());
		return fdzInfo;
	}
	public void setFdzInfo(FDZInfo fdzInfo) {
		this.fdzInfo = fdzInfo;
	}
	/**
	 * Starts as two empty strings, so the first query always counts as a route change.
	 */
	public FDZInfo getLastFDZInfo() {
		if(lastFDZInfo == null){
			lastFDZInfo = new FDZInfo("", "");
		}
		return lastFDZInfo;
	}
	public void setLastFDZInfo(FDZInfo lastFDZInfo) {
		this.lastFDZInfo = lastFDZInfo;
	}
	ArrayList<TransferAdapterInfo> transferAdapterInfoArrayList;
	public ArrayList<TransferAdapterInfo> getTransferAdapterInfoArrayList() {
		if(transferAdapterInfoArrayList == null){
			transferAdapterInfoArrayList = new ArrayList<TransferAdapterInfo>();
		}
		return transferAdapterInfoArrayList;
	}
	public void setTransferAdapterInfoArrayList(ArrayList<TransferAdapterInfo> transferAdapterInfoArrayList) {
		this.transferAdapterInfoArrayList = transferAdapterInfoArrayList;
	}
	
	FDZInfo fdzInfo;
	FilterCondition filterCondition = null;
	/**
	 * A null condition is the reset signal: a default is built with the date, the time range from
	 * filterTimeOpt, an empty extension and the hide-offline setting. Every call also rewrites
	 * DATE from the calendar, so date changes apply to an existing filter.
	 */
	public FilterCondition getFilterCondition() {
		if(filterCondition == null){
			int[] timeRange = TimeFilter.getTimeRange(getFilterTimeOpt());
			filterCondition = new FilterCondition();
			filterCondition.setDATE(DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "yyyyMMdd"));
			filterCondition.setTimeFrom(timeRange[0]);
			filterCondition.setTimeTo(timeRange[1]);
			filterCondition.setFilterEx(new FilterExtend());
			filterCondition.setHideOffline(getLocalSettings().isHideOffline());
		}else{
			filterCondition.setDATE(DateUtils.getCurrentDateTime(getCalendar().getTimeInMillis(), "yyyyMMdd"));
		}
		return filterCondition;
	}
	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}
	public ArrayList<TrainInfo> getResultTrainList() {
		return resultTrainList;
	}
	public void setResultTrainList(ArrayList<TrainInfo> resultTrainList) {
		this.resultTrainList = resultTrainList;
	}
	
	/**
	 * The suggestion adapter lives on the app object, so its filtered state persists across
	 * screens.
	 */
	public CityAdapter getCityAdapter() {
		return getApp().getCityAdapter();
	}
	
	/**
	 * Shows each history route as a "from - to" label. Tapping one fills both stations and
	 * queries. The bounds check skips labels left over after the history shrank.
	 */
	public void showHistoryInZZCX(boolean b) {
		if (b) {
			labelsView.setLabels(getLocalSettings().getHistoryZZ(),new LabelsView.LabelTextProvider<HistoryZZCX>() 
					{
				@Override
				public CharSequence getLabelText(TextView label, int position, HistoryZZCX data) {
					return data.getFz() + " - " + data.getDz();
				}
				});
			labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
				@Override
				public void onLabelClick(TextView label, Object data, int position) {
					if(position >= getLocalSettings().getHistoryZZ().size()){
						return;
					}
					HistoryZZCX hl = getLocalSettings().getHistoryZZ().get(position);
					setStation(hl.getFz(), hl.getDz());
					handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				}
			});
			labelsView.setVisibility(View.VISIBLE);
		} else {
			labelsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens BaiKeActivity for the long-pressed station when online, and otherwise shows the
	 * no-network message. Returning false reports the long press as not consumed.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = (parent, view, position, id) -> {
		if(Common.isNetworkConnected(getContext())){
			try{
				String zm = ((TextView)view).getText().toString(); 
				Common.startActivity(getContext(), BaiKeActivity.class, Common.nBundle("zm", zm));
			}catch(Exception e){
			}
		}else{
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network_v1)));
		}
		return false;
	};
	
	/**
	 * Shows a list of four fixed options whose clicks do nothing.
	 */
	public void test(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("华为市场");
		list.add("小米市场");
		list.add("应用宝");
		list.add("原始页面");
		Common.showListSelector(getContext(), list, -1, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return;
			}
		}, "请选择打开方式");
	}


}
