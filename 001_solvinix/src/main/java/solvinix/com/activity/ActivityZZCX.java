/*
 * Runs a station-to-station train query screen. Two auto-complete station inputs and a shared
 * calendar feed one Handler, which validates the input, starts a ZZCXCenter query and, when the
 * callback arrives, rebuilds the result list with one of four adapters chosen from LocalSettings.
 * Nearly every action is routed through that Handler as a Message, including results posted from
 * query callbacks and worker threads. When no direct train is found, the user can run a transfer
 * query instead: it splits the trip at an intermediate station and joins both legs in the shared
 * pResults list. Query history, air ticket offers and a second "modern" input panel share the same
 * calendar, filters and station fields.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.sm.utils.ScaleUtils;
import com.sm.view.BaseActivity;
import com.sm.view.HVListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import solvinix.com.R;
import solvinix.com.adapter.BasicAdapter;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.TransferAdapter;
import solvinix.com.adapter.ZZCXAdapter;
import solvinix.com.adapter.ZZCXBigFontAdapter;
import solvinix.com.adapter.ZZCXClassicAdapter;
import solvinix.com.adapter.ZZCXPadAdapter;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.HistoryZZCX;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.QunarTicket;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.TransferInfoOld;
import solvinix.com.utils.Common;
import solvinix.com.utils.HistoryInputConvertor;
import solvinix.com.utils.Qunar;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.h12306.core.CoreZZCX;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.view.SDToast;

/**
 * Implements OnClickListener, so one onClick method switches on view ids for every button routed
 * to it.
 */
public class ActivityZZCX extends BaseActivity implements View.OnClickListener {
// ---------------------变量定义
	CoreZZCX coreZZCX;
	/**
	 * Adapter currently bound to lvResults; refreshData builds a new one each time, and onResume
	 * drops it when the app asks for a reset.
	 */
	BasicAdapter pZZCXAdapter;
	/**
	 * Index of the departure-time option, from 0 to 4 as set by the filter dialog; it selects both
	 * the radio id and the time range from TimeFilter's tables, so it must stay within their
	 * bounds.
	 */
	int filterTimeOpt;
	// 查询时间
	Calendar calToday = null;
	// 车次筛选的结果集
	ArrayList<TrainInfo> pResults = null;
	/**
	 * Start and end inputs share one text watcher; their threshold doubles as a flag, because
	 * setStation raises it above 10 while it writes text so the watcher ignores those edits.
	 */
	AutoCompleteTextView et_start = null;
	AutoCompleteTextView et_end = null;
	ListView lvResults = null;
	ListView lv_recentlines = null;
	// 等待对话框 Dialog
	Dialog dlgWaitting = null;
	// 历史纪录对话框
	CustomDialog dlgRlines = null;
	// 车次筛选对话框
	NormalDialog dlgFilter = null;
	Dialog dlgMessage = null;
	// 二级筛选条件
	FilterCondition mFilter = null;
	// 二级筛选条件的中间媒介
	FilterExtend filterExTMP = null;
	/**
	 * True while results come from a transfer search; refreshData then leaves out the
	 * forced-transfer footer.
	 */
	boolean transferMode = false;
	/**
	 * Last offer result received; it stays in place across later queries until a new successful
	 * lookup replaces it, and whether it is null decides if the offer header is filled.
	 */
	QunarOfferTickets qunarOfferTickets = null;

	TextView tvTrainCounter;
	TextView tvZZCXFz;
	TextView tvZZCXDz;

	ArrayList<HashMap<String, String>> pRecentLines = null;

	/**
	 * Footer placed after direct results; refreshData inflates a fresh one each time it adds the
	 * footer.
	 */
	View pnlQZZZ;

	/**
	 * Panel holding the station suggestion grid, visible only while an input holds text.
	 */
	View pnlDynamic;
	GridView gvZm;
	View lytTransfer;
	LabelsView labelsView;

	RelativeLayout lytResults;
	LinearLayout lytHeader;
	TextView tvBaiKeTip;
	/**
	 * Request codes for the date picker, the station input screen and the transfer picker, matched
	 * in onActivityResult.
	 */
	final int RCODE_DATEPICKER = 2305;
	final int RCODE_SELECT_ZM = 2306;
	final int RCODE_TRANSFER = 2307;
	/**
	 * Makes sure the grid's column count is worked out only once, including on platforms where the
	 * layout listener cannot be removed.
	 */
	boolean onGlobalLayouted;
	/**
	 * Starts at -1, which matches no layout mode, so the first addResultLayout call always
	 * inflates a result layout.
	 */
	int displayModeLastTime = -1;
	/**
	 * Offer header inside the mobile list header; it is null in the pad layout, and makeZZCXHeader
	 * checks for that.
	 */
	View realHeader;
	TextView tvFastTip;
	/**
	 * Scroll state for the fast time tip: the start row is recorded on the first callback after a
	 * fling, and the tip is requested at most once per scroll; going idle resets all four fields.
	 */
	boolean firstScrollIndexSetted;
	boolean showFastTipMessageSended;
	int scrollStartIndex;
	boolean scrolled;
	/**
	 * Reset to false whenever the result layout is rebuilt, so the pad header is shown again for
	 * the new layout.
	 */
	boolean zzcxPadHeaderShowed;
	/**
	 * Index into trainTypes, cycled by the train type panel and saved as the default filter type.
	 */
	int currentTrainType;

