/*
 * Runs three lookups from one input field: a train lookup (CCCX), a station timetable (CZCX) and a
 * ZWD mode that validates the train and opens another screen. The active mode is never stored; it
 * is read back from which of the three mode buttons is selected. Clicks, dialogs and the custom
 * keyboard post messages to one Handler, whose MSG_ZZCX_AUTO_DETECTION case turns the input into a
 * mode-specific query. Query callbacks filter rows into pResults and post success or fail
 * messages, which end in refreshData rebuilding the list. Input history is kept per mode in
 * LocalSettings, most recent first and capped at ten entries.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.HVListView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import solvinix.com.R;
import solvinix.com.adapter.BasicAdapter;
import solvinix.com.adapter.CCFilterAdapter;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.ZWDAdapter;
import solvinix.com.adapter.ZZCXAdapter;
import solvinix.com.adapter.ZZCXBigFontAdapter;
import solvinix.com.adapter.ZZCXClassicAdapter;
import solvinix.com.adapter.ZZCXPadAdapter;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.inter.IOnRunnableCompleted;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.HistoryInputConvertor;
import solvinix.com.utils.SortTrainOrder;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.core.CCCXFactory;
import solvinix.com.utils.h12306.core.CoreCZCX;
import solvinix.com.utils.h12306.core.ZZCXCenter;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class ActivityCCCZ extends BaseActivity implements View.OnClickListener {
	/**
	 * Station-result filters applied by filterTrainsBySimpleFilter: ALL keeps every row, DIR_SX
	 * keeps even train numbers, DIR_XX odd ones, ONLY_SF rows whose SFZ equals the station and
	 * ONLY_ZD rows whose ZDZ equals it.
	 */
	public enum CCSimpleFilter {
		ALL, DIR_SX, DIR_XX, ONLY_SF, ONLY_ZD
	}

	/**
	 * Request code passed to startActivityForResult for the date picker and matched again in
	 * onActivityResult.
	 */
	final int RCODE_DATEPICKER = 2305;
	final int RCode_GET_VERFIY_CODE = 7;

	/**
	 * Handler message codes; the derived ones are 281 and 288 for CCCX and 1826 and 1827 for CZCX.
	 * All sixteen values differ, so no two cases in the handler's switch collide.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_CCCX = 280;
	final int MSG_CCCX_SUCCESS = MSG_CCCX + 1;
	final int MSG_CCCX_FAIL = MSG_CCCX + 8;
	final int MSG_CZCX = 1825;
	final int MSG_CZCX_SUCCESS = MSG_CZCX + 1;
	final int MSG_CZCX_FAIL = MSG_CZCX + 2;
	final int MSG_DATETIME_PICKER = 290;
	final int MSG_FilterByConditions = 289;
	final int MSG_ZZCX_AUTO_DETECTION = 293;

	final int MSG_DIALOG_CANCEL = 295;
	final int MSG_DATA_NOTIFY = 304;
	final int MSG_ATTACH_TRANSFER_LABLE = 305;
	final int MSG_SHOW_FAST_TIP = 337;

	/**
	 * Filter snapshot the handler takes just before each query; myCZCX reads its time range to
	 * decide whether allRecordCount may be updated.
	 */
	FilterCondition mFilter;
	/**
	 * Rows currently shown and exported to PDF; replaced on each successful query, cleared on
	 * failure and nulled when onResume sees the app's reset flag.
	 */
	ArrayList<TrainInfo> pResults;
	/**
	 * Set only when the screen opens with a "station" extra; it changes the sort and the title
	 * text.
	 */
	boolean queryStationMode;
	/**
	 * Updated only when the simple filter is ALL, no type flag is set and the time range is the
	 * full day; the print button compares it with pResults' size.
	 */
	int allRecordCount;// result rows count of the station query without filters

	Dialog dlgWaitting;
	AlertDialog dlgMessage;

	AutoCompleteTextView edTrain;
	TextView tvTrainCounter;
	TextView tvFastTip;
	RelativeLayout lytResults;
	/**
	 * Query date; it is formatted as yyyyMMdd for the filters and for the detail and ZWD screens.
	 */
	Calendar calToday;
	ListView lvResults;
	BasicAdapter pCCCXAdapter;
	NormalDialog dlgFilter;
	/**
	 * Guards the grid column calculation so it runs on the first layout that has a real width.
	 */
	boolean onGlobalLayouted;

	ZWDAdapter zwdAdapter;
	List<String> cclist;
	CCFilterAdapter<String> ccAdapter;

	GridView gvZm;
	View pnlDynamic;
	LinearLayout headView;// zzcx head view

	/**
	 * Index into TimeFilter.TIME_FILTER_IDS and TimeFilter.getTimeRange; the filter dialog sets it
	 * to 0 through 4.
	 */
	int filterTimeOpt;
	/**
	 * Extended filter chosen in the dialog; getFilters hands this same object to each query, and
	 * the dialog's OK button replaces it with a new one.
	 */
	FilterExtend filterExTMP;

	LinearLayout lytHeader;

	/**
	 * Repeating delete used while the custom keyboard's delete key is held; it exists only when
	 * the activity has a parent.
	 */
	CountDownTimer countDownTimerup;
	CCSimpleFilter aCCSimpleFilter;
	/**
	 * Set when the user picks the system keyboard key; while true, focusing the field shows the
	 * system keyboard instead of the custom one.
	 */
	boolean lockSystemKeyboard;
	/**
	 * Custom keyboard panel taken from the parent activity; it stays null without a parent, and
	 * the keyboard helpers then do nothing.
	 */
	View vUserDefineKeyboard;

	/**
	 * layout mode used for the last result layout
	 */
	int displayModeLastTime = -1;

	/**
	 * History dialog parts, rebuilt on each showHistory call.
	 */
	ListView lv_recentlines;
	ArrayList<HashMap<String, String>> pRecentLines;
	CustomDialog dlgRlines;

	/**
	 * Row last tapped in the results; it is cached in the app's train map before the detail screen
	 * opens.
	 */
	TrainInfo trainInfo;

	/**
	 * Starts with ALL so station results are unfiltered until a simple-filter button is tapped.
	 */
	public ActivityCCCZ() {
		this.aCCSimpleFilter = CCSimpleFilter.ALL;
	}

	/**
	 * Refreshes the suggestion grid under the input after each edit.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Code that writes the field itself raises the threshold to 100 first (switchFunction,
			// the history dialog), so this return skips suggestion filtering for those writes;
			// typing runs with threshold 1.
			if (edTrain.getThreshold() > 10 || edTrain.getThreshold() > 10) {
				return;
			}

			String t = s.toString();
			if (!TextUtils.isEmpty(t)) {
				pnlDynamic.setVisibility(View.VISIBLE);

				// CZCX filters the app's shared city adapter and CCCX or ZWD the train adapter;
				// filtering is asynchronous, so the grid gets the adapter in the completion
				// callback.
				if (getCurrentFunction() == FFlag.CZCX) {
					getCityAdapter().getFilter().filter(t, new Filter.FilterListener() {
						@Override
						public void onFilterComplete(int count) {
							gvZm.setAdapter(getCityAdapter());
							gvZm.setOnItemClickListener(mOnItemClickListener);
						}
					});
				} else if (getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.ZWD) {
					getCcAdapter().getFilter().filter(t, new Filter.FilterListener() {
						@Override
						public void onFilterComplete(int count) {
							gvZm.setAdapter(getCcAdapter());
							gvZm.setOnItemClickListener(mOnItemClickListener);
						}
					});
				}
			} else {
				// Clearing the text hides the panel and detaches both the adapter and the click
				// listener from the grid.
				pnlDynamic.setVisibility(View.GONE);
				gvZm.setAdapter(null);
				gvZm.setOnItemClickListener(null);
			}
		}
	};
	/**
	 * Handles a tap on a suggestion: copies its text into the field, moves the cursor to the end
	 * and starts the query for the current mode.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view;
			String zm = tv.getText().toString();
			edTrain.setText(zm);

			if (!TextUtils.isEmpty(edTrain.getText())) {
				edTrain.setSelection(edTrain.getText().length());
			}

			if (getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.ZWD) {
				getCcAdapter().getFilter().filter("随便写一个东西让他为空");// clear the suggestion list
				gvZm.setAdapter(getCcAdapter());
				// The query goes through MSG_ZZCX_AUTO_DETECTION, which picks the lookup for the
				// current mode.
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			} else if (getCurrentFunction() == FFlag.CZCX) {
				getCityAdapter().getFilter().filter("随便写一个东西让他为空");// clear the suggestion list
				gvZm.setAdapter(getCityAdapter());
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			}

			// The suggestion panel and custom keyboard close once a choice is made.
			pnlDynamic.setVisibility(View.GONE);
			changeUserDefineKeyBoardVisiable(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cccx);

		// loadConfig must run before ini, because ini uses edTrain and the counter view that
		// loadConfig looks up.
		loadConfig();
		ini();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling stops pending delete ticks after the screen is gone; the timer is null when
		// no parent existed.
		if (countDownTimerup != null) {
			countDownTimerup.cancel();
			countDownTimerup = null;
		}
	}

	/**
	 * Sets up one of two layouts. With a "station" extra it enters station mode, hides the input
	 * section, shows the title and direction bar, switches to CZCX and queries at once. Otherwise
	 * it sizes the suggestion grid and attaches the text watcher. Both paths then wire the
	 * keyboards and the print button.
	 */
	public void ini() {
		pnlDynamic = findViewById(R.id.pnl_input_dynamic);
		pnlDynamic.setVisibility(View.GONE);
		findViewById(R.id.pnl_title).setVisibility(View.GONE);

		if (getIntent().hasExtra("station")) {

			String station = getIntent().getStringExtra("station");

			setQueryStationMode(true);

			findViewById(R.id.lyt_part1).setVisibility(View.GONE);
			findViewById(R.id.pnl_title).setVisibility(View.VISIBLE);
			findViewById(R.id.pnl_cc_direct).setVisibility(View.VISIBLE);
			((ScrollForeverTextView) findViewById(R.id.title1)).setText(String.format("%s站 时刻表", station));

			// switchFunction loads the CZCX history into the field, so setTrain afterwards must
			// overwrite it with the given station.
			switchFunction(R.id.btn_cz);

			setTrain(station);
			// Posted rather than called directly, so the query runs after onCreate returns.
			handler.sendMessage(Common.nMessage(MSG_CZCX, "station", getTrain()));
		} else {
			gvZm = (GridView) findViewById(R.id.gv_zm);
			gvZm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Width is 0 before the first real layout; the listener waits for a later
					// call.
					if (gvZm.getWidth() <= 0) {
						return;
					}

					if (!onGlobalLayouted) {
						onGlobalLayouted = true;

						// The layout is completed but this method won't be
						// called again
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							// removeOnGlobalLayoutListener exists only from API 16; on older
							// versions the listener stays registered and onGlobalLayouted alone
							// stops recomputation.
							gvZm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						int containerWidth = gvZm.getWidth();
						// Column count comes from the grid width, a five-character sample name and
						// size 17 passed to Common.getCHCharWidth.
						int cols = Common.getCHCharWidth(getContext(), containerWidth, "乌鲁木齐南", 17);
						gvZm.setNumColumns(cols);
					}
				}
			});

			// The watcher is attached only in normal mode; station mode shows no suggestions.
			edTrain.addTextChangedListener(mTextWatcher);
		}

		// Records an analytics event for opening this screen.
		MobclickAgent.onEvent(this.getContext(), "f_cccz");

		if (getParent() != null) {
			vUserDefineKeyboard = getParent().findViewById(R.id.pnl_keyboard_area);
			TextView btnDel = (TextView) vUserDefineKeyboard.findViewById(R.id.btn_keyboard_del);
			// Lifting the finger stops the repeating delete; returning false lets the long-click
			// listener still fire.
			btnDel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_UP:
						countDownTimerup.cancel();
						break;
					}

					return false;
				}
			});
			// A long press starts the timer, so holding the delete key keeps deleting.
			btnDel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					countDownTimerup.start();
					return false;
				}
			});
			// Ticks every 100 ms for up to 100000 ms, so up to 1000 deletions per hold.
			countDownTimerup = new CountDownTimer(100000, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					StringBuilder sb = new StringBuilder(edTrain.getText().toString());
					int pos = edTrain.getSelectionStart();
					// At position 0 nothing lies before the cursor, so the tick deletes nothing.
					if (pos > 0) {
						sb.deleteCharAt(pos - 1);
						edTrain.setText(sb.toString());
						edTrain.setSelection(pos - 1);
					}
					// An empty field stops the timer early.
					if (sb.length() <= 0) {
						countDownTimerup.cancel();
					}
				}

				@Override
				public void onFinish() {
				}
			};
		}

		// Passing false turns the system keyboard off for the field, matching the CCCX mode
		// selected in loadConfig.
		Common.disableShowSoftInput(false, edTrain);
		edTrain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only CCCX and ZWD use the custom keyboard; CZCX relies on the system keyboard.
				if (getCurrentFunction() != FFlag.CCCX && getCurrentFunction() != FFlag.ZWD)
					return;
				if (hasFocus && !lockSystemKeyboard) {
					changeUserDefineKeyBoardVisiable(true);
				}
			}
		});
		edTrain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CZCX re-enables and shows the system keyboard for station names; the other modes
				// go through inputStateChanged to pick a keyboard.
				if (getCurrentFunction() != FFlag.CCCX && getCurrentFunction() != FFlag.ZWD) {
					Common.disableShowSoftInput(true, edTrain);
					Common.showKeyboard(edTrain);
				} else {
					Common.disableShowSoftInput(false, edTrain);
					inputStateChanged();
				}
			}
		});

		// The print button may be missing from the layout; when present it shows only if PDF
		// export is enabled in the server settings.
		View v = findViewById(R.id.btn_printer);
		if( v != null ) {
			v.setVisibility( getApp().getSVRSettings().getExportPDFSettings().isEnable() ? View.VISIBLE : View.GONE);
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * The picked date is read from the static DateWidget.calBroSelected, not from the returned
	 * intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RCODE_DATEPICKER:
			if (resultCode == RESULT_OK) {
				calToday = DateWidget.calBroSelected;
				((TextView) findViewById(R.id.btn_date)).setTextColor(0);
				TextView tvDate = (TextView) findViewById(R.id.tv_date);
				tvDate.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "M月d日"));
				// Reruns the query for the new date.
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the app asks for a reset, results and adapters are dropped, and the flag is cleared
		// so the reset happens once.
		if (getApp().isNeedResetCCCX()) {
			pResults = null;
			pCCCXAdapter = null;
			zwdAdapter = null;

			if (lvResults != null) {
				lvResults.setAdapter(null);
			}

			getApp().setNeedResetCCCX(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zwd:
			// ZWD mode needs a network connection; without one only a toast is shown.
			if ( Common.isNetworkConnected(this) ) {
				switchFunction(v.getId());
			} else {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
			}
			break;
		case R.id.btn_cz:
			switchFunction(v.getId());
			break;
		case R.id.btn_cc:
			switchFunction(v.getId());
			// Switching to CCCX also queries the history entry that switchFunction loaded into the
			// field.
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		case R.id.tv_date:
		case R.id.btn_date:
			handler.sendEmptyMessage(MSG_DATETIME_PICKER);
			break;
		case R.id.btn_cccx:
			changeUserDefineKeyBoardVisiable(false);
			pnlDynamic.setVisibility(View.GONE);
			Common.hideKeyboard(edTrain);
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		case R.id.btn_filter:
			if (getCurrentFunction() == FFlag.ZWD) {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "正晚点模式下此功能无效"));
			} else {
				showFilterDialog(filterExTMP, FFlag.CCCX);
			}
			break;
		case R.id.btn_histroy:
			showHistory(edTrain, getCurrentFunction());
			break;
		case R.id.btn_printer:
			// If the filters hide rows, asks before printing; for example, with allRecordCount 120
			// and 30 rows shown, the dialog appears, while 120 of 120 prints directly.
			if (pResults != null && pResults.size() > 0) {
				if( pResults.size() < allRecordCount ) {
					CharSequence cs = Html.fromHtml( String.format("%s",
							"检测到过滤条件，仅会打印出过滤结果而不是全部车次。是否需要继续?"));
					Common.showDialog(getContext(), "提示", cs, "继续", "取消", mOnClickListener);
				} else {
					gotoPDFActivity();
				}
			} else {
				Toast.makeText(getContext(), "没有要打印的车次信息", Toast.LENGTH_SHORT).show();
			}
			break;

			///// SIMPLE FILTER
		case R.id.lyt_cc_zd:
			simpleFilter(CCSimpleFilter.ONLY_ZD);
			break;
		case R.id.lyt_cc_sf:
			simpleFilter(CCSimpleFilter.ONLY_SF);
			break;
		case R.id.lyt_cc_xx:
			simpleFilter(CCSimpleFilter.DIR_XX);
			break;
		case R.id.lyt_cc_sx:
			simpleFilter(CCSimpleFilter.DIR_SX);
			break;
		case R.id.lyt_cc_all:
			simpleFilter(CCSimpleFilter.ALL);
			break;
		case R.id.btn_dp:
			String train = getTrain();
			// The input is passed as the station only when Common.isChineseChar accepts it;
			// otherwise the screen gets null.
			String s = Common.isChineseChar(train) ? train : null;
			Common.startActivity( getContext(), StationBigScreenActivity.class, Common.nBundle( "station", s));
			changeUserDefineKeyBoardVisiable(false);
			break;
		}
	}
	
	/**
	 * Confirm dialog for filtered printing: which is -1 (DialogInterface.BUTTON_POSITIVE) for
	 * "continue", which starts the export; any button dismisses.
	 */
	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch( which ) {
			case -1:
				gotoPDFActivity();
				break;
			}
			
			dialog.dismiss();
		}
	};

	/**
	 * Stores the filter and reruns the station query, because the simple filter is applied only
	 * inside myCZCX.
	 */
	private void simpleFilter(CCSimpleFilter ccSimpleFilter) {
		aCCSimpleFilter = ccSimpleFilter;
		handler.sendMessage(Common.nMessage(MSG_CZCX, "station", getTrain()));
	}

	/**
	 * Label for the station title's count; ALL returns an empty string, but the title uses a
	 * separate format for ALL.
	 */
	private String getCCSimpleFilterDiscri(CCSimpleFilter ccSimpleFilter) {
		if (ccSimpleFilter == CCSimpleFilter.DIR_SX) {
			return "上行";
		} else if (ccSimpleFilter == CCSimpleFilter.DIR_XX) {
			return "下行";
		} else if (ccSimpleFilter == CCSimpleFilter.ONLY_SF) {
			return "始发";
		} else if (ccSimpleFilter == CCSimpleFilter.ONLY_ZD) {
			return "终到";
		}
		return "";
	}

	/**
	 * Finds the core views, starts the date at today and selects CCCX mode.
	 */
	public void loadConfig() {
		filterExTMP = new FilterExtend();
		edTrain = (AutoCompleteTextView) findViewById(R.id.ed_cc);
		tvTrainCounter = (TextView) findViewById(R.id.tv_numbs);
		lytResults = (RelativeLayout) findViewById(R.id.pnl_result);

		// switchFunction below clears and refills the field from the same CCCX history.
		edTrain.setText( getHistory( FFlag.CCCX ) );

		calToday = Calendar.getInstance();

		switchFunction(R.id.btn_cc);
	}

	/**
	 * Changes mode: clears the list and its header, marks one mode button selected (which is what
	 * getCurrentFunction reads) and fills the field with that mode's latest history.
	 */
	public void switchFunction(int viewId) {
		Button btnCC = (Button) findViewById(R.id.btn_cc);
		Button btnZWD = (Button) findViewById(R.id.btn_zwd);
		Button btnCZ = (Button) findViewById(R.id.btn_cz);

		// Reset data
		if( lvResults != null ) {
			if( headView != null ) {
				lvResults.removeHeaderView( headView );
			}

			lvResults.setAdapter( null );
			lvResults.setOnItemClickListener( null );
		}
		tvTrainCounter.setVisibility(View.GONE);
		edTrain.setText("");

		if (viewId == R.id.btn_cc) {
			// Threshold 100 during the write makes the text watcher skip suggestion filtering; it
			// is set back to 1 afterwards.
			edTrain.setThreshold(100);
			edTrain.setText(getHistory(FFlag.CCCX));
			btnZWD.setSelected(false);
			btnCZ.setSelected(false);
			btnCC.setSelected(true);
			edTrain.setThreshold(1);

			if( !TextUtils.isEmpty( edTrain.getText().toString() ) ) {
				// Selecting the whole prefilled text lets the next key press replace it.
				edTrain.setSelection(0, edTrain.getText().length());
			}
		} else if (viewId == R.id.btn_zwd) {
			edTrain.setThreshold(100);
			edTrain.setText(getHistory(FFlag.ZWD));
			btnCZ.setSelected(false);
			btnCC.setSelected(false);
			btnZWD.setSelected(true);
			edTrain.setThreshold(1);

			if( !TextUtils.isEmpty( edTrain.getText().toString() ) ) {
				edTrain.setSelection(0, edTrain.getText().length());
			}
		} else if (viewId == R.id.btn_cz) {
			edTrain.setThreshold(100);
			edTrain.setText(getHistory(FFlag.CZCX));
			btnCC.setSelected(false);
			btnZWD.setSelected(false);
			btnCZ.setSelected(true);
			edTrain.setThreshold(1);

			if( !TextUtils.isEmpty( edTrain.getText().toString() ) ) {
				edTrain.setSelection(0, edTrain.getText().length());
			}
		}

		// CCCX and ZWD use the custom keyboard; CZCX uses the system keyboard.
		if (viewId == R.id.btn_cc || viewId == R.id.btn_zwd) {

			// Disable system keyboard
			Common.disableShowSoftInput(false, edTrain);
			inputStateChanged();
		} else {
			// enable system keyboard
			Common.disableShowSoftInput(true, edTrain);
			changeUserDefineKeyBoardVisiable(false);

			// The system keyboard is shown only when the field already has focus.
			if (edTrain.isFocusable() && edTrain.isFocused()) {
				Common.showKeyboard(edTrain);
			}
		}
	}

	/**
	 * Mode follows button selection: CCCX if its button is selected, else ZWD if selected, else
	 * CZCX.
	 */
	public FFlag getCurrentFunction() {
		Button btnCC = (Button) findViewById(R.id.btn_cc);
		Button btnZWD = (Button) findViewById(R.id.btn_zwd);
		Button btnCZ = (Button) findViewById(R.id.btn_cz);

		return btnCC.isSelected() ? FFlag.CCCX : btnZWD.isSelected() ? FFlag.ZWD : FFlag.CZCX;
	}

	/**
	 * Builds the query filter: the date as yyyyMMdd, the minute range for the current time option,
	 * the dialog's extended filter and the offline-hiding setting.
	 */
	public FilterCondition getFilters() {
		int[] timeRange = TimeFilter.getTimeRange(getFilterTimeOpt());
		FilterCondition m = new FilterCondition();
		m.DATE = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd");
		m.TimeFrom = timeRange[0];
		m.TimeTo = timeRange[1];
		m.FilterEx = filterExTMP;
		m.hideOffline = getLocalSettings().isHideOffline();

		return m;
	}

	public String getTrain() {
		return edTrain.getText().toString().trim();
	}

	public void setTrain(String keywords) {
		edTrain.setText(keywords);
	}

	// ----------------CC Query----------------------//
	public void myCCCX(final String train, final FilterCondition mFilter, final Bundle mBundle) {
		FilterCondition filter = mFilter;
		handler.sendEmptyMessage(MSG_Open_Progress);

		new CCCXFactory(getContext(), train, 0, Integer.parseInt(filter.DATE),
				new IOnQueryEvent() {
					@Override
					public void onCompleted(ArrayList<TrainInfo> data, ArrayList<ArrayList<CCItem>> details) {
						// Rows that survive filtering post success with the original message
						// bundle; an empty lookup or fully filtered list posts fail, and the
						// progress dialog closes in every case.
						if (data.size() > 0) {
							// No station is passed, so the FilterResult step uses train-mode rules
							// whenever the extended filter has a flag set.
							pResults = filterTrains(data, mFilter, null, getCurrentFunction());

							if (pResults.size() > 0) {
								handler.sendMessage(Common.nMessage(MSG_CCCX_SUCCESS, mBundle));
							} else {
								handler.sendEmptyMessage(MSG_CCCX_FAIL);
							}

						} else {
							handler.sendEmptyMessage(MSG_CCCX_FAIL);
						}

						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
	}

	/**
	 * Runs a station lookup on a new thread; an empty name shows a toast and starts nothing.
	 */
	private void myCZCX(final String station, final FilterCondition filter) {
		String cz = station;
		if (!cz.equals("")) {
			handler.sendEmptyMessage(MSG_Open_Progress);
			final String myCZ = cz;
			CoreCZCX czcxThread = new CoreCZCX(cz, this, new IOnRunnableCompleted() {
				@Override
				public void onCompleted() {
					// Results are read from the static CoreCZCX.CzcxInfo list that the finished
					// lookup leaves behind.
					int lstCount = CoreCZCX.CzcxInfo.size();

					if (lstCount > 0) {
						if (isQueryStationMode()) {
							pResults = filterTrains(CoreCZCX.CzcxInfo, filter, myCZ, getCurrentFunction(), true);
						} else {
							pResults = filterTrains(CoreCZCX.CzcxInfo, filter, myCZ, getCurrentFunction(), true);
						}

						// The simple filter runs after the date, type and order filters, on their
						// output.
						pResults = filterTrainsBySimpleFilter(pResults, aCCSimpleFilter, station);

						// The unfiltered count is recorded only under ALL, no type flags and the
						// full-day range, so a later filtered query can be recognised by a smaller
						// row count.
						if (aCCSimpleFilter == CCSimpleFilter.ALL) {
							if (filterExTMP == null
								|| (!filterExTMP.OnlyDC
								&& !filterExTMP.OnlyJQ
								&& !filterExTMP.OnlyPT
								&& !filterExTMP.OnlySF)) {
								if( mFilter == null
										|| ( mFilter.TimeFrom == TimeFilter.TIME_0 &&
										mFilter.TimeTo == TimeFilter.TIME_24 ) ) {
									allRecordCount = pResults.size();
								}
							}
						}

						handler.sendEmptyMessage(MSG_CZCX_SUCCESS);
					} else {
						// On failure the toast waits 1000 ms while the progress dialog closes
						// after 500 ms, so the dialog is gone before the message shows.
						handler.sendEmptyMessageDelayed(MSG_CZCX_FAIL, 1000);
					}

					handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
				}
			});
			// The date must be set before the thread starts, since the lookup runs inside that
			// thread.
			czcxThread.setRq(Integer.parseInt(filter.DATE));
			new Thread(czcxThread).start();

		} else {
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "站名无效"));
		}
	}

	/**
	 * Returns a new list. Direction is the parity of the number that Common.getNumbers extracts
	 * from CC: 1462 is even and kept by DIR_SX, 1461 is odd and kept by DIR_XX. Integer.parseInt
	 * throws NumberFormatException if that text is not an integer.
	 */
	private ArrayList<TrainInfo> filterTrainsBySimpleFilter(ArrayList<TrainInfo> data,
			CCSimpleFilter ccSimpleFilter, String cz) {
		ArrayList<TrainInfo> aFilterList = new ArrayList<TrainInfo>();
		for (int i = 0; i < data.size(); i++) {

			if (ccSimpleFilter == CCSimpleFilter.ALL) {
				aFilterList.add(data.get(i));
			} else if (ccSimpleFilter == CCSimpleFilter.DIR_SX) {
				if (Integer.parseInt(Common.getNumbers(data.get(i).CC)) % 2 == 0) {
					aFilterList.add(data.get(i));
				}
			} else if (ccSimpleFilter == CCSimpleFilter.DIR_XX) {
				if (Integer.parseInt(Common.getNumbers(data.get(i).CC)) % 2 != 0) {
					aFilterList.add(data.get(i));
				}
			} else if (ccSimpleFilter == CCSimpleFilter.ONLY_SF) {
				if (data.get(i).SFZ.equals(cz)) {
					aFilterList.add(data.get(i));
				}
			} else if (ccSimpleFilter == CCSimpleFilter.ONLY_ZD) {
				if (data.get(i).ZDZ.equals(cz)) {
					aFilterList.add(data.get(i));
				}
			}
		}

		return aFilterList;
	}

	private ArrayList<TrainInfo> filterTrains(ArrayList<TrainInfo> data,
			FilterCondition otherCondition, String station, FFlag flag) {
		return filterTrains(data, otherCondition, station, flag, false);
	}

	/**
	 * Three stages: date, time and state filtering; then the type and origin flags with a sort;
	 * then optional removal of rows whose state is not 1. The sort and removal work in place on
	 * the list they receive.
	 */
	private ArrayList<TrainInfo> filterTrains(ArrayList<TrainInfo> data,
			FilterCondition otherCondition, String station, FFlag flag, boolean isQueryStationMode) {
		ArrayList<TrainInfo> dataResult = data;

		if (otherCondition.DATE != null) {
			dataResult = filterDateTimeCCCX(dataResult, otherCondition.DATE,
					otherCondition.TimeFrom, otherCondition.TimeTo);
		}

		if (otherCondition.FilterEx != null) {
			dataResult = FilterResult(
					station,
					dataResult,
					new boolean[] { otherCondition.FilterEx.OnlyDC,
							otherCondition.FilterEx.OnlyPT, otherCondition.FilterEx.OnlySF,
							otherCondition.FilterEx.OnlyJQ }, flag);

			// Sorts by the chosen order; the station is passed only in station mode.
			Collections.sort(dataResult, new SortTrainOrder(otherCondition.FilterEx.OrderBy, isQueryStationMode ? station : null));
		}
		
		// Ex1 holds the state that filterDateTimeCCCX stored, so only state-1 rows survive when
		// hideOffline is set.
		if( otherCondition.hideOffline ) {
			Iterator<TrainInfo> iterator = dataResult.iterator();
			while( iterator.hasNext() ) {
				if( ( (int) iterator.next().Ex1 ) != 1 )
					iterator.remove();
			}
		}

		return dataResult;
	}

	/**
	 * Keeps the rows that have every property whose flag is on. Flag order is OnlyDC, OnlyPT,
	 * OnlySF, OnlyJQ, and the property string for each row is built from the same positions and
	 * compared with the wanted one.
	 */
	private ArrayList<TrainInfo> FilterResult(String station,
			ArrayList<TrainInfo> allData, boolean[] filterCondition, FFlag flag) {

		ArrayList<TrainInfo> mResults = new ArrayList<TrainInfo>();
		int arrSize = allData.size();

		String givCondition = "";
		String[] getflags = new String[] { "0", "0", "0", "0" };// 0动车组，1普通，2始发，3经由

		// A character is appended only when the flag is true, so givCondition is all ones, one per
		// active flag; for example, OnlyDC and OnlySF give "11".
		for (int i = 0; i < getflags.length; i++) {
			if (filterCondition[i])
				givCondition += filterCondition[i] ? "1" : "0";
		}

		// With no flag set, the input list itself is returned unchanged.
		if (givCondition.equals(""))
			return allData;

		for (int dataIndex = 0; dataIndex < arrSize; dataIndex++) {
			TrainInfo singData = allData.get(dataIndex);

			String TrainType = singData.DJ;
			String fz = singData.FZ;
			String dz = singData.DZ;
			String sfz = singData.SFZ;

			boolean isDC = false;
			// Four DJ values count as isDC; every other value counts as the ordinary type.
			if (TrainType.equals("动车组") || TrainType.equals("高速动车")
					|| TrainType.equals("城际高速") || TrainType.equals("市郊列车")) {
				isDC = true;
			}

			// With both type flags on, both positions are forced to 1, so neither restricts the
			// result.
			if (filterCondition[0] && filterCondition[1]) {
				getflags[0] = "1";
				getflags[1] = "1";
			} else {
				getflags[0] = isDC ? "1" : "0";
				getflags[1] = isDC ? "0" : "1";
			}

			// In CZCX mode, position 3 is 1 when FZ or DZ equals the station; elsewhere it is
			// always 1. Example: with OnlyDC and OnlySF on, a non-DC row whose SFZ matches builds
			// "01" and is dropped.
			if (flag == FFlag.CZCX) {
				getflags[2] = sfz.equals(singData.zmInThisTrain) ? "1" : "0"; // 始发比对车次在本站的站名
				getflags[3] = (fz.equals(station) || dz.equals(station)) ? "1" : "0";
			} else {
				getflags[2] = fz.equals(sfz) ? "1" : "0";
				getflags[3] = "1";
			}

			String curCondition = "";
			for (int j = 0; j < getflags.length; j++) {
				if (filterCondition[j])
					curCondition += getflags[j];
			}

			if (curCondition.equals(givCondition)) {
				mResults.add(allData.get(dataIndex));
			}
		}

		return mResults;
	}

	/**
	 * Returns a new list after a per-row time window, notice updates, state computation, optional
	 * hiding of far-future trains and collapsing of rows that share a train code.
	 */
	public ArrayList<TrainInfo> filterDateTimeCCCX(ArrayList<TrainInfo> arrayList, String rq,
			int timeFrom, int timeTo) {
		int iCFRQ = Integer.parseInt(rq);
		int aSize = arrayList.size();
		int mapSize = 0;
		ArrayList<TrainInfo> aFilterList = new ArrayList<TrainInfo>();
		HashMap<String, int[]> map = new HashMap<String, int[]>();

		// The full-day range skips the time parse entirely.
		boolean needFilterTime = true;
		if (timeFrom == TimeFilter.TIME_0 && timeTo == TimeFilter.TIME_24) {
			needFilterTime = false;
		}

		// trains starting after the configured number of days may be hidden
		OverflowTrainSettings ots = getApp().getOverflowTrainSettings();
		// Cutoff derived from the query date and the configured number of days; used only for
		// state-2 rows.
		int ignoreTrainAfterThisDate = DateUtils.dayOfTomorrow(iCFRQ, ots.getDays());

		for (int i = 0; i < aSize; i++) {
			TrainInfo trainInfo = arrayList.get(i);

			// filter by times
			if (needFilterTime) {
				// Hours come from KD's characters 0-1 and minutes from 3-4; KD 08:35 gives 8*60+35
				// = 515, kept when timeFrom <= 515 <= timeTo.
				int hour = Integer.parseInt(trainInfo.KD.substring(0, 2));
				int minute = Integer.parseInt(trainInfo.KD.substring(3, 5));
				int totalMinute = hour * 60 + minute;

				if (totalMinute < timeFrom) {
					continue;
				}
				if (totalMinute > timeTo) {
					continue;
				}
			}

			ArrayList<NoticeBlock> notices = null;
			// A noticeStart of 99999 skips the notice lookup, so the row is used as is.
			if( trainInfo.noticeStart != 99999 ) {
				// 如果此车次有调图公告
				notices = Common.getNotice( this, trainInfo.noticeStart, trainInfo.noticeEnd );
			}
			
			if( notices != null ) {
				trainInfo = ZZCXCenter.updateTrainInfos( notices,
						trainInfo, iCFRQ, trainInfo.yxts, true );
			}
			
			// State defaults to 9 when Ex1 is null; a stored -1 is not recomputed and the row is
			// then dropped by the state >= 0 test.
			int state = 9;
			if( trainInfo.Ex1 != null ) {
				state = (int) trainInfo.Ex1;
			}

			int KXZQ = trainInfo.kxzq;
			if (state != -1) {
				state = ZZCXCenter.trainStateToday(iCFRQ, trainInfo.ksrq,
						trainInfo.jsrq, KXZQ, trainInfo.kxgl, trainInfo.yxts, trainInfo.tkMode, trainInfo.noticeBlock);
			}

			// ID records the row's position in the input list.
			trainInfo.ID = Integer.toString(i);

			if (state >= 0) {
				// Hide the trains in state 2 which start after the next X days
				if (state == 2) {
					if( ots.isEnable() && ots.isHide() ) {
						if( trainInfo.ksrq > ignoreTrainAfterThisDate ) {
							continue;
						}
					}
				}

				// Ex1 is overwritten with the computed state, which the hideOffline pass later
				// reads.
				trainInfo.Ex1 = state;

				// The map key drops the code's last letter, and its value holds the state and
				// output index of the row kept for that key.
				String cc = Common.removeLastZM(trainInfo.CC);
				int[] infos = map.get(cc);
				if (infos != null) {
					// A duplicate in state 0 or 1 with kxzq 2 is appended as its own row;
					// otherwise a state-1 duplicate replaces a stored row whose state is not 1.
					// Example: a state-2 row, then a state-1 row with the same key and kxzq 1,
					// leaves only the state-1 row in that slot.
					if ((state == 0 || state == 1) && KXZQ == 2) {
						aFilterList.add(trainInfo);
						map.put(cc, new int[] { state, mapSize++ });
					} else if (infos[0] != 1 && state == 1) {
						aFilterList.set(infos[1], trainInfo);
					}
				} else {
					aFilterList.add(trainInfo);
					map.put(cc, new int[] { state, mapSize++ });
				}
			}

		}
		return aFilterList;
	}

	// {{ for zzcx
	public void refreshData() {
		if( pResults != null ) {
			addResultLayout( getLocalSettings() );

			pCCCXAdapter = setZZCXAdapter( getLocalSettings() );

			lvResults.setAdapter(pCCCXAdapter);
			// HVListView needs reset whenever it gets a new adapter.
			if( lvResults instanceof HVListView ) {
				((HVListView) lvResults).reset();
			}
			lvResults.setOnItemClickListener(onResultsItemClick);
			// Rows in the big-font layout have no divider line.
			lvResults.setDividerHeight(
					pCCCXAdapter instanceof ZZCXBigFontAdapter ? 0 : 1 );

			int RcdCount = pResults.size();
			tvTrainCounter.setText(Integer.toString(RcdCount));
			tvTrainCounter.setVisibility(RcdCount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Opens the train detail for a tapped row in CCCX or CZCX mode; the position indexes pResults
	 * directly.
	 */
	AdapterView.OnItemClickListener onResultsItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (getCurrentFunction() == FFlag.CCCX
					|| getCurrentFunction() == FFlag.CZCX) {
				setTrainInfo(pResults.get(position));
				// The row is cached in the app's map under fullTrainNo, and the part before the
				// first "/" is sent as the train code.
				getApp().getTrainInfos().put(getTrainInfo().fullTrainNo,
						getTrainInfo());

				String[] ss = { "model", "title", "traincode", "fullcode", "rq" };
				Common.startActivity(ActivityCCCZ.this, ActivityTrainInfo.class, ss, new String[] {
						"0", "title", getTrainInfo().fullTrainNo.split("/")[0],
						getTrainInfo().fullTrainNo,
						Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd") });
			}
		}
	};

	/**
	 * Shows the filter dialog preloaded from filterEx and the current time option; OK builds a
	 * fresh FilterExtend from the controls and posts MSG_FilterByConditions to rerun the query.
	 */
	public void showFilterDialog(FilterExtend filterEx, final FFlag fFlag) {
		dlgFilter = new NormalDialog(this, R.style.dialog);
		final View dfViewGroup = View.inflate(this, R.layout.dlg_filter, null);
		dlgFilter.setContentView(dfViewGroup);

		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC))
				.setChecked(filterEx.OnlyDC);
		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT))
				.setChecked(filterEx.OnlyPT);
		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlySF))
				.setChecked(filterEx.OnlySF);
		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ))
				.setChecked(filterEx.OnlyJQ);

		if (filterEx.OrderBy != null) {
			RadioGroup orderBy = (RadioGroup) dfViewGroup
					.findViewById(R.id.dlg_filter_orderContent);
			orderBy.check((filterEx.OrderBy == FilterOrder.OrderByCFSJ)
					? R.id.dlg_filter_orderBy1 : R.id.dlg_filter_orderBy2);
		}

		RadioGroup filterTime = (RadioGroup) dfViewGroup
				.findViewById(R.id.dlg_filter_time);
		// The time option indexes TIME_FILTER_IDS, so it must stay within that array's bounds.
		filterTime
				.check(TimeFilter.TIME_FILTER_IDS[getFilterTimeOpt()]);

		dfViewGroup.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlgFilter.cancel();
					}
				});
		dfViewGroup.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						filterExTMP = new FilterExtend();

						filterExTMP.OnlyDC = ((CheckBox) dfViewGroup
								.findViewById(R.id.dlg_filter_OnlyDC))
								.isChecked();
						filterExTMP.OnlyPT = ((CheckBox) dfViewGroup
								.findViewById(R.id.dlg_filter_OnlyPT))
								.isChecked();
						filterExTMP.OnlySF = ((CheckBox) dfViewGroup
								.findViewById(R.id.dlg_filter_OnlySF))
								.isChecked();
						filterExTMP.OnlyJQ = ((CheckBox) dfViewGroup
								.findViewById(R.id.dlg_filter_OnlyJQ))
								.isChecked();

						int checkId = ((RadioGroup) dfViewGroup
								.findViewById(R.id.dlg_filter_orderContent))
								.getCheckedRadioButtonId();
						// getCheckedRadioButtonId returns -1 when nothing is checked, and OrderBy
						// is then left as the new object's default.
						if (checkId > 0) {
							filterExTMP.OrderBy = (checkId == R.id.dlg_filter_orderBy1) ? FilterOrder.OrderByCFSJ
									: FilterOrder.OrderByYXSJ;
						}

						int timeFilterId = ((RadioGroup) dfViewGroup
								.findViewById(R.id.dlg_filter_time))
								.getCheckedRadioButtonId();
						switch (timeFilterId) {
						case R.id.dlg_filter_time_all:
							setFilterTimeOpt(0);
							break;
						case R.id.dlg_filter_time_1:
							setFilterTimeOpt(1);
							break;
						case R.id.dlg_filter_time_2:
							setFilterTimeOpt(2);
							break;
						case R.id.dlg_filter_time_3:
							setFilterTimeOpt(3);
							break;
						case R.id.dlg_filter_time_4:
							setFilterTimeOpt(4);
							break;
						}

						handler.sendMessage(Common.nMessage(
								MSG_FilterByConditions, "model", fFlag.name()));
						dlgFilter.dismiss();
					}
				});
		dlgFilter.show();
	}

	/**
	 * Lists this mode's history; tapping an entry fills the field and queries after 200 ms. An
	 * empty history only shows a toast.
	 */
	private void showHistory(final Object inputViews, final FFlag fFlag) {
		View DialogView = View.inflate(this, R.layout.dlg_history, null);
		lv_recentlines = (ListView) DialogView .findViewById(R.id.Sys_lv_recentlines);
		pRecentLines = HistoryInputConvertor.convertHistoryListToListOfHashmap(getHistoryList(fFlag));

		if( pRecentLines != null && pRecentLines.size() > 0 ) {
			pRecentLines = HistoryInputConvertor.convertHistoryListToListOfHashmap(getHistoryList(fFlag));
			SimpleAdapter adapter = new SimpleAdapter( this, pRecentLines, R.layout.item_sigle_textview,
					new String[] { "key" }, new int[] { R.id.tv_caption } );
			lv_recentlines.setAdapter(adapter);
			lv_recentlines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
					// The entry is read again from the settings list by position, which matches
					// the adapter's order.
					String sd = getHistoryList(fFlag).get(arg2);

					((AutoCompleteTextView)inputViews).setThreshold(100);
					((AutoCompleteTextView)inputViews).setText(sd);
					((AutoCompleteTextView)inputViews).setThreshold(1);

					handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
					dlgRlines.dismiss();
				}
			});
			dlgRlines = new CustomDialog(this, R.style.dialog);
			dlgRlines.setContentView( DialogView );
			dlgRlines.show();

			dlgRlines.findViewById(R.id.btn_deleteAll).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearHistory(fFlag);
					dlgRlines.dismiss();
					handler.sendMessage( Common.nMessage( MSG_DisplayMessage, "msg", "已经清空历史记录" ) );
				}
			});
			dlgRlines.findViewById(R.id.btn_back).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlgRlines.dismiss();
				}
			});
		} else {
			handler.sendMessage( Common.nMessage( MSG_DisplayMessage, "msg", "暂无历史查询信息" ) );
		}
	}

	/**
	 * Returns the history list for the three lookup modes and null for any other flag.
	 */
	private ArrayList<String> getHistoryList(FFlag flag) {
		if (flag == FFlag.CCCX) {
			return getLocalSettings().getHistoryCC();
		} else if (flag == FFlag.CZCX) {
			return getLocalSettings().getHistoryCZ();
		} else if (flag == FFlag.ZWD) {
			return getLocalSettings().getHistoryZWD();
		}
		return null;
	}

	/**
	 * Re-inflates only when the layout mode differs from the last one; the initial -1 forces the
	 * first inflate.
	 */
	private void addResultLayout( LocalSettings ls ) {
		if( displayModeLastTime != ls.getMobileLayoutMode() ) {
			addResultLayout( ls.getMobileLayoutMode() == 0 );
			displayModeLastTime = ls.getMobileLayoutMode();
		}
	}

	/**
	 * Replaces the result container's content and rebinds lvResults to the newly inflated list;
	 * the header flag is reset so the pad header is shown again.
	 */
	private void addResultLayout( boolean isPadMode ) {
		lytResults.removeAllViews();

		zzcxPadHeaderShowed = false;
		lytHeader = null;

		if (isPadMode) {
			lytResults.addView(View.inflate(this,
					R.layout.part_zzcx_result_pad, null));
			lytHeader = (LinearLayout) findViewById(R.id.pnl_zzcx_pad_header);

			lvResults = (ListView) findViewById(R.id.lv_results);
			if( lvResults instanceof HVListView ) {
				((HVListView) lvResults).mListHead = ((LinearLayout)findViewById(R.id.head));
			}
		} else {
			lytResults.addView(View.inflate(this,
					R.layout.part_zzcx_result_mobile, null));
			lvResults = (ListView) findViewById(R.id.lv_results);
		}
	}

	/**
	 * whether the pad header panel has been shown
	 */
	boolean zzcxPadHeaderShowed;

	/**
	 * Chooses the row adapter by layout mode: 0 pad, 1 classic, 2 standard, anything else big
	 * font. The pad header's font is resized on every call.
	 */
	private BasicAdapter setZZCXAdapter( LocalSettings ls ) {
		LogPrint.v( "fuck", "" + ls.getMobileLayoutMode() );
		if( ls.getMobileLayoutMode() == 0 ) {
			if (!zzcxPadHeaderShowed) {
				zzcxPadHeaderShowed = showZZCXPadHeader(true);
			}

			setZZCXPadHeaderSize(lytHeader, ls.getFontSize());

			return new ZZCXPadAdapter( getBaseContext(), pResults, FFlag.ZZCX, ls.getFontSize() );
		} else if( ls.getMobileLayoutMode() == 1 ) {
			return new ZZCXClassicAdapter( getBaseContext(), pResults, FFlag.ZZCX );
		} else if( ls.getMobileLayoutMode() == 2 ) {
			return new ZZCXAdapter( getBaseContext(), pResults, FFlag.ZZCX, ls.getFontSize() );
		} else {
			return new ZZCXBigFontAdapter( getBaseContext(), pResults, FFlag.ZZCX, ls.getFontSize(),
					getLocalSettings().isDzColorSeparation() );
		}
	}

	/**
	 * Always returns true, so setZZCXAdapter shows the header at most once per inflated layout.
	 */
	private boolean showZZCXPadHeader(boolean showHeaderBar) {
		if (lytHeader != null) {
			lytHeader.setVisibility(showHeaderBar ? View.VISIBLE : View.GONE);
		}
		return true;
	}

	/**
	 * Walks the view tree depth first, giving every TextView the size in sp and opaque white text;
	 * exceptions are only printed.
	 */
	public void setZZCXPadHeaderSize(View vg, int fontSize) {
		try {
			if (vg instanceof ViewGroup) {
				ViewGroup v = (ViewGroup) vg;
				for (int i = 0; i < v.getChildCount(); i++) {
					View mvg = v.getChildAt(i);
					setZZCXPadHeaderSize(mvg, fontSize);
				}
			} else if (vg instanceof TextView) {
				((TextView) vg).setTextSize( TypedValue.COMPLEX_UNIT_SP, fontSize);
				((TextView) vg).setTextColor(0xffffffff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// }} End for list zzcx

	private void bindCCAutoComplete(int autoCompleteTextView) {
		// Builds the train suggestion adapter once and binds it; choosing a suggestion queries
		// after 200 ms.
		AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) findViewById(autoCompleteTextView);
		if (ccAdapter == null) {
			ccAdapter = new CCFilterAdapter<String>(this, R.layout.dropdown_item, getCclist());
		}
		mAutoCompleteTextView.setAdapter(ccAdapter);
		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
			}
		});
		mAutoCompleteTextView.setThreshold(1);
	}

	/**
	 * Acts on the key's label: four fixed labels cancel, switch to the system keyboard, delete or
	 * confirm, and any other label is typed at the cursor.
	 */
	public void onUserDefineKeyboardClick(View view) {
		StringBuilder sb = new StringBuilder( edTrain.getText().toString() );
		int pos = edTrain.getSelectionStart();

		String text = ((TextView) view).getText().toString();
		if( "取消".equals( text ) ) {
			changeUserDefineKeyBoardVisiable(false);
		} else if( "系统键盘".equals( text ) ) {
			changeUserDefineKeyBoardVisiable(false);
			Common.showKeyboard( edTrain );
			lockSystemKeyboard = true;
		} else if( "删除".equals( text ) ) {
			// do delete
			if( sb.length() > 0 ) {
				// A selection is deleted as a block; otherwise the character before the cursor is
				// removed.
				if (( edTrain.getSelectionEnd() - edTrain.getSelectionStart()) > 0 ) {
					int start = edTrain.getSelectionStart();
					sb.delete( start, edTrain.getSelectionEnd());
					edTrain.setText(sb.toString());
					edTrain.setSelection(start);
				} else if( pos > 0 ) {
					sb.deleteCharAt( pos - 1 );
					edTrain.setText(sb.toString());
					edTrain.setSelection( pos - 1 );
				}
			}
		} else if( "确定".equals( text ) ) {
			// Confirm behaves exactly like the query button.
			onClick( findViewById( R.id.btn_cccx ) );
		} else {
			// Typed text replaces a selection or is inserted at the cursor, and the cursor moves
			// one place past the insert point; "G1" with the cursor at 2 and key "2" gives "G12"
			// with the cursor at 3.
			if (( edTrain.getSelectionEnd() - edTrain.getSelectionStart()) > 0 ) {
				int start = edTrain.getSelectionStart();
				sb.replace( start, edTrain.getSelectionEnd(), text);
				edTrain.setText(sb.toString());
				edTrain.setSelection( start + 1);
			} else {
				sb.insert( pos, text);
				edTrain.setText(sb.toString());
				edTrain.setSelection( pos + 1);
			}
		}
	}

	/**
	 * With a focused field and a custom keyboard, shows the custom keyboard unless the system
	 * keyboard was chosen.
	 */
	public void inputStateChanged() {
		if (vUserDefineKeyboard != null && edTrain.isFocusable() && edTrain.isFocused()) {
			if (!lockSystemKeyboard) {
				Common.hideKeyboard( edTrain );
				changeUserDefineKeyBoardVisiable( true );
			} else {
				Common.showKeyboard( edTrain );
			}
		}
	}

	public void changeUserDefineKeyBoardVisiable(boolean visiable) {
		if (vUserDefineKeyboard != null) {
			vUserDefineKeyboard.setVisibility(
					visiable ? View.VISIBLE : View.GONE );
		}
	}
	
	/**
	 * Go to create PDF
	 */
	public void gotoPDFActivity() {
		// The rows go to the export screen through the app object, and the current input goes as
		// the station extra.
		getApp().setExportPDFTrains( pResults );
		Common.startActivity( getContext(), ExportPDFActivity.class, new String[] {
				"station"
		}, new String[] {
			getTrain()
		});
	}

	/**
	 * Runs on the main thread; background query callbacks reach the UI only through these
	 * messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				Toast toast = Toast.makeText(ActivityCCCZ.this, toastStr,
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_Open_Progress:
				// Any dialog still showing is cancelled first, so at most one waiting dialog is
				// open at a time.
				if (dlgWaitting != null && dlgWaitting.isShowing()) {
					dlgWaitting.cancel();
				}
				// 查询等待提示对话框
				dlgWaitting = new Dialog(ActivityCCCZ.this, R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				String strMessage = msg.getData().getString("msg");
				if (strMessage != null) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);

				dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null)
					dlgWaitting.cancel();
				break;
			case MSG_DIALOG_CANCEL:
				if (dlgMessage != null)
					dlgMessage.cancel();
				break;
			case MSG_ZZCX_AUTO_DETECTION:
				String train = getTrain();// 车次
				if (!TextUtils.isEmpty(train)) {
					// Turns the trimmed input into the query for the current mode; ZWD first
					// checks the code against the autocomplete list.
					switch (getCurrentFunction()) {
					case CCCX:
						handler.sendMessage(Common.nMessage(MSG_CCCX, "train", train));
						break;
					case CZCX:
						handler.sendMessage(Common.nMessage(MSG_CZCX, "station", train));
						break;
					case ZWD:
						if (hasThisCC( train, getCclist() ) ) {
							saveHistory(FFlag.ZWD, getTrain());

							// ZWD opens its screen with the code minus its last letter and the
							// date as yyyyMMdd.
							Common.startActivity(getContext(), ActivityZWD.class, Common
									.nBundle(new String[] { "cc", "rq" },
											new String[] { Common.removeLastZM(train), Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd") }));
						} else {
							handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", train + " 不是一个有效的车次!"));
						}
						break;
					}

				} else {
					if (getCurrentFunction() == FFlag.CZCX) {
						handler.sendMessage(Common
								.nMessage(MSG_DisplayMessage, "msg", "请输入要查询的车站"));
					} else {
						handler.sendMessage(Common
								.nMessage(MSG_DisplayMessage, "msg", "请输入要查询的车次"));
					}
				}
				break;
			case MSG_FilterByConditions:
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				break;
			case MSG_DATETIME_PICKER:
				Common.startActivityForResult( ActivityCCCZ.this, DateWidget.class, Common
						.nBundle( DateWidget.KEY_TIME_MILLIS, getCalToday()
								.getTimeInMillis() ), RCODE_DATEPICKER);
				break;

			case MSG_CCCX:

				handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE,
						"show", false));

				String mTrain = msg.getData().getString("train");
				// The filter snapshot is taken here, so dialog changes made later apply only to
				// the next query.
				mFilter = getFilters();
				myCCCX(mTrain, mFilter, msg.getData());

				// Tags crash reports with the last queried train.
				getApp().getCrashReport().setCc( mTrain );
				break;
			case MSG_CZCX:
				String station = msg.getData().getString("station");
				mFilter = getFilters();
				myCZCX(station, mFilter);

				getApp().getCrashReport().setCz( station );
				break;
			case MSG_CZCX_SUCCESS:
				handler.sendEmptyMessage(MSG_DATA_NOTIFY);
				saveHistory(FFlag.CZCX, getTrain());
				// In station mode the title shows the count, plus the simple filter's label when
				// it is not ALL.
				if (isQueryStationMode() && pResults != null) {
					if (aCCSimpleFilter == CCSimpleFilter.ALL) {
						((ScrollForeverTextView) findViewById(R.id.title1)).setText(String.format(
								"%s站 时刻表(共%d趟)", getTrain(), pResults.size()));
					} else {
						((ScrollForeverTextView) findViewById(R.id.title1)).setText(String.format(
								"%s站 时刻表(%s%d趟)", getTrain(),
										getCCSimpleFilterDiscri(aCCSimpleFilter), pResults.size()));
					}
				}
				break;
			case MSG_CCCX_FAIL:
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
						"未查询到 " + getTrain() + " 车次"));
				// Clearing the old rows lets the refresh empty the list.
				if (pResults != null) {
					pResults.clear();
				}
				handler.sendEmptyMessage(MSG_DATA_NOTIFY);
				break;
			case MSG_CZCX_FAIL:
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
						"未查询到 " + getTrain() + " 车站"));
				if (pResults != null) {
					pResults.clear();
				}
				handler.sendEmptyMessage(MSG_DATA_NOTIFY);
				break;
			case MSG_CCCX_SUCCESS:
				handler.sendEmptyMessage(MSG_DATA_NOTIFY);
				saveHistory(FFlag.CCCX, getTrain());
				break;
			case MSG_DATA_NOTIFY:
				refreshData();
				break;
			case MSG_SHOW_FAST_TIP:
				handler.removeMessages(MSG_SHOW_FAST_TIP);
				tvFastTip.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * Moves the value to the front of the mode's history and saves all settings.
	 */
	private void saveHistory(FFlag flag, String val) {
		if (flag == FFlag.CCCX) {
			getLocalSettings().setHistoryCC(addHistory(getLocalSettings().getHistoryCC(), val));
		} else if (flag == FFlag.CZCX) {
			getLocalSettings().setHistoryCZ(addHistory(getLocalSettings().getHistoryCZ(), val));
		} else if (flag == FFlag.ZWD) {
			getLocalSettings().setHistoryZWD(addHistory(getLocalSettings().getHistoryZWD(), val));
		}
		getLocalSettings().saveAll( this );
	}

	private void clearHistory(FFlag flag) {
		if (flag == FFlag.CCCX) {
			getLocalSettings().getHistoryCC().clear();
		} else if (flag == FFlag.CZCX) {
			getLocalSettings().getHistoryCZ().clear();
		} else if (flag == FFlag.ZWD) {
			getLocalSettings().getHistoryZWD().clear();
		}
		getLocalSettings().saveAll( this );
	}

	/**
	 * Keeps a most-recent-first list of at most ten: index 0 stays, a later match moves to the
	 * front, a new value is inserted first and the eleventh entry is dropped.
	 */
	private ArrayList<String> addHistory(ArrayList<String> list, String val) {
		int index = list.indexOf(val);
		if (index > 0) {
			String tmp = list.get(index);
			list.remove(index);
			list.add(0, tmp);
		} else if (index < 0) {
			list.add(0, val);

			int size = list.size();
			if (size > 10) {
				list.remove(size - 1);
			}
		}
		return list;
	}

	/**
	 * Returns the mode's most recent entry, or an empty string when the list has no entries.
	 */
	private String getHistory(FFlag flag) {
		String result = "";
		if (flag == FFlag.CCCX) {
			result = getHistory(getLocalSettings().getHistoryCC());
		} else if (flag == FFlag.CZCX) {
			result = getHistory( getLocalSettings().getHistoryCZ() );
		} else if (flag == FFlag.ZWD) {
			result = getHistory( getLocalSettings().getHistoryZWD() );
		}
		return result;
	}

	private String getHistory(ArrayList<String> strList) {
		if (strList.size() > 0) {
			return strList.get(0);
		}
		return "";
	}

	/**
	 * Created lazily so callers always get a date, today by default.
	 */
	public Calendar getCalToday() {
		if (calToday == null) {
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	public void setCalToday(Calendar calToday) {
		this.calToday = calToday;
	}

	public int getFilterTimeOpt() {
		return filterTimeOpt;
	}

	public void setFilterTimeOpt(int filterTimeOpt) {
		this.filterTimeOpt = filterTimeOpt;
	}

	public boolean isQueryStationMode() {
		return queryStationMode;
	}

	public void setQueryStationMode(boolean queryStationMode) {
		this.queryStationMode = queryStationMode;
	}

	/**
	 * Built once from the app's train list and then reused for suggestions and validation.
	 */
	public List<String> getCclist() {
		if (cclist == null) {
			cclist = getApp().initCCCXAutocompleteList();
		}
		return cclist;
	}

	public void setCclist(List<String> cclist) {
		this.cclist = cclist;
	}

	/**
	 * Exact, case-sensitive linear match against each list entry.
	 */
	private boolean hasThisCC(String cc, List<String> cclist) {
		boolean has = false;
		for (int i = 0; i < cclist.size(); i++) {
			if (cc.equals(cclist.get(i))) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Never returns null; an empty TrainInfo is created on first use.
	 */
	public TrainInfo getTrainInfo() {
		if (trainInfo == null) {
			trainInfo = new TrainInfo();
		}
		return trainInfo;
	}

	public void setTrainInfo(TrainInfo trainInfo) {
		this.trainInfo = trainInfo;
	}

	/**
	 * The adapter belongs to the app object, so its filter state is shared with other screens.
	 */
	public CityAdapter getCityAdapter() {
		return getApp().getCityAdapter();
	}

	public void setCityAdapter(CityAdapter cityAdapter) {
		getApp().setCityAdapter(cityAdapter);
	}

	public CCFilterAdapter getCcAdapter() {
		return getApp().getCcAdapter();
	}
}