	/**
	 * Shows station suggestions for whatever is typed into either input, using the app-wide
	 * CityAdapter's filter.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {
		}

		@Override
		public void afterTextChanged(final Editable editable) {
			// Both fields share this watcher; setStation sets their thresholds to 100 while it
			// writes text, so this return stops programmatic changes from opening the suggestion
			// panel.
			if (et_start.getThreshold() > 10 || et_end.getThreshold() > 10) {
				return;
			}
			String value = editable.toString();
			if (!TextUtils.isEmpty(value)) {
				pnlDynamic.setVisibility(View.VISIBLE);
				// Filtering finishes asynchronously, so the grid is re-bound in the callback to
				// show the new match set.
				getCityAdapter().getFilter().filter(value,
						new Filter.FilterListener() {

							@Override
							public void onFilterComplete(int count) {

								// The tv_csbk_tip view is shown only when there are matches and
								// the user has not dismissed it before.
								if (getLocalSettings().isShowBaikeEntranceTip()) {
									findViewById(R.id.tv_csbk_tip)
											.setVisibility(count > 0 ? View.VISIBLE
													: View.GONE);
								}

								gvZm.setAdapter(getCityAdapter());
								gvZm.setOnItemClickListener(mOnItemClickListener);
							}
						});

			} else {
				// Empty input hides the panel and detaches both the adapter and the click listener
				// from the grid.
				pnlDynamic.setVisibility(View.GONE);
				gvZm.setAdapter(null);
				gvZm.setOnItemClickListener(null);
			}
		}
	};
	/**
	 * Writes the tapped suggestion into whichever input has focus and puts the cursor at its end;
	 * if neither input has focus, the text goes nowhere.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String zm = ((TextView) view).getText().toString();
			if (et_start.isFocused()) {
				et_start.setText(zm);
				if (!TextUtils.isEmpty(et_start.getText())) {
					et_start.setSelection(et_start.getText().length());
				}
			} else if (et_end.isFocused()) {
				et_end.setText(zm);
				if (!TextUtils.isEmpty(et_end.getText())) {
					et_end.setSelection(et_end.getText().length());
				}
			}
			// The setText call above runs the text watcher again, which makes the panel visible;
			// the shared adapter is then filtered with a fixed placeholder text, re-bound, and the
			// panel is hidden last so that it stays hidden.
			getCityAdapter().getFilter().filter("随便写一个东西让他为空");
			gvZm.setAdapter(getCityAdapter());
			pnlDynamic.setVisibility(View.GONE);
		}
	};
	/**
	 * Message codes for the Handler below; the switch dispatches on them, so each value must stay
	 * distinct from the others.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;

	final int MSG_ZZCX = 0x0118;
	final int MSG_ZZCX_SUCCESS = 0x0119;
	final int MSG_ZZCX_FAIL = 0x0120;
	final int MSG_FilterByConditions = 0x0121;
	final int MSG_DATETIME_PICKER = 0x0122;
	final int MSG_ZZCX_AUTO_DETECTION = 0x0125;
	final int MSG_DIALOG_CANCEL = 0x0127;
	final int MSG_ZZCX_TRANSFER = 0x0128;
	final int MSG_DATA_NOTIFY = 0x0130;
	final int MSG_ATTACH_TRANSFER_LABLE = 0x0131;
	final int MSG_JPCX = 0x0132;
	final int MSG_HAVE_NOT_PASSING_TRAIN = 0x0133;
	final int MSG_QUERY_TRAIN_DETAILS = 0x0146;
	final int MSG_GET_OFFER_AIR_TICKETS = 0x0148;
	final int MSG_GET_OFFER_AIR_TICKETS_OK = 0x0149;
	final int MSG_INI_ACTIVITY = 0x0150;
	final int MSG_SHOW_FAST_TIP = 0x0151;
	final int MSG_TRANSFER = 0x0152;
	/**
	 * Created on the main thread while the activity is constructed, so it handles every message on
	 * that thread, even when the message is posted from the query callbacks or the worker threads
	 * below.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_FAST_TIP:
				// Drops any queued copy of this message; the scroll listener also removes them
				// when scrolling stops.
				handler.removeMessages(MSG_SHOW_FAST_TIP);
				if (getLocalSettings().isShowZZCXFastTip()) {
					tvFastTip.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_INI_ACTIVITY:
				// loadConfig runs from the queue, so it starts only after onCreate has returned.
				loadConfig();
				break;
			case MSG_DATETIME_PICKER:
				// The picker opens on the current query date, and its result comes back through
				// RCODE_DATEPICKER.
				Common.startActivityForResult(ActivityZZCX.this,
						DateWidget.class,
						Common.nBundle(DateWidget.KEY_TIME_MILLIS,
								getCalToday().getTimeInMillis()), RCODE_DATEPICKER);
				break;
			case MSG_Open_Progress:
				// The waiting dialog is created once and reused; a missing or empty msg hides its
				// message line.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityZZCX.this,
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				// The text comes from the "msg" extra, for example the wait text sent by myZZCX;
				// searchByTransfer sends none.
				String strMessage = msg.getData().getString("msg");
				if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				}
				// Showing only when the dialog is not already up lets repeated open requests
				// simply update the text.
				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivityZZCX.this, toastStr,
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			// Starts a direct query: it leaves transfer mode, removes any transfer bar, stores
			// fresh filters in mFilter and asks for air offers on the same route.
			case MSG_ZZCX: {
				if (pnlDynamic != null) {
					pnlDynamic.setVisibility(View.GONE);
				}
				// 查询车次
				setTransferMode(false);
				// Removing the transfer bar here keeps a bar from an earlier transfer search from
				// staying over direct results.
				handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show",
						false));
				String fz = msg.getData().getString("fz");
				String dz = msg.getData().getString("dz");
				mFilter = getFilters();
				myZZCX(fz, dz, mFilter, msg.getData());
				// mFilter.DATE is in yyyyMMdd form, so cutting it at characters 4 and 6 gives
				// yyyy-MM-dd for the offer lookup.
				String qnRQ = mFilter.DATE.substring(0, 4) + "-"
						+ mFilter.DATE.substring(4, 6) + "-"
						+ mFilter.DATE.substring(6);
				handler.sendMessage(Common.nMessage(MSG_GET_OFFER_AIR_TICKETS,
						new String[] { "fz", "dz", "rq" }, new String[] { fz,
								dz, qnRQ }));
				// The route is also recorded on the app's crash report object.
				getApp().getCrashReport().setFz(fz);
				getApp().getCrashReport().setDz(dz);
			}
				break;

			case MSG_ZZCX_TRANSFER: {
				// 强制中转查询
				setTransferMode(true);
				// transfer is null when the message comes from the button or the failure dialog,
				// so searchByTransfer_old picks the shortest candidate; the transfer grid supplies
				// a station by name.
				String assign = msg.getData().getString("transfer");
				searchByTransfer_old(getContext(), getStation(true),
						getStation(false), assign, getFilters());
			}
				break;

			// After the filter dialog, the validated query simply runs again so the new filters
			// take effect.
			case MSG_FilterByConditions:
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				break;

			/**
			 * 车次查询自动检测
			 */
			case MSG_ZZCX_AUTO_DETECTION: {
				// Both inputs must be non-empty and present in the app's auto-complete station
				// list before MSG_ZZCX is sent; otherwise a toast names the problem.
				String[] stations = getStation();
				if (!TextUtils.isEmpty(stations[0])
						&& !TextUtils.isEmpty(stations[1])) {
					int fzIndex = getApp().getDataCenter()
							.getAutoCompleteHZ().indexOf(stations[0]);
					int dzIndex = getApp().getDataCenter()
							.getAutoCompleteHZ().indexOf(stations[1]);

					// A name missing from the list gives indexOf a negative result, which is
					// reported as a wrong station name.
					if (fzIndex < 0 || dzIndex < 0) {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
								"输入站名错误"));
					} else {
						handler.sendMessage(Common.nMessage(MSG_ZZCX,
								new String[] { "fz", "dz" }, stations));
					}

				} else if (TextUtils.isEmpty(stations[0])
						&& TextUtils.isEmpty(stations[1])) {
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
							"发站与到站不能为空"));
				} else {
					if (TextUtils.isEmpty(stations[0])) {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
								"发站不能为空"));
					} else if (TextUtils.isEmpty(stations[1])) {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
								"到站不能为空"));
					} else {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
								"请检查发站与到站是否正确"));
					}
				}
			}
				break;
			// 查看车次详情
			case MSG_QUERY_TRAIN_DETAILS:
				// pos is the row id sent as a string by the list's click listener, and it indexes
				// pResults directly.
				int mPos = Integer.parseInt(msg.getData().getString("pos"));
				TrainInfo trainInfo = pResults.get(mPos);
				// The app-wide train map is cleared so it holds only this train, keyed by its full
				// number.
				getApp().getTrainInfos().clear();
				getApp().getTrainInfos().put(trainInfo.fullTrainNo, trainInfo);
				// CC may hold several codes separated by '/', and only the first is passed on, so
				// "A/B" gives "A".
				String cc = trainInfo.CC;

				String[] listRQ = null, listPrice = null;
				// When offers exist, their dates and prices are copied into parallel arrays of the
				// same length; otherwise both arrays stay null.
				if (getQunarOfferTickets() != null) {
					int aSize = getQunarOfferTickets().getQunarTickets().size();
					listRQ = new String[aSize];
					listPrice = new String[aSize];
					for (int i = 0; i < aSize; i++) {
						listRQ[i] = getQunarOfferTickets().getQunarTickets()
								.get(i).getDate();
						listPrice[i] = getQunarOfferTickets().getQunarTickets()
								.get(i).getPrice();
					}
				}

				Bundle bundle = Common.nBundle(new String[] { "model", "title",
						"traincode", "fullcode", "rq", "listRQ", "listPrice",
						"fromZZCX" }, new Object[] { "0", "title",
						cc.split("/")[0], trainInfo.fullTrainNo,
						Common.getCurrentDateTime(calToday.getTimeInMillis(),
								"yyyyMMdd"), listRQ, listPrice, true });

				Common.startActivity(ActivityZZCX.this, ActivityTrainInfo.class,
						bundle);
				break;
			case MSG_GET_OFFER_AIR_TICKETS:
				// The offer lookup gets station names run through Common.formatCity, along with
				// the date and a day count of 2.
				String jpFZ = msg.getData().getString("fz");
				String jpDZ = msg.getData().getString("dz");
				String jpRQ = msg.getData().getString("rq");
				getOfferAirTickets(Common.formatCity(jpFZ),
						Common.formatCity(jpDZ), jpRQ, 2);
				break;
			case MSG_GET_OFFER_AIR_TICKETS_OK:
				// The header is rebuilt only when the server settings enable offers on this
				// screen.
				if (getApp().getSVRSettings().isJpZZCX()) {
					makeZZCXHeader(realHeader, getQunarOfferTickets() != null ? true
							: false);
				}
				break;
			case MSG_ATTACH_TRANSFER_LABLE:
				// show=true adds the transfer bar once, at the bottom of the result panel, with
				// its count of candidate stations; show=false removes it.
				boolean isShow = msg.getData().getBoolean("show");
				if (isShow) {
					// The count reads Common.intersections_zzcx, which searchByTransfer_old fills
					// before it sends show=true.
					if (lytTransfer == null) {
						lytTransfer = View.inflate(getContext(),
								R.layout.lyt_transfer, null);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						((RelativeLayout) findViewById(R.id.pnl_result))
								.addView(lytTransfer, layoutParams);
						((TextView) lytTransfer.findViewById(R.id.tv_ct))
								.setText(String.format("选择中转站(共%d个)",
										Common.intersections_zzcx.size()));
						Animation anim = AnimationUtils.loadAnimation(
								ActivityZZCX.this, R.anim.translate_bottom_in);
						lytTransfer.startAnimation(anim);
					}
				} else {
					// The reference is cleared after removal so the next show inflates a new bar
					// and plays its animation again.
					if (lytTransfer != null) {
						((RelativeLayout) findViewById(R.id.pnl_result))
								.removeView(lytTransfer);
						lytTransfer = null;
					}
				}
				break;
			case MSG_DATA_NOTIFY:

				// A yp search skips the train counter update.
				boolean ypSearchMode = msg.getData()
						.getBoolean("ypSearchMode", false);
				refreshData(!ypSearchMode);

				// Offers loaded earlier are applied again to the header that refreshData may have
				// just inflated.
				if (getQunarOfferTickets() != null) {
					handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
				}

				break;

			case MSG_DIALOG_CANCEL:
				if (dlgMessage != null) {
					dlgMessage.cancel();
				}
				break;
			case MSG_HAVE_NOT_PASSING_TRAIN:
				// The dialog's button posts MSG_DIALOG_CANCEL to close dlgMessage as well.
				Common.showDialog(ActivityZZCX.this, "提示", "没有可以直接中转的车站!",
						"知道了", null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
								dialog.dismiss();
							}
						});
				break;

			case MSG_ZZCX_SUCCESS:
				// yp travels in the bundle that MSG_ZZCX hands through myZZCX; after the list is
				// notified, the route and date are stored on the app and the route is pushed into
				// history.
				boolean yp = msg.getData().getBoolean("yp", false);
				handler.sendMessage(Common.nMessage(MSG_DATA_NOTIFY,
						Common.nBundle("ypSearchMode", yp)));
				getApp().setZZCXfz(et_start.getText().toString().trim());
				getApp().setZZCXdz(et_end.getText().toString().trim());
				getApp().setZZCXrq(
						Common.getCurrentDateTime(calToday.getTimeInMillis(),
								"yyyy-MM-dd"));
				saveHistory();
				break;

			case MSG_ZZCX_FAIL:
				// Only error code 0 offers a transfer query; any other code becomes a toast text
				// through getErrorDescription.
				int errorCode = msg.getData().getInt("error");
				if (errorCode == 0) {
					Common.showDialog(ActivityZZCX.this, "提示",
							"无直达车次,使用中转查询?", "确定", "取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										handler.sendMessage(Common.nMessage(MSG_ZZCX_TRANSFER));
									} else {
										handler.sendMessage(Common.nMessage(MSG_DIALOG_CANCEL));
									}

									dialog.dismiss();
								}
							});
				} else {
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
							getErrorDescription(errorCode)));
				}
				break;
			case MSG_TRANSFER:
				// The station chosen in the transfer picker activity splits the trip into two
				// chained queries.
				String transferZM = msg.getData().getString("zm");
				searchByTransfer(getContext(), getStation(true),
						getStation(false), transferZM, getFilters());
				break;

			default:
				break;
			}

		};
	};

	String[] trainTypes = { "全部", "动车", "普通车" };
	/**
	 * A long press on a suggestion opens ActivityBaiKe for that station when a network is
	 * available; it returns false, so the event is not consumed.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {
			// With no network, a toast is shown and the screen is not opened.
			if (!Common.isNetworkConnected(getContext())) {
				handler.sendMessage(Common.nMessage(
						MSG_DisplayMessage,
						"msg",
						Common.getAppStringById(getContext(),
								R.string.caution_no_network_v1)));
				// Returns false in every case, including when the network is unavailable.
				return false;
			}
			try {
				TextView textView = (TextView) view;
				String city = textView.getText().toString();
				Common.startActivity(getContext(), ActivityBaiKe.class,
						Common.nBundle("zm", city));
			} catch (Exception e) {
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzcx);
		// Initialisation is posted rather than called directly; labelsView is looked up here at
		// once, outside loadConfig.
		handler.sendEmptyMessage(MSG_INI_ACTIVITY);
		labelsView = (LabelsView) findViewById(R.id.labels);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == RCODE_DATEPICKER) {
				// The picker returns its selection through DateWidget's static field, which
				// replaces calToday.
				calToday = DateWidget.calBroSelected;
				TextView tvCopyDate = (TextView) findViewById(R.id.btn_copy_date_zz);
				// Any date change makes btn_copy_date_zz's text transparent.
				tvCopyDate.setTextColor(Color.TRANSPARENT);
				TextView tvZZCXDate = (TextView) findViewById(R.id.tv_date);
				tvZZCXDate.setText(Common.getCurrentDateTime(
						calToday.getTimeInMillis(), "M月d日"));
				setNewFormDateDiscri(calToday.getTimeInMillis());
				// Display mode 3 uses the modern panel, which has its own query button, so only
				// the traditional panel queries again when the date changes.
				if (getLocalSettings().getDisplayMode() != 3) {
					handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
				}

			} else if (requestCode == RCODE_SELECT_ZM) {

				// where 0 fills the start label, 1 the end label, and 2 fills both from a "fz,dz"
				// string split at the comma.
				int inputWhere = data.getIntExtra("where", 0);
				String zm = data.getStringExtra("zm");
				if (inputWhere == 0) {
					((TextView) findViewById(R.id.tv_zzcx_fz)).setText(zm);
				} else if (inputWhere == 1) {
					((TextView) findViewById(R.id.tv_zzcx_dz)).setText(zm);
				} else if (inputWhere == 2) {
					((TextView) findViewById(R.id.tv_zzcx_fz)).setText(zm
							.split(",")[0]);
					((TextView) findViewById(R.id.tv_zzcx_dz)).setText(zm
							.split(",")[1]);
				}

			} else if (requestCode == RCODE_TRANSFER) {
				String transferZM = data.getStringExtra("zm");
				handler.sendMessage(Common.nMessage(MSG_TRANSFER, "zm", transferZM));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchDisplayMode(getLocalSettings());
		// When the app flags a reset, the results, the adapter and the list binding are dropped
		// together, and then the flag is cleared.
		if (getApp().isNeedResetZZCX()) {
			pResults = null;
			pZZCXAdapter = null;
			if (lvResults != null) {
				lvResults.setAdapter(null);
			}

			getApp().setNeedResetZZCX(false);
		}

		showHistoryInZZCX(getLocalSettings().isShowHistoryInZZCX());
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		switch (viewId) {
		case R.id.pnl_train_type:
			// Cycles through 0, 1 and 2 and wraps, so 2 becomes 0; a non-zero type is shown in a
			// highlight colour instead of black.
			currentTrainType++;
			if (currentTrainType >= trainTypes.length) {
				currentTrainType = 0;
			}
			// The choice is saved to settings at once as the default train type filter.
			getLocalSettings().setDefaultFilterTrainType(currentTrainType);
			getLocalSettings().saveAll(getContext());
			((TextView)findViewById(R.id.tv_train_type)).setText(trainTypes[currentTrainType]);
			((TextView) findViewById(R.id.tv_train_type)).setTextColor(currentTrainType == 0 ? Color.BLACK : 0xFFFF6600);
			break;
		case R.id.btn_yp:
			// Opens the remaining-tickets screen for the current route and date; it needs a
			// network connection and both stations.
			if (!Common.isNetworkConnected(ActivityZZCX.this)) {
				Toast.makeText(getContext(), Common.getAppStringById(getContext(), R.string.caution_no_network_v1), Toast.LENGTH_SHORT).show();
				return;
			}
			String fz = getStation(true);
			String dz = getStation(false);
			if (TextUtils.isEmpty(fz) || TextUtils.isEmpty(dz)) {
				Common.showDialog(getContext(), null, "发站和到站都不能为空", "确定", null, null);
				return;
			}
			String[] strings = { "fz", "dz", "rq", "ticketType" };
			Common.startActivity(
					ActivityZZCX.this,
					ActivityLeftTickets.class,
					strings,
					new String[] { getStation(true),
							getStation(false),
							Common.getCurrentDateTime(
									calToday.getTimeInMillis(),
									"yyyy-MM-dd"), "0" });

			break;
		case R.id.btn_zz: // 切换到 - 车次
			// Selecting this tab empties the list, then runs the validated query again.
			switchFunction(viewId);
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		case R.id.btn_zzcx:
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		case R.id.btn_jp:
			if (Common.isNetworkConnected(ActivityZZCX.this)) {
				// Empty inputs fall back to a fixed city pair for the air ticket screen.
				String startCity = TextUtils.isEmpty(getStation(true)) ? "北京"
						: getStation(true);
				String destCity = TextUtils.isEmpty(getStation(false)) ? "上海"
						: getStation(false);

				String[] jpStrings = { "startCity", "destCity", "rq", };

				Common.startActivity(
						ActivityZZCX.this,
						ActivityJiPiao.class,
						jpStrings,
						new String[] {
								startCity,
								destCity,
								Common.getCurrentDateTime(
										calToday.getTimeInMillis(),
										"yyyy-MM-dd") });

			} else {
				Toast.makeText(
						getContext(),
						Common.getAppStringById(getContext(),
								R.string.caution_no_network), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.iv_next_day:
			// Moves the date one day forward and updates only the description label; no query is
			// started here.
			getCalToday().add(Calendar.DAY_OF_MONTH, 1);
			setNewFormDateDiscri(calToday.getTimeInMillis());
			break;
		case R.id.zzcx_btn_fx:
			// Swaps the two inputs through setStation, so the watcher ignores the change, then
			// queries again.
			String[] stations = getStation();
			setStation(stations[1], stations[0]);
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		// 高级功能
		case R.id.btn_histroy: // 历史纪录按钮
			showHistory();
			break;
		case R.id.btn_copy_date_zz:
		case R.id.tv_date:
		case R.id.tv_date_discri:
			handler.sendEmptyMessage(MSG_DATETIME_PICKER);
			break;
		case R.id.btn_filter_zzcx:
			// 二级筛选
			showFilterDialog(filterExTMP, FFlag.ZZCX);
			break;
		case R.id.btn_qzzz:
			// 强制中转查询
			LogPrint.v("fuck", "强制中转点击");
			handler.sendMessage(Common.nMessage(MSG_ZZCX_TRANSFER));
			break;
		case R.id.tv_csbk_tip:
			getLocalSettings().setShowBaikeEntranceTip(false);
			getLocalSettings().saveAll(getContext());
			view.setVisibility(View.GONE);
			break;
		case R.id.tv_direct_jp:
			// The direct air link reuses the btn_jp branch, including its network check.
			onClick(findViewById(R.id.btn_jp));
			break;
		case R.id.btn_query_zzcx:
			// Query button of the modern panel: it reads that panel's own station labels, not the
			// auto-complete inputs, and opens the screen chosen by its radio group.
			String zzcxFZ = ((TextView) findViewById(R.id.tv_zzcx_fz)).getText()
					.toString().trim();
			String zzcxDZ = ((TextView) findViewById(R.id.tv_zzcx_dz)).getText()
					.toString().trim();
			// The raw millis are passed to the result screen, while the ticket screens get the
			// date formatted as yyyy-MM-dd.
			long date = calToday.getTimeInMillis();
			if (!TextUtils.isEmpty(zzcxFZ) && !TextUtils.isEmpty(zzcxDZ)) {
				// The route is saved to history before any screen opens, even if the network check
				// that follows fails.
				saveHistory(zzcxFZ, zzcxDZ);
				if (((RadioButton) findViewById(R.id.radio_search_type_ccc))
						.isChecked()) {
					Common.startActivity(getContext(), ActivityZZCXResult.class,
							Common.nBundle(new String[]{"fz", "dz", "date"},
									new Object[]{zzcxFZ, zzcxDZ, date}));
				} else if (((RadioButton) findViewById(R.id.radio_search_type_cyp))
						.isChecked()) {
					if (Common.isNetworkConnected(getContext())) {
						Common.startActivity(getContext(), ActivityLeftTickets.class,
								new String[]{"fz", "dz", "rq", "ticketType"},
								new String[]{zzcxFZ, zzcxDZ,
										Common.getCurrentDateTime(date, "yyyy-MM-dd"), "0"});
					} else {
						Toast.makeText(getContext(), Common.getAppStringById(getContext(),
								R.string.caution_no_network), Toast.LENGTH_SHORT).show();
					}
				} else if (((RadioButton) findViewById(R.id.radio_search_type_cjp))
						.isChecked()) {
					if (Common.isNetworkConnected(getContext())) {
						String[] jpStrings = {"startCity", "destCity", "rq",};
						Common.startActivity(
								ActivityZZCX.this,
								ActivityJiPiao.class,
								jpStrings,
								new String[]{zzcxFZ, zzcxDZ,
										Common.getCurrentDateTime(
												calToday.getTimeInMillis(),
												"yyyy-MM-dd")});
					} else {
						Toast.makeText(getContext(), Common.getAppStringById(getContext(),
								R.string.caution_no_network), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "发站与到站不能为空"));
			}
			break;
		case R.id.tv_zzcx_fz:
			// where tells ActivityZMInput which label to fill, and it comes back in
			// onActivityResult.
			Common.startActivityForResult(getContext(), ActivityZMInput.class,
					Common.nBundle("where", 0), RCODE_SELECT_ZM);
			break;
		case R.id.tv_zzcx_dz:
			Common.startActivityForResult(getContext(), ActivityZMInput.class,
					Common.nBundle("where", 1), RCODE_SELECT_ZM);
			break;
		case R.id.pnl_zzcx_swap:
			// Swaps only the modern panel's labels; no query runs.
			String tmpFz = tvZZCXFz.getText().toString();
			tvZZCXFz.setText(tvZZCXDz.getText());
			tvZZCXDz.setText(tmpFz);
			break;
		}
	}

	/**
	 * One-time setup, run from MSG_INI_ACTIVITY. It must look up the inputs before setStation and
	 * set calToday before any date is formatted.
	 */
	public void loadConfig() {
		setTransferMode(false);
		filterExTMP = new FilterExtend();
		lytResults = ((RelativeLayout) (findViewById(R.id.pnl_result)));
		et_start = (AutoCompleteTextView) findViewById(R.id.tStart);
		et_end = (AutoCompleteTextView) findViewById(R.id.tEnd);
		tvTrainCounter = (TextView) findViewById(R.id.tv_numbs);
		tvFastTip = (TextView) findViewById(R.id.tv_fast_tip);
		tvFastTip.setVisibility(View.GONE);
		
		setCalToday(Calendar.getInstance());// 设置起始时间
		findViewById(R.id.btn_zz).setSelected(true);
		String fz = "上海";
		String dz = "北京";

		// The default route is the most recent history entry, or a fixed pair when there is no
		// history.
		if (getLocalSettings().getHistoryZZ().size() > 0) {
			fz = getLocalSettings().getHistoryZZ().get(0)
					.getFz();
			dz = getLocalSettings().getHistoryZZ().get(0)
					.getDz();
		}
		setStation(fz, dz);

		getApp().setZZCXfz(fz);
		getApp().setZZCXdz(dz);
		getApp().setZZCXrq(
				Common.getCurrentDateTime(calToday.getTimeInMillis(),
						"yyyy-MM-dd"));

		pnlQZZZ = View.inflate(getContext(), R.layout.part_qzzz, null);
		// A fresh CoreZZCX is installed here; otherwise getCoreZZCX would create one lazily.
		setCoreZZCX(new CoreZZCX(this));
		tvZZCXFz = (TextView) findViewById(R.id.tv_zzcx_fz);
		tvZZCXDz = (TextView) findViewById(R.id.tv_zzcx_dz);

		setNewFormDateDiscri(calToday.getTimeInMillis());
		tvZZCXFz.setText(fz);
		tvZZCXDz.setText(dz);
		
		
		// The stored default indexes trainTypes, so it must stay within 0 to 2.
		currentTrainType = getLocalSettings().getDefaultFilterTrainType();
		((TextView)findViewById(R.id.tv_train_type)).setText(trainTypes[currentTrainType]);
		((TextView) findViewById(R.id.tv_train_type)).setTextColor(currentTrainType == 0 ? Color.BLACK : 0xFFFF6600);
		
		pnlDynamic = findViewById(R.id.pnl_input_dynamic);
		pnlDynamic.setVisibility(View.GONE);
		gvZm = (GridView) findViewById(R.id.gv_zm);
		gvZm.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Waits until the grid has a width, then does the work only once.
						if (gvZm.getWidth() <= 0) {
							return;
						}
						if (onGlobalLayouted) {
							return;
						}
						onGlobalLayouted = true;
						// removeOnGlobalLayoutListener exists only from API 16, so older versions
						// rely on the onGlobalLayouted flag instead.
						if (android.os.Build.VERSION.SDK_INT >= 16) {
							gvZm.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						int containerWidth = gvZm.getWidth();
						// The column count comes from Common.getCHCharWidth, given the grid width,
						// a long sample station name and 17.
						int cols = Common.getCHCharWidth(getContext(),
								containerWidth, "乌鲁木齐南", 17);
						gvZm.setNumColumns(cols);
						gvZm.setOnItemLongClickListener(onItemLongClickListener);
					}
				});
		// The watchers are attached after setStation has already written the defaults.
		et_start.addTextChangedListener(mTextWatcher);
		et_end.addTextChangedListener(mTextWatcher);
		tvBaiKeTip = (TextView) findViewById(R.id.tv_csbk_tip);
		tvBaiKeTip
				.setVisibility(getLocalSettings().isShowBaikeEntranceTip() ? View.VISIBLE
						: View.GONE);
	}

	private void switchDisplayMode(LocalSettings localSettings) {
		// Mode 3 shows the modern panel and hides the traditional one; every other mode does the
		// reverse.
		if (localSettings.getDisplayMode() == 3) {
			findViewById(R.id.pnl_morden).setVisibility(View.VISIBLE);
			findViewById(R.id.pnl_traditional).setVisibility(View.GONE);
		} else {
			findViewById(R.id.pnl_morden).setVisibility(View.GONE);
			findViewById(R.id.pnl_traditional).setVisibility(View.VISIBLE);
		}
	}

	private void setNewFormDateDiscri(long time) {
		// Writes month, day and weekday for the given time; the view lookup may return null, so it
		// is checked.
		TextView tvDateDiscri = (TextView) findViewById(R.id.tv_date_discri);
		if (tvDateDiscri != null) {
			tvDateDiscri.setText(String.format("%s",
					Common.getCurrentDateTime(time, "M月d日 EEEE")));
		}
	}

	/**
	 * Shows the waiting dialog, then runs a ZZCXCenter query whose callbacks store the list in
	 * pResults and post either success or failure.
	 */
	public void myZZCX(String fz, String dz, FilterCondition filter,
			final Bundle bundle) {
		handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "请稍后..."));
		new ZZCXCenter(getContext(), fz, dz, filter, new onZZCXListener() {

			@Override
			public void onZZCXFinish(ArrayList<TrainInfo> result) {
				// On success the caller's bundle is forwarded, so MSG_ZZCX_SUCCESS sees the same
				// extras that MSG_ZZCX received.
				pResults = result;
				if (pResults != null && pResults.size() > 0) {
					handler.sendMessage(Common.nMessage(MSG_ZZCX_SUCCESS, bundle));
				} else {
					handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error",
							getCoreZZCX().getErrCode()));
				}
				// Closing is posted 500 ms after the result message, so it is handled after that
				// message.
				handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
			}

			@Override
			public void onError(String query) {
				handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL, "error",
						getCoreZZCX().getErrCode()));
				handler.sendEmptyMessageDelayed(MSG_Close_Progress, 500);
			}
		});
	}

	/**
	 * Maps CoreZZCX error codes to strings: 1 gives the unknown-station text, and any other code
	 * the no-result text.
	 */
	public String getErrorDescription(int errorCode) {
		String error = "";
		switch (errorCode) {
		case 1:
			error = Common.getAppStringById(this, R.string.caution_no_this_station);
			break;
		case 2:
			error = Common.getAppStringById(this, R.string.caution_no_result);
			break;
		default:
			error = Common.getAppStringById(this, R.string.caution_no_result);
		}
		return error;
	}

	public void showFilterDialog(final FilterExtend filterEx,
			final FFlag fFlag) {
		// Builds a new dialog on each call and preloads it from filterEx and the current time
		// option; the time group is checked through TimeFilter.TIME_FILTER_IDS at index
		// filterTimeOpt.
		dlgFilter = new NormalDialog(ActivityZZCX.this, R.style.dialog);
		final View dfViewGroup = View.inflate(getContext(),
				R.layout.dlg_filter, null);
		dlgFilter.setContentView(dfViewGroup);

		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC))
				.setChecked(filterEx.OnlyDC);
		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT))
				.setChecked(filterEx.OnlyPT);
		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlySF))
				.setChecked(filterEx.OnlySF);
		((CheckBox) dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ))
				.setChecked(filterEx.OnlyJQ);

		// With no stored order, the order group keeps its layout default.
		if (filterEx.OrderBy != null)
			((RadioGroup) dfViewGroup.findViewById((R.id.dlg_filter_orderContent)))
					.check((filterEx.OrderBy == FilterOrder.OrderByCFSJ ? R.id.dlg_filter_orderBy1
							: R.id.dlg_filter_orderBy2));
		((RadioGroup) dfViewGroup.findViewById((R.id.dlg_filter_time)))
				.check(TimeFilter.TIME_FILTER_IDS[getFilterTimeOpt()]);

		dfViewGroup.findViewById((R.id.btn_cancel)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlgFilter.cancel();
					}
				});

		// On OK, filterExTMP is replaced by a fresh FilterExtend read from the controls; later
		// getFilters calls pick it up.
		dfViewGroup.findViewById((R.id.btn_ok)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 重新获取 FilterEx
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
						// then stays null.
						if (checkId > 0) {
							filterExTMP.OrderBy = (checkId == R.id.dlg_filter_orderBy1 ? FilterOrder.OrderByCFSJ
									: FilterOrder.OrderByYXSJ);
						}

						int timeFilterId = ((RadioGroup) dfViewGroup
								.findViewById(R.id.dlg_filter_time))
								.getCheckedRadioButtonId();
						// Maps the checked id to the index 0 to 4 shared with TimeFilter; an id
						// with no match keeps the previous option.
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

						// The flag name goes along as model before the dialog closes and the query
						// runs again.
						handler.sendMessage(Common.nMessage(MSG_FilterByConditions,
								"model", fFlag.name()));
						dlgFilter.dismiss();
					}
				});

		dlgFilter.show();
	}

	/**
	 * Builds a new FilterCondition on each call from calToday in yyyyMMdd form, the time range for
	 * filterTimeOpt, the shared filterExTMP and the hide-offline setting.
	 */
	public FilterCondition getFilters() {
		int[] timeRange = TimeFilter.getTimeRange(getFilterTimeOpt());
		FilterCondition filter = new FilterCondition();
		filter.DATE = Common.getCurrentDateTime(calToday.getTimeInMillis(),
				"yyyyMMdd");
		filter.TimeFrom = timeRange[0];
		filter.TimeTo = timeRange[1];
		filter.FilterEx = filterExTMP;
		filter.hideOffline = getLocalSettings().isHideOffline();
		return filter;
	}

	public String[] getStation() {
		String fz = et_start.getText().toString().trim();
		String dz = et_end.getText().toString().trim();

		return new String[] { fz, dz };
	}

	public String getStation(boolean start) {
		if (start) {
			return et_start.getText().toString().trim();
		}
		return et_end.getText().toString().trim();
	}

	/**
	 * Writes both inputs with the threshold above the watcher's limit of 10, so neither the
	 * suggestion panel nor the drop-down reacts to the change; afterwards the threshold goes back
	 * to 1, so typing one character suggests again.
	 */
	public void setStation(String fz, String dz) {
		// 设置车站输入 AutoComplete 的值域
		et_start.setThreshold(100);
		et_end.setThreshold(100);

		// 设置车站文字框
		et_start.setText(fz);
		et_end.setText(dz);

		// 重新设置回正常的值域
		et_start.setThreshold(1);
		et_end.setThreshold(1);
	}

	/**
	 * Rebuilds the list from pResults: it makes sure the layout fits the current mode, swaps the
	 * footer, binds a new adapter and listeners, then can update the counter; with pResults null
	 * it does nothing.
	 */
	public void refreshData(boolean updateTrainCounter) {
		if (pResults != null) {
			addResultLayout(getLocalSettings());
			// pnlQZZZ is the only footer this class adds, so any footer present is removed before
			// the new adapter is bound.
			if (lvResults.getFooterViewsCount() > 0) {
				lvResults.removeFooterView(pnlQZZZ);
			}
			pZZCXAdapter = setZZCXAdapter(getLocalSettings());
			lvResults.setAdapter(pZZCXAdapter);
			lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (pResults != null) {
						// Uses the row id instead of the position because the mobile layout adds a
						// header view that shifts positions; a negative id is clamped to 0.
						int posNew = Math.max(0, (int) arg3);
						handler.sendMessage(Common.nMessage(MSG_QUERY_TRAIN_DETAILS,
								"pos", Long.toString(posNew)));
					}
				}

			});
			if (lvResults instanceof HVListView) {
				((HVListView) lvResults).reset();
			}
			lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Going idle resets the fast tip state; a fling marks the scroll as fast so
					// the adapter callback can record the start row.
					switch (scrollState) {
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
					}
				}
			});
			// Only these two adapter types get the fast time tip.
			if (pZZCXAdapter instanceof ZZCXBigFontAdapter
					|| pZZCXAdapter instanceof ZZCXAdapter) {
				pZZCXAdapter.setOnScrollListener(new BasicAdapter.OnScrollListener() {

					@Override
					public void onScroll(int index) {
						// mid lies halfway between the first visible row and the reported index,
						// so first 10 and index 20 give 15; that row's KD time is shown in the
						// tip.
						int first = lvResults.getFirstVisiblePosition();
						int mid = (index - first) / 2 + first;
						tvFastTip.setText(Common
								.cutTime(pResults.get(mid).KD));
						if (scrolled && !firstScrollIndexSetted) {
							scrollStartIndex = first;
							firstScrollIndexSetted = true;
						}
						// After a fling, the tip is requested once the first visible row is seven
						// or more rows from where it started, for example from 3 to 10.
						if (Math.abs(scrollStartIndex - first) >= 7
								&& firstScrollIndexSetted
								&& !showFastTipMessageSended) {
							handler.sendEmptyMessage(MSG_SHOW_FAST_TIP);
							showFastTipMessageSended = true;
						}
					}
				});
			}
			// 是否显示分割线
			lvResults.setDividerHeight(pZZCXAdapter instanceof ZZCXBigFontAdapter ? 0
					: 1);

			// The footer is added only for direct results that have rows and no footer yet; any
			// exception thrown while adding it is caught.
			if (!isTransferMode()) {
				try {
					if (pResults != null && pResults.size() > 0
							&& lvResults.getFooterViewsCount() <= 0) {
						pnlQZZZ = View.inflate(getContext(),
								R.layout.part_qzzz, null);
						lvResults.addFooterView(pnlQZZZ);
					}
				} catch (Exception e) {
				}
			}

			// MSG_DATA_NOTIFY passes false here for yp searches.
			if (updateTrainCounter) {
				setTrainCounter(pResults);
			}
		}
	}

	/**
	 * Shows the number of rows, or hides the counter when the data is null or empty.
	 */
	public void setTrainCounter(ArrayList<TrainInfo> zzcxData) {
		if (zzcxData != null && zzcxData.size() > 0) {
			int RcdCount = zzcxData.size();
			tvTrainCounter.setText(Integer.toString(RcdCount));
			tvTrainCounter.setVisibility(RcdCount > 0 ? View.VISIBLE
					: View.GONE);
		} else {
			tvTrainCounter.setVisibility(View.GONE);
		}

	}

	/**
	 * 停靠站、车次、余票功能切换
	 */
	public void switchFunction(int viewId) {
		// Marks exactly one of the three tab buttons as selected; the result panel is hidden only
		// for the air ticket tab, and the list is emptied in every case.
		Button btnZZ = (Button) findViewById(R.id.btn_zz);
		Button btnYP = (Button) findViewById(R.id.btn_yp);
		Button btnJP = (Button) findViewById(R.id.btn_jp);
		View pnl_result = findViewById(R.id.pnl_result);

		if (lvResults != null) {
			lvResults.setAdapter(null);
		}
		tvTrainCounter.setVisibility(View.GONE);

		if (viewId == R.id.btn_zz) {

			btnJP.setSelected(false);
			btnYP.setSelected(false);
			btnZZ.setSelected(true);
			pnl_result.setVisibility(View.VISIBLE);
		} else if (viewId == R.id.btn_yp) {
			btnJP.setSelected(false);
			btnZZ.setSelected(false);
			btnYP.setSelected(true);
			pnl_result.setVisibility(View.VISIBLE);
		} else if (viewId == R.id.btn_jp) {

			btnZZ.setSelected(false);
			btnYP.setSelected(false);
			btnJP.setSelected(true);

			pnl_result.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a dialog of saved routes; picking one fills both inputs, schedules the validated query
	 * 200 ms later and closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	private void showHistory() {
		View DialogView = View.inflate(getContext(), R.layout.dlg_history, null);
		lv_recentlines = (ListView) DialogView
				.findViewById(R.id.Sys_lv_recentlines);

		// Each history entry becomes a map whose keys a and b fill the two text views of a row.
		pRecentLines = HistoryInputConvertor
				.convertHistoryInputZZCXlistToListOfHashmap(getLocalSettings()
						.getHistoryZZ());
		if (pRecentLines.size() > 0) {
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, pRecentLines,
					R.layout.item_recentlines, new String[] { "a", "b" },
					new int[] { R.id.recentlines_star, R.id.recentlines_end });
			lv_recentlines.setAdapter(simpleAdapter);

			lv_recentlines
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int index, long arg3) {
							// The tapped index is read from the live history list, not from the
							// row's map.
							HistoryZZCX historyZZ = getLocalSettings()
									.getHistoryZZ().get(index);
							setStation(historyZZ.getFz(), historyZZ.getDz());
							handler.sendEmptyMessageDelayed(
									MSG_ZZCX_AUTO_DETECTION, 200);
							dlgRlines.dismiss();
						}
					});

			dlgRlines = new CustomDialog(getContext(), R.style.dialog);
			dlgRlines.setContentView(DialogView);
			dlgRlines.show();

			dlgRlines.findViewById(R.id.btn_deleteAll).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							clearHistory();
							dlgRlines.dismiss();
							handler.sendMessage(Common.nMessage(MSG_DisplayMessage,
									"msg", "已经清空历史记录"));
						}
					});
			dlgRlines.findViewById(R.id.btn_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlgRlines.dismiss();
						}
					});

		} else {
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
					"暂无历史查询信息"));
		}
	}

	private void saveHistory() {
		EditText et_fz = (EditText) findViewById(R.id.tStart);
		EditText et_dz = (EditText) findViewById(R.id.tEnd);
		String fz = et_fz.getText().toString().trim();
		String dz = et_dz.getText().toString().trim();
		saveHistory(fz, dz);
	}

	/**
	 * Moves an existing route to the front or inserts a new one there, and keeps at most 10
	 * entries: with 10 saved, adding an eleventh removes the last. Matching depends on HistoryZZCX
	 * equality.
	 */
	private void saveHistory(String fz, String dz) {
		int index = getLocalSettings().getHistoryZZ().indexOf(new HistoryZZCX(fz, dz));

		// An entry already at index 0 stays where it is, and the settings are saved in every case.
		if (index > 0) {
			HistoryZZCX tmp = getLocalSettings().getHistoryZZ()
					.get(index);
			getLocalSettings().getHistoryZZ().remove(index);
			getLocalSettings().getHistoryZZ().add(0, tmp);
		} else if (index < 0) {
			getLocalSettings().getHistoryZZ().add(0,
					new HistoryZZCX(fz, dz));
			// Only a newly added route can push the size past 10, so trimming happens in this
			// branch alone.
			int size = getLocalSettings().getHistoryZZ().size();
			if (size > 10) {
				getLocalSettings().getHistoryZZ().remove(size - 1);
			}

		}
		getLocalSettings().saveAll(this);
	}

	/**
	 * Also empties the history labels shown on screen.
	 */
	private void clearHistory() {
		getLocalSettings().getHistoryZZ().clear();
		getLocalSettings().saveAll(this);
		labelsView.setLabels(null);
	}

	/**
	 * Runs two chained queries on a new thread, from fz to assign and then from assign to dz, with
	 * the second list appended after the first in pResults.
	 */
	public void searchByTransfer(final Context context, final String fz,
			final String dz, final String assign,
			final FilterCondition filterCondition) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				// The thread prepares its own Looper and loops until a callback calls quit, so it
				// stays alive while the queries report back.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				new ZZCXCenter(context, fz, assign, filterCondition,
						new onZZCXListener() {
							@Override
							public void onZZCXFinish(
									ArrayList<TrainInfo> trains1) {
								pResults = trains1;
								new ZZCXCenter(context, assign, dz,
										filterCondition, new onZZCXListener() {

											@Override
											public void onZZCXFinish(
													ArrayList<TrainInfo> trains2) {
												// Both legs share pResults, so the list shows
												// first-leg trains followed by second-leg trains.
												pResults.addAll(trains2);
												handler.sendEmptyMessage(MSG_DATA_NOTIFY);
												handler.sendEmptyMessage(MSG_Close_Progress);
												looper.quit();
											}

											@Override
											public void onError(String query) {
												handler.sendEmptyMessage(MSG_Close_Progress);
												looper.quit();
											}
										});
							}

							@Override
							public void onError(String query) {
								handler.sendEmptyMessage(MSG_Close_Progress);
								looper.quit();
							}
						});
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 经中转站查询，未指定中转站时取总里程最短的中转站
	 */
	public void searchByTransfer_old(final Context context, final String fz,
			final String dz, final String assign,
			final FilterCondition filterCondition) {
		// Worker thread: CoreZZCX supplies candidate transfer station indices, and each candidate
		// is scored by the shortest distance and the train count of both legs.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				String faZhan = fz;
				String daoZhan = dz;
				String transfer = assign;
				// An empty set goes straight to the no-transfer dialog, even when a station was
				// assigned.
				HashSet<Short> intersections = getCoreZZCX().searchByTransfer(
						faZhan, daoZhan);

				int sCounter = intersections.size();
				if (sCounter > 0) {
					// 进行途中站的直达车次计算
					Common.intersections_zzcx = new ArrayList<TransferInfoOld>();

					// The iterator yields exactly sCounter entries, one for each pass of the loop.
					Iterator<Short> iterator = intersections.iterator();
					for (int i = 0; i < sCounter; i++) {
						TransferInfoOld transferInfoOld = new TransferInfoOld();

						transferInfoOld.CHstationIdx = iterator.next();
						String tmpCHstation = getCoreZZCX().getZM(
								transferInfoOld.CHstationIdx);

						// Each getMinDistance result holds a distance at index 0 and a train count
						// at index 1.
						int[] min1 = getCoreZZCX().getMinDistance(fz,
								tmpCHstation);
						int[] min2 = getCoreZZCX().getMinDistance(
								tmpCHstation, dz);

						transferInfoOld.Distance1 = min1[0];
						transferInfoOld.Counter1 = min1[1];
						transferInfoOld.Distance2 = min2[0];
						transferInfoOld.Counter2 = min2[1];
						// A candidate is kept only when both leg distances are below 99999.
						if (transferInfoOld.Distance1 < 99999
								&& transferInfoOld.Distance2 < 99999) {
							Common.intersections_zzcx.add(transferInfoOld);
						}
					}

					// 按总里程由短到长排序
					Collections.sort(Common.intersections_zzcx,
							new Comparator<TransferInfoOld>() {
								// Sorts by ascending total distance, so legs of 100 + 200 = 300
								// come after 150 + 120 = 270; Collections.sort is stable, so ties
								// keep their order.
								public int compare(TransferInfoOld arg0,
												   TransferInfoOld arg1) {
									if (arg0.Distance1 + arg0.Distance2 > arg1.Distance1
											+ arg1.Distance2) {
										return 1;
									} else if (arg0.Distance1 + arg0.Distance2 < arg1.Distance1
											+ arg1.Distance2) {
										return -1;
									} else {
										return 0;
									}
								}
							});
					// With no assigned station and no candidate left, the no-transfer dialog is
					// shown and the thread ends.
					if (transfer == null && Common.intersections_zzcx.isEmpty()) {
						handler.sendEmptyMessage(MSG_HAVE_NOT_PASSING_TRAIN);
						handler.sendEmptyMessage(MSG_Close_Progress);
						return;
					}
					// An assigned station wins; otherwise the first candidate, which has the
					// shortest total, is used.
					String dzTmp = transfer == null ? getCoreZZCX().getZM(
							Common.intersections_zzcx.get(0).CHstationIdx)
							: transfer;

					final String finalTmpDz = dzTmp;
					// As in searchByTransfer, the Looper keeps the thread alive until a callback
					// calls quit.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					new ZZCXCenter(context, faZhan, dzTmp, filterCondition,
							new onZZCXListener() {

								@Override
								public void onZZCXFinish(
										ArrayList<TrainInfo> trains1) {
									pResults = trains1;
									new ZZCXCenter(context, finalTmpDz, daoZhan,
											filterCondition,
											new onZZCXListener() {

												@Override
												public void onZZCXFinish(
														ArrayList<TrainInfo> trains2) {
													pResults.addAll(trains2);
													handler.sendEmptyMessage(MSG_DATA_NOTIFY);
													// The transfer bar is posted after MSG_DATA_NOTIFY,
													// so a layout rebuild in refreshData, which removes
													// every child of the result panel, happens before
													// the bar is added.
													handler.sendMessageDelayed(
															Common.nMessage(
																	MSG_ATTACH_TRANSFER_LABLE,
																	"show", true),
															0);
													handler.sendEmptyMessage(MSG_Close_Progress);
													saveHistory();
													looper.quit();
												}

												@Override
												public void onError(
														String query) {
													handler.sendEmptyMessage(MSG_Close_Progress);
													looper.quit();
												}
											});
								}

								@Override
								public void onError(String query) {
									handler.sendEmptyMessage(MSG_Close_Progress);
									looper.quit();
								}
							});
					Looper.loop();
				} else {
					// With no candidate at all, the no-transfer dialog is shown whether or not a
					// station was assigned.
					handler.sendEmptyMessage(MSG_HAVE_NOT_PASSING_TRAIN);
				}
				handler.sendEmptyMessage(MSG_Close_Progress);
			}
		}.start();
	}

	/**
	 * Toggles the transfer station grid; when opening, it rebuilds the grid from
	 * Common.intersections_zzcx.
	 */
	public void onTransferClick(View view) {
		GridView gvTransfer = (GridView) findViewById(R.id.lv_transfer);
		boolean isShown = !(gvTransfer.getVisibility() == View.GONE);
		if (!isShown) {
			TransferAdapter transferAdapter = new TransferAdapter(
					this,
					makeTransferData(Common.intersections_zzcx),
					R.layout.item_transfer,
					new String[] { "title", "dis1", "dis2", "dis3", "tc1",
							"tc2" },
					new int[] { R.id.tv_title, R.id.tv_distance1,
							R.id.tv_distance2, R.id.tv_distance3,
							R.id.tv_trainsCount1, R.id.tv_trainsCount2 });
			gvTransfer.setAdapter(transferAdapter);

			gvTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
										int arg2, long arg3) {
					// A tap closes the grid through this same method, then queries through the
					// tapped station 300 ms later.
					onTransferClick(findViewById(R.id.tv_ct));
					String dzTmp = ((TextView) view.findViewById(R.id.tv_title))
							.getText().toString();
					handler.sendMessageDelayed(
							Common.nMessage(MSG_ZZCX_TRANSFER, "transfer", dzTmp), 300);
				}
			});
			gvTransfer.setVisibility(View.VISIBLE);
		} else {
			((View) findViewById(R.id.tv_ct)).setVisibility(View.VISIBLE);
			gvTransfer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one map per candidate, in list order, holding its station name, both leg distances,
	 * their sum and both train counts.
	 */
	public ArrayList<HashMap<String, String>> makeTransferData(
			ArrayList<TransferInfoOld> transferInfoOlds) {
		ArrayList<HashMap<String, String>> alList = new ArrayList<HashMap<String, String>>();

		int sCounter = transferInfoOlds.size();
		for (int i = 0; i < sCounter; i++) {
			TransferInfoOld transferInfoOld = transferInfoOlds.get(i);

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("title",
					getCoreZZCX().getZM(transferInfoOld.CHstationIdx));
			// "%01d" prints the int with at least one digit, so 7 becomes "7".
			hashMap.put("dis1", "中转前:"
					+ String.format("%01d", transferInfoOld.Distance1) + "公里，");
			hashMap.put("dis2", "中转后:"
					+ String.format("%01d", transferInfoOld.Distance2) + "公里，");
			hashMap.put(
					"dis3",
					transferInfoOld.Distance1 + transferInfoOld.Distance2
							+ "公里 ");
			hashMap.put("tc1", transferInfoOld.Counter1 + "趟车");
			hashMap.put("tc2", transferInfoOld.Counter2 + "趟车");
			alList.add(hashMap);
		}
		return alList;
	}

	/**
	 * Only a result code of 0 stores the offers.
	 */
	public void getOfferAirTickets(String fz, String dz, String rq,
			int dayCount) {
		Qunar.getTeJiaJiPiao(this, fz, dz, new Qunar.OnResult() {
			@Override
			public void onFinish(int code, QunarOfferTickets tickets) {
				// The header is refreshed at once only when the list already has a header view;
				// otherwise MSG_DATA_NOTIFY applies the stored offers later.
				if (code == 0) {
					setQunarOfferTickets(tickets);
					if (lvResults != null
							&& lvResults.getHeaderViewsCount() > 0) {
						handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
					}
				}
			}
		});
	}

	/**
	 * Fills the today and tomorrow blocks from the first two offers and tags each block with the
	 * route and date for onHeaderClick; when no offers were found the header is hidden, and any
	 * exception, such as fewer than two offers, stops the fill.
	 */
	public void makeZZCXHeader(View realHeader, boolean jpFinded) {
		try {
			if (realHeader != null && jpFinded) {
				String[] stations = getStation();
				int[][] ids = new int[][] { { R.id.price_today, R.id.text_today, R.id.pnl_today },
						{ R.id.price_tomorrow, R.id.text_tomorrow, R.id.pnl_tomorrow } };
				// Each row of ids lists the price, date text and block view for one offer, in
				// offer order.
				for (int i = 0; i < ids.length; i++) {
					QunarTicket qunarTicket = getQunarOfferTickets()
							.getQunarTickets().get(i);

					((TextView) lvResults.findViewById(ids[i][0])).setText("￥" + qunarTicket.getPrice());
					((TextView) lvResults.findViewById(ids[i][1])).setText(qunarTicket.getDate());
					View blockView = lvResults.findViewById(ids[i][2]);
					blockView.setTag(R.id.tag_fz, stations[0]);
					blockView.setTag(R.id.tag_dz, stations[1]);
					blockView.setTag(R.id.tag_rq, qunarTicket.getDate());
				}
				((TextView) lvResults.findViewById(R.id.text_title))
						.setText(Common.formatCity(getStation(true))
								+ " - "
								+ Common.formatCity(getStation(false)));
				realHeader.setVisibility(View.VISIBLE);

			} else if (realHeader != null) {
				realHeader.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the route and date tags that makeZZCXHeader set, so the view must be one of those
	 * tagged blocks.
	 */
	public void onHeaderClick(View view) {
		String fz, dz, rq;
		fz = view.getTag(R.id.tag_fz).toString();
		dz = view.getTag(R.id.tag_dz).toString();
		rq = view.getTag(R.id.tag_rq).toString();

		String[] jpStrings = { "startCity", "destCity", "rq", };
		Common.startActivity(this, ActivityJiPiao.class, jpStrings,
				new String[] { fz, dz, rq });
	}

	/**
	 * Any other tap in the offer area acts as a tap on today's block.
	 */
	public void onOtherTicketAreaClick(View view) {
		onHeaderClick(findViewById(R.id.pnl_today));
	}

	private boolean showZZCXPadHeader() {
		lytHeader.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Walks the view tree recursively and gives every TextView leaf the sp size and white text;
	 * other leaves are skipped.
	 */
	public void setZZCXPadHeaderSize(View header, int fontSize) {
		try {
			if (header instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) header;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					setZZCXPadHeaderSize(child, fontSize);
				}
			} else if (header instanceof TextView) {
				((TextView) header).setTextSize(TypedValue.COMPLEX_UNIT_SP,
						fontSize);
				((TextView) header).setTextColor(0xFFFFFFFF);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the result area only when the mobile layout mode differs from the one built last;
	 * mode 0 selects the pad layout.
	 */
	private void addResultLayout(LocalSettings defaultSettings) {
		if (displayModeLastTime != defaultSettings.getMobileLayoutMode()) {
			addResultLayout(defaultSettings.getMobileLayoutMode() == 0);
			displayModeLastTime = defaultSettings.getMobileLayoutMode();
		}
	}

	/**
	 * Clears the result panel and resets the header state, then inflates either the pad layout
	 * with its fixed header or the mobile layout, whose offer header becomes a list header.
	 */
	private void addResultLayout(boolean padMode) {
		lytResults.removeAllViews();
		zzcxPadHeaderShowed = false;
		realHeader = null;
		lytHeader = null;
		if (padMode) {
			lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_pad,
					null));
			lytHeader = (LinearLayout) findViewById(R.id.pnl_zzcx_pad_header);
			lvResults = (ListView) findViewById(R.id.lv_results);
			if (lvResults instanceof HVListView) {
				((HVListView) lvResults).mListHead = (LinearLayout) findViewById(R.id.head);
			}

		} else {
			lytResults.addView(View.inflate(this,
					R.layout.part_zzcx_result_mobile, null));

			lytHeader = (LinearLayout) View.inflate(
					this,
					getLocalSettings().getMobileLayoutMode() == 3 ? R.layout.header_offer_tickets_white_2
							: R.layout.header_offer_tickets_old, null);
			lvResults = (ListView) findViewById(R.id.lv_results);
			// The header is added before refreshData binds the adapter, which older platforms
			// require, and it stays hidden until offers arrive.
			lvResults.addHeaderView(lytHeader);
			realHeader = lytHeader.findViewById(R.id.pnl_zzcx_header);
			realHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * Mode 0 uses the pad adapter and shows the pad header, 1 the classic adapter and 2
	 * ZZCXAdapter; any other mode uses the big font adapter.
	 */
	private BasicAdapter setZZCXAdapter(LocalSettings defaultSettings) {
		if (defaultSettings.getMobileLayoutMode() == 0) {
			if (!zzcxPadHeaderShowed) {
				zzcxPadHeaderShowed = showZZCXPadHeader();
			}
			setZZCXPadHeaderSize(lytHeader, defaultSettings.getFontSize());
			return new ZZCXPadAdapter(getBaseContext(), pResults, FFlag.ZZCX,
					defaultSettings.getFontSize());
		} else if (defaultSettings.getMobileLayoutMode() == 1) {
			return new ZZCXClassicAdapter(getBaseContext(), pResults,
					FFlag.ZZCX);
		} else if (defaultSettings.getMobileLayoutMode() == 2) {
			return new ZZCXAdapter(getBaseContext(), pResults, FFlag.ZZCX,
					defaultSettings.getFontSize());
		} else {
			return new ZZCXBigFontAdapter(getBaseContext(), pResults,
					FFlag.ZZCX, defaultSettings.getFontSize(),
					getLocalSettings().isDzColorSeparation());
		}
	}

	public CityAdapter getCityAdapter() {
		return getApp().getCityAdapter();
	}

	/**
	 * Shows saved routes as labels in the form "fz - dz"; clicking one fills the inputs and runs
	 * the validated query.
	 */
	public void showHistoryInZZCX(boolean isShow) {
		if (isShow) {
			labelsView.setLabels(getLocalSettings()
					.getHistoryZZ(),
					new LabelsView.LabelTextProvider<HistoryZZCX>() {
						@Override
						public CharSequence getLabelText(TextView label,
								int position, HistoryZZCX data) {
							return data.getFz() + " - " + data.getDz();
						}
					});
			labelsView
					.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
						@Override
						public void onLabelClick(TextView label, Object data,
								int position) {
							// Positions beyond the current history size are ignored, since history
							// can change after the labels were set.
							if (position < getLocalSettings().getHistoryZZ().size()) {
								HistoryZZCX historyZZCX = getLocalSettings()
										.getHistoryZZ().get(position);
								setStation(historyZZCX.getFz(),
										historyZZCX.getDz());
								handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
							}
						}
					});
			// A font size of zero or less keeps the labels' default text size.
			if (getLocalSettings().getFontSize() > 0) {
				labelsView.setLabelTextSize(ScaleUtils.dip2px(getContext(),
						getLocalSettings().getFontSize()));
			}
			labelsView.setVisibility(View.VISIBLE);
		} else {
			labelsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Created lazily, so transfer threads get an instance even if loadConfig has not installed
	 * one.
	 */
	public CoreZZCX getCoreZZCX() {
		if (coreZZCX == null) {
			coreZZCX = new CoreZZCX(this);
		}
		return coreZZCX;
	}

	public void setCoreZZCX(CoreZZCX coreZZCX) {
		this.coreZZCX = coreZZCX;
	}

	/**
	 * Created lazily here, although several methods read calToday directly and depend on
	 * loadConfig having set it.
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

	public QunarOfferTickets getQunarOfferTickets() {
		return qunarOfferTickets;
	}

	public void setQunarOfferTickets(QunarOfferTickets qunarOfferTickets) {
		this.qunarOfferTickets = qunarOfferTickets;
	}

	public boolean isTransferMode() {
		return transferMode;
	}

	public void setTransferMode(boolean transferMode) {
		this.transferMode = transferMode;
	}
}
