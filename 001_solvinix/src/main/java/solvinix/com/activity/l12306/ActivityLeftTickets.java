/*
 * Shows the remaining train tickets between two stations on one date. It merges a left-ticket
 * request, sent through the app's shared H12306 client, with a timetable query run by ZZCXCenter
 * on its own worker thread. Both results come back as messages to one main-thread handler:
 * MSG_UNION_QUERY clears the two ready flags and starts both queries, and MSG_GET_READY builds the
 * list once both flags are set. Once the list is shown the user can filter by train letter and
 * departure hour, step the date, open fare lookup and then seat selection, or run a delay query
 * that walks the list one train at a time. That delay query can be followed by a history pass over
 * trains that left within TIME_HISTORY seconds, while a cheap-flight header is filled in
 * alongside.
 */
package solvinix.com.activity.l12306;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.AOkHttpClient;
import com.sm.utils.DateUtils;
import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.activity.DateWidget;
import solvinix.com.activity.JiPiaoActivity;
import solvinix.com.activity.TrainInfoActivity;
import solvinix.com.activity.l12306.qiangpiao.ActivityQP;
import solvinix.com.adapter.LeftTicketAdapter;
import solvinix.com.inter.IOn12306GetZWDInfo;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.QunarOfferTickets;
import solvinix.com.pojo.QunarTicket;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.YuShou;
import solvinix.com.utils.Common;
import solvinix.com.utils.Qunar;
import solvinix.com.utils.TimeFilter;
import solvinix.com.utils.YuPiaoComparator;
import solvinix.com.utils.h12306.ZWDConvertor;
import solvinix.com.utils.h12306.ZWDRequest;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.constructor.HConstructor;
import solvinix.com.utils.h12306.core.ZZCXCenter;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

public class ActivityLeftTickets extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Three hours in seconds (10800), the look-ahead window for the delay query in MSG_QUERY_ZWD.
	 */
	final int TIME_THREE_HOURS = 3 * 60 * 60;
	/**
	 * Station-matching modes read by filerZM and getHistoryTrainList: CONTAIN keeps names that
	 * start with the searched name, EXACT needs equal names, and ALL keeps everything. filterMode
	 * starts at 0, so CONTAIN is the default.
	 */
	final int FILTER_MODE_CONTAIN = 0;
	final int FILTER_MODE_EXACT = 1;
	final int FILTER_MODE_ALL = 2;
	int selectedIndex;
	String ticketType, fz, dz;
	/**
	 * timeStart and timeEnd are whole hours from the range seek bar, 0 to 24; getTimeRange turns
	 * them into minutes for the FilterCondition.
	 */
	int orderIndex, timeStart, timeEnd;
	FilterCondition filter;
	/**
	 * Set of first characters of train codes to keep; '!' stands for all types, and a null set
	 * means no type filtering in combinYPinfo.
	 */
	HashSet<Character> trainFilter;
	int filterMode;

	/**
	 * Request codes that onActivityResult uses to tell the date picker, grab-ticket and seat
	 * screens apart.
	 */
	final int RCODE_DATEPICKER = 2305;
	final int RCODE_QP = 2306;
	final int RCODE_SEAT = 2307;
	AOkHttpClient httpClient;
	// View
	CheckBox chkG, chkD, chkC, chkZ, chkT, chkK, chkAll, chkOther;
	TextView tvTip, tvFilterTime, tvTitle, tvFilterTimeDiscri, tvCCcount;
	RangeSeekBar seekBarPressure;
	ListView lvResults;
	View dfViewGroup;

	View lytHeader;
	SwipeRefreshLayout mSwipeLayout;

	/**
	 * Created lazily by getZWDFactory with mIOn12306GetZWDInfo as its callback, so every delay
	 * answer comes back through that listener.
	 */
	ZWDRequest ZWDFactory;

	/**
	 * Message codes for the handler below; every UI update runs through it on the main thread,
	 * while worker threads and callbacks only post these codes.
	 */
	final int MSG_Open_Progress = 4097;
	final int MSG_Close_Progress = 4098;
	final int MSG_DisplayMessage = 4099;
	final int MSG_UNION_QUERY = 100;
	final int MSG_DISPLAY_TICKETS = 4101;

	// 余票查询条件区域
	String train;
	/**
	 * Timetable results written by the ZZCXCenter callback on the worker thread and read on the
	 * main thread after MSG_ZZCX_OK.
	 */
	ArrayList<TrainInfo> ZZCXlist;
	/**
	 * Query date as yyyy-MM-dd, set in MSG_GET_LEFT_TICKET and read by MSG_GET_OFFER_AIR_TICKETS.
	 */
	String mRq;
	/**
	 * Last selectable day, computed in iniViews from the presale day count and checked by the
	 * next-day button.
	 */
	Calendar maxCalendar;
	final int MSG_GET_LEFT_TICKET = 4102;
	final int MSG_GET_LEFT_TICKET_OK = 4103;
	final int MSG_GET_LEFT_TICKET_FAIL = 4104;
	final int MSG_SHOW_MESSAGE_DIALOG = 4105;
	final int MSG_GET_READY = 289;
	final int MSG_GET_OFFER_AIR_TICKETS = 337;
	final int MSG_GET_OFFER_AIR_TICKETS_OK = 338;

	final int MSG_CHECK_SVRSETTING = 1792;
	final int MSG_CHECK_SVRSETTING_FAIL = 1794;
	final int MSG_CLOSE_ME = 1795;
	final int MSG_ZZCX = 1796;
	final int MSG_ZZCX_OK = 1797;
	final int MSG_GET_PJINFO = 1798;
	final int MSG_GET_PJINFO_OK = 1799;
	final int MSG_QUERY_ZWD = 1800;
	final int MSG_QUERY_HISTORY_ZWD_PRE = 1801;
	final int MSG_QUERY_HISTORY_ZWD = 1808;

	Dialog dlgWaitting = null;
	/**
	 * list holds the rows being shown, and the adapter keeps a reference to it; historyList holds
	 * trains that already left and are being checked for delays.
	 */
	ArrayList<YPInfo> list, historyList;
	Calendar calToday;
	/**
	 * The two ready flags gate MSG_GET_READY, and MSG_UNION_QUERY resets both before each new run.
	 */
	boolean zzcxSearchReady, ypSearchReady, offerJPFinded;
	QunarOfferTickets mQunarOfferTickets;
	int mPassengerType;
	LeftTicketAdapter ypAdapter;
	String fullTrainCode;
	QunarOfferTickets qunarOfferTickets;
	/**
	 * queryIndex and historyQueryIndex are the cursors of the two delay passes, and sortMode is
	 * the comparator mode passed to YuPiaoComparator.
	 */
	int queryIndex, historyQueryIndex, sortMode = 1;
	/**
	 * These stay true while no delay pass is running; the delay button starts a new pass only when
	 * both are true.
	 */
	boolean allQueryDone = true, allQueryHistoryDone = true;
	/**
	 * Routes delay callbacks to the history pass when true and to the main pass when false.
	 */
	boolean historyQueryMode;
	/**
	 * History window in seconds, filled from the local setting in hours; 2 hours gives 7200. Zero
	 * skips the history pass.
	 */
	int TIME_HISTORY = 0;
	/**
	 * The seven per-type check boxes, leaving out the "all" box, so the click listener can tell
	 * whether every type is checked.
	 */
	int[] chkIds = { R.id.dlg_filter_train_type_g, R.id.dlg_filter_train_type_d, R.id.dlg_filter_train_type_c, R.id.dlg_filter_train_type_z, R.id.dlg_filter_train_type_t, R.id.dlg_filter_train_type_k, R.id.dlg_filter_train_type_other };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_tickets);
		// Runs the same setup as onNewIntent; it ends by posting MSG_UNION_QUERY, which starts the
		// first query.
		iniViews(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The H12306 client is shared by the app, so this screen sets its handler again each time
		// it comes to the front; that routes left-ticket responses back to iNetWorkHandler.
		getApp().getH12306().setINetWorkHandler(iNetWorkHandler);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reuses this instance, so the views and parameters are reset from the new
		// extras and the query runs again.
		iniViews(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RCODE_DATEPICKER) {
				// The picker leaves its choice in a static field on DateWidget, and that calendar
				// becomes the query date before the ticket and timetable queries restart.
				setCalToday(DateWidget.calBroSelected);
				handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
			} else if (requestCode == RCODE_QP) {
				// Leaving the grab-ticket screen with OK closes this screen too.
				finish();
			} else if (requestCode == RCODE_SEAT) {
				// 席位选择页面返回
				setResult(Activity.RESULT_OK);
				// Passes the seat screen's OK result on to this screen's caller before closing.
				finish();
			}
		}
	}

	/**
	 * Called from both onCreate and onNewIntent, so each step here must be safe to repeat. It
	 * binds views, reloads the stations, date, ticket type and train from the intent, resets the
	 * time range, computes the last selectable day, and queues the first union query.
	 */
	public void iniViews(Intent intent) {
		// Settings hold hours; for example 3 hours becomes 10800 seconds.
		TIME_HISTORY = getLocalSettings().getQueryHistoryZWDhours() * 60 * 60;
		lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);
		tvFilterTime = (TextView) findViewById(R.id.tv_time_range);
		tvTitle = (TextView) findViewById(R.id.tv_date);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		// This TextView shows the "共N趟" train count written by updateTitle.
		tvCCcount = (TextView) findViewById(R.id.iv_back);
		lytHeader = View.inflate(getContext(), R.layout.header_offer_tickets, null);
		// The header is added only once, because iniViews runs again on every new intent and a
		// second addHeaderView would stack a duplicate.
		if (lvResults.getHeaderViewsCount() <= 0) {
			lvResults.addHeaderView(lytHeader);
		}
		// The flight header stays hidden until MSG_GET_OFFER_AIR_TICKETS_OK finds offers.
		setHeaderVisiable(false);
		tvTip.setVisibility(View.GONE);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSwipeLayout.setRefreshing(false);
		// params init
		setFz(intent.getStringExtra("fz"));
		setDz(intent.getStringExtra("dz"));
		// setCalendarDate ignores a missing or unparsable date, so the calendar keeps its old
		// value or today's moment.
		setCalendarDate(intent.getStringExtra("rq"));
		setTicketType(intent.getStringExtra("ticketType"));
		setTrain(intent.getStringExtra("train"));
		setFullTrainCode(intent.getStringExtra("fullTrainCode"));
		// A new intent resets the filter to the full day, 0 to 24 hours.
		setTimeStart(0);
		setTimeEnd(24);
		// Clears the old rows while the new query runs.
		lvResults.setAdapter(null);
		{
			// 计算日期最大值
			try {
				// The last day is today's midnight plus the presale days minus one; with 30
				// presale days and today as day 1, the last selectable day is day 30. If parsing
				// throws, maxCalendar stays at the current moment.
				maxCalendar = Calendar.getInstance();
				Date dtToday = new SimpleDateFormat("yyyy-MM-dd").parse(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd"));
				maxCalendar.setTime(dtToday);
				maxCalendar.add(Calendar.DATE, getYushou().getYstsNet() - 1);
			} catch (Exception e) {
				// NOP
			}
		}
		// The delay button is shown only when the server settings turn on automatic delay queries.
		findViewById(R.id.lyt_lt_zwd).setVisibility(getApp().getSVRSettings().isZwdAutoQuery() ? View.VISIBLE : View.GONE);
		// umeng
		MobclickAgent.onEvent(getContext(), "f_yupiao");
		handler.sendEmptyMessage(MSG_UNION_QUERY);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.iv_filter:
			case R.id.lyt_lt_filter:
				showFilterDialog();
				break;
			case R.id.pnl_date:
				// The picker gets the current date in milliseconds, allows the presale day count
				// ahead and no days back, and answers with RCODE_DATEPICKER.
				Common.startActivityForResult(this, DateWidget.class, Common.nBundle(new String[] { DateWidget.KEY_TIME_MILLIS, "afterDays", "beforeDays" }, new Object[] {
						getCalToday().getTimeInMillis(), getYushou().getYstsNet(), 0 }), RCODE_DATEPICKER);
				break;
			case R.id.iv_qp:
			case R.id.lyt_lt_qp:
				// Opens the grab-ticket screen with the stations, the query date as yyyy-MM-dd and
				// the ticket type; an OK result closes this screen.
				Common.startActivityForResult(getContext(), ActivityQP.class, Common.nBundle(new String[] { "fz", "dz", "rq", "ticketType" }, new String[] { getFz(), getDz(),
						Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd"), getTicketType() }), RCODE_QP);
				break;
			case R.id.tv_filter_pre:
				// Stepping back is allowed only while the selected date is later than now. A date
				// parsed from the intent sits at midnight, so tomorrow at 00:00 passes but today
				// at 00:00 does not.
				if (getCalToday().getTimeInMillis() > System.currentTimeMillis()) {
					getCalToday().add(Calendar.DATE, -1);
					handler.sendEmptyMessage(MSG_UNION_QUERY);
				} else {
					Common.showDialog(this, null, "不能选择" + Common.getCurrentDateTime(System.currentTimeMillis(), "M月d日") + "之前的日期", null, null, null);
				}
				break;
			case R.id.tv_filter_next:
				// Stepping forward stops once the calendar reaches maxCalendar.
				if (getCalToday().getTimeInMillis() < maxCalendar.getTimeInMillis()) {
					getCalToday().add(Calendar.DATE, 1);
					handler.sendEmptyMessage(MSG_UNION_QUERY);
				} else {
					Common.showDialog(this, null, "不能选择" + Common.getCurrentDateTime(maxCalendar.getTimeInMillis(), "MM月dd日") + "之后的日期", null, null, null);
				}
				break;
			case R.id.tv_tip:
				// 触发重新查询
				setTrain(null);
				setFilterMode(FILTER_MODE_ALL);
				tvTip.setClickable(false);
				tvTip.setOnClickListener(null);
				handler.sendEmptyMessage(MSG_UNION_QUERY);
				break;
			case R.id.lyt_lt_zwd:// 查询正晚点
				MobclickAgent.onEvent(getContext(), "f_yupiao_zwd");
				// Delay data is offered only for today; the two dates are compared as yyyyMMdd
				// strings.
				String today = Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
				String day = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd");
				if (today.equals(day)) {
					if (getList().size() > 0) {
						// A new pass starts only when neither pass is running. It clears every
						// row's old delay info and starts at index 0; each callback then moves the
						// cursor and posts the next MSG_QUERY_ZWD.
						if (isAllQueryDone() && isAllQueryHistoryDone()) {
							setAllQueryDone(false);
							queryIndex = 0;
							for (int i = 0; i < getList().size(); i++) {
								getList().get(i).setZwdInfo(null);
							}
							handler.sendEmptyMessage(MSG_QUERY_ZWD);
						} else {
							Toast.makeText(getContext(), "正在查询正晚点 请稍后...", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getContext(), "只允许查询 " + Common.getCurrentDateTime(System.currentTimeMillis(), "M月d号") + " 正晚点信息", Toast.LENGTH_SHORT).show();
				}
				break;
			// Shows trains from any station of the city pair by turning off station matching.
			case R.id.lyt_lt_tcz:
				MobclickAgent.onEvent(getContext(), "f_yupiao_tcz");
				setFilterMode(FILTER_MODE_ALL);
				setTrain(null);
				handler.sendEmptyMessage(MSG_UNION_QUERY);
				break;
			// Keeps only trains whose station names equal the searched ones.
			case R.id.lyt_lt_jqz:
				MobclickAgent.onEvent(getContext(), "f_yupiao_jqz");
				setFilterMode(FILTER_MODE_EXACT);
				setTrain(null);
				handler.sendEmptyMessage(MSG_UNION_QUERY);
				break;
		}
	}

	/**
	 * Handles row taps. It uses the row id and not the position, because header rows shift the
	 * position; header ids are negative and fail the range check, and the lookup relies on the
	 * adapter's ids matching list indexes.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (id >= 0L && id < getList().size()) {
				YPInfo ypInfo = getList().get(Long.valueOf(id).intValue());
				// A suspended train opens only a notice instead of booking.
				if (!ypInfo.isTy()) {
					// store the obj
					getApp().setYpInfo(getList().get(Long.valueOf(id).intValue()));
					// A non-empty message on the entry means it cannot be booked, and that message
					// is shown instead.
					if (TextUtils.isEmpty(getApp().getYpInfo().getMsg())) {
						// 检测购票时间
						int yupiaoDate = Integer.valueOf(Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"));
						int nowDate = Integer.valueOf(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
						String fromTime = getApp().getYpInfo().getFs();
						String nowTime = Common.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
						int minutes = 30;
						if (yupiaoDate <= nowDate && Common.getMinutes(fromTime) - Common.getMinutes(nowTime) < minutes) {
							Common.showDialog(getContext(), null, String.format("临近发车，已停止在线预订，购票时间不能晚于开车前%d分钟。", minutes), null, null, null);
						} else {
							// 实时查询票价相关信息
							handler.sendEmptyMessage(MSG_GET_PJINFO);
						}
					} else {
						Common.showDialog(getContext(), getApp().getYpInfo().getMsg(), null, null, handler);
					}
				} else {
					Common.showDialog(getContext(), String.format("%s次列车已停运", ypInfo.getTrain()), null, null, handler);
				}
			}
		}
	};

	/**
	 * Created on the thread that builds this activity, so all list, flag and view changes happen
	 * on that looper, in the order the messages were sent.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Starts a full query: both ready flags are reset so MSG_GET_READY waits for fresh
				// results, the pull-to-refresh spinner is stopped, and the filter is given the
				// current time range and date.
				case MSG_UNION_QUERY:
					ypSearchReady = false;
					zzcxSearchReady = false;
					tvTip.setVisibility(View.GONE);
					if (mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(false);
					}
					// Hours become minutes; a 6 to 18 range becomes 360 to 1080.
					int[] timeRange = getTimeRange(getTimeStart(), getTimeEnd());
					getFilter().setTimeFrom(timeRange[0]);
					getFilter().setTimeTo(timeRange[1]);
					getFilter().setDATE(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd"));
					// MSG_GET_LEFT_TICKET must run before MSG_GET_OFFER_AIR_TICKETS because it
					// sets mRq, which the flight query reads; messages sent in this order run in
					// this order.
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET);
					handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS);
					break;
				case MSG_GET_READY:// 显示列表
					// Two independent background queries feed this step, and the list is built
					// only after both flags are set. MSG_UNION_QUERY resets both flags before a
					// new run.
					if (zzcxSearchReady && ypSearchReady) {
						// 余票信息、车次信息综合
						ArrayList<YPInfo> combinList = combinYPinfo(getList(), getFilter());
						setList(combinList);
						int originCount = getList().size();
						{
							if (originCount > 0) {
								// A named train keeps at most one row, the first with that exact
								// code.
								if (getTrain() != null) {
									setList(filterByTrain(getList(), getTrain()));
								}
								if (getFilterMode() != FILTER_MODE_ALL) {
									setList(filerZM(getList(), getFz(), getDz(), getFilterMode()));
								}
								if (getList().size() > 0) {
									// updatePJList fills in fares from the timetable, marks
									// suspended trains and regroups the list, so it has to run
									// before the adapter is built on that list.
									updatePJList();
									// The adapter holds this list object, which is why later sorts
									// copy into it and then call notifyDataSetChanged.
									ypAdapter = new LeftTicketAdapter(getContext(), getList(), Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd"), getLocalSettings().getFontSize(), onTrainClickListener);
									lvResults.setAdapter(ypAdapter);
									lvResults.setOnItemClickListener(mOnItemClickListener);
									tvTip.setVisibility(View.GONE);
									updateTitle(getList().size());
									handler.sendEmptyMessage(MSG_Close_Progress);
								} else {
									handler.sendEmptyMessage(MSG_Close_Progress);
									// With a train restriction the tip names that train; otherwise
									// it reports that nothing matches. Either tip, when clicked,
									// clears the restriction and queries again.
									if (getTrain() != null) {
										tvTip.setText(Html.fromHtml(String.format("无“%s”余票信息,请更换日期或者<font color=\"blue\"><u>显示全部</u></font>", getTrain())));
										tvTip.setTag(null);
										tvTip.setClickable(true);
										tvTip.setOnClickListener(ActivityLeftTickets.this);
									} else {
										tvTip.setText(Html.fromHtml(String.format("没有指定条件的车次,请更换日期或者<font color=\"blue\"><u>显示全部</u></font>")));
										tvTip.setTag("nf");
										tvTip.setClickable(true);
										tvTip.setOnClickListener(ActivityLeftTickets.this);
									}
									updateTitle(0);
									lvResults.setAdapter(null);
									tvTip.setVisibility(View.VISIBLE);
								}
							} else {
								// Nothing was left after the time and type filters, so the tip
								// tells the user to try another date.
								String dt = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "M月d号");
								tvTip.setText(String.format("%s已没有余票，请尝试更换其他日期", dt));
								lvResults.setAdapter(null);
								tvTip.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(MSG_Close_Progress);
							}
						}
					}
					break;
				case MSG_GET_OFFER_AIR_TICKETS:
					// The flight offers use city names made from the stations and the date in mRq.
					getOfferAirTickets(Common.formatCity(getFz()), Common.formatCity(getDz()), mRq, 2);
					break;
				case MSG_GET_OFFER_AIR_TICKETS_OK:
					// getOfferAirTickets sets the offers to null first, so null here means the
					// request did not succeed.
					if (getQunarOfferTickets() != null) {
						bindZZCXHeader(lytHeader, getFz(), getDz(), getQunarOfferTickets());
						setHeaderVisiable(true);
					} else {
						setHeaderVisiable(false);
					}
					break;
				case MSG_GET_LEFT_TICKET:
					// The timetable query is posted before the ticket request starts; each one
					// later sets its own ready flag.
					handler.sendEmptyMessage(MSG_ZZCX);
					// 渲染标题
					tvTitle.setText(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "MM月dd日E"));
					mRq = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyy-MM-dd");
					// ticketType must be numeric; a null or non-numeric extra throws here.
					mPassengerType = Integer.parseInt(getTicketType());
					requestYuPiaoInfosNoPayLoad(getFz(), getDz(), mRq);
					break;
				case MSG_GET_LEFT_TICKET_OK:
					// 取得余票信息完成
					ypSearchReady = true;
					handler.sendEmptyMessage(MSG_GET_READY);
					break;
				case MSG_GET_PJINFO:
					getPJInfo(getApp().getYpInfo().getPJInfoURL());
					break;
				case MSG_GET_PJINFO_OK:
					// Uses the stored entry's own stations, which can differ from the searched
					// ones, together with the screen's date, ticket type and full train code.
					String fz = getApp().getYpInfo().getFz(), dz = getApp().getYpInfo().getDz();
					String[] keys = { "fz", "dz", "rq", "ticketType", "cc", "fullTrainCode" };
					String[] values = { fz, dz, Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd"), getTicketType(), getApp().getYpInfo().getTrain(), getFullTrainCode() };
					// The seat screen's OK result is passed up by onActivityResult with
					// RCODE_SEAT.
					Common.startActivityForResult(ActivityLeftTickets.this, ActivitySeats.class, Common.nBundle(keys, values), RCODE_SEAT, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					break;
				case MSG_GET_LEFT_TICKET_FAIL:
					String mFailureInformation = (String) msg.obj;
					{
						// Dates are compared as yyyyMMdd integers; the end day comes from
						// DateUtils.dayOfTomorrow using today and the presale day count. A date
						// outside that range replaces the server's message with an out-of-range
						// notice.
						int queryDate = Integer.parseInt(Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd"));
						int today = Integer.parseInt(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
						int todayEnd = DateUtils.dayOfTomorrow(today, getYushou().getYstsNet());
						if (queryDate < today || queryDate > todayEnd) {
							mFailureInformation = "指定日期不在预售日期范围内";
						}
					}
					// The tip becomes a link that re-runs the query through the tv_tip case in
					// onClick.
					tvTip.setText(Html.fromHtml(String.format("%s<font color=\"blue\"><u>重新查询</u></font>", mFailureInformation)));
					tvTip.setTag(null);
					tvTip.setClickable(true);
					tvTip.setOnClickListener(ActivityLeftTickets.this);
					updateTitle(0);
					lvResults.setAdapter(null);
					tvTip.setVisibility(View.VISIBLE);
					break;
				case MSG_Open_Progress:
					// 显示正在查询
					if (dlgWaitting == null) {
						dlgWaitting = new Dialog(ActivityLeftTickets.this, R.style.dialog_transfer_dim);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
					}
					String strMessage = msg.getData().getString("msg");
					// A message is shown only when one was passed in the bundle; otherwise the
					// text view is hidden.
					if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
						((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
					} else {
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
					}
					// The dialog is not shown once the activity is finishing, so no window is
					// added for an activity that is going away.
					if (!isFinishing() && !dlgWaitting.isShowing()) {
						dlgWaitting.show();
					}
					break;
				case MSG_Close_Progress:
					if (dlgWaitting != null) {
						dlgWaitting.cancel();
					}
					break;
				case MSG_DisplayMessage:
					String s = msg.getData().getString("msg");
					Toast t = SDToast.makeText(ActivityLeftTickets.this, s, Toast.LENGTH_SHORT);
					if (!isFinishing()) {
						t.show();
					}
					break;
				// Shows a network warning and closes the screen 500 ms later.
				case MSG_CHECK_SVRSETTING_FAIL:
					if (!ActivityLeftTickets.this.isFinishing()) {
						Toast.makeText(getApp(), Common.getAppStringById(getContext(), R.string.caution_no_network), Toast.LENGTH_SHORT).show();
					}
					handler.sendEmptyMessageDelayed(MSG_CLOSE_ME, 500);
					break;
				case MSG_CLOSE_ME:
					finish();
					break;
				case MSG_SHOW_MESSAGE_DIALOG:
					Common.showDialog(ActivityLeftTickets.this, null, (String) msg.obj, null, null, null);
					break;
				case MSG_ZZCX:
					// The timetable query uses city names; formatZM maps a single station name by
					// hand and sends every other name through Common.formatCity.
					String f = formatZM(getFz()), d = formatZM(getDz());
					String rq = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd");
					zzcx(f, d, rq);
					break;
				case MSG_ZZCX_OK:
					// The ZZCX callback posts this code on both success and error, so a failed
					// timetable query never blocks the list; ZZCXlist then keeps its old or empty
					// contents.
					zzcxSearchReady = true;
					handler.sendEmptyMessage(MSG_GET_READY);
					break;
				case MSG_QUERY_ZWD:
					// Handles one train per message; the delay callbacks move queryIndex forward
					// and post this code again, until the cursor runs off the end of the list.
					if (queryIndex <= getList().size() - 1) {
						YPInfo element = getList().get(queryIndex);
						if (!element.isTy()) {
							// 只有计划开行的车次才查询ZWD
							String fs = element.getFs();
							if (TextUtils.isEmpty(fs)) {
								fs = element.getFz_ds();
							}
							// Both values are seconds since midnight. A train leaving at 14:30
							// when it is 12:00 gives 9000, which is at most 10800, so it is
							// queried; one leaving at 16:00 gives 14400 and ends the pass. Trains
							// that already left give a negative difference and are queried too.
							int fs2seconds = Common.getSeconds(fs + ":00");
							int now2seconds = Common.getSeconds(Common.getCurrentDateTime(System.currentTimeMillis(), "HH:mm:ss"));
							if (fs2seconds - now2seconds <= TIME_THREE_HOURS) {
								// Tells the adapter which row is being queried so it can mark it.
								ypAdapter.setQueryIndex(queryIndex);
								ypAdapter.notifyDataSetChanged();
								queryZWD(Common.removeLastZM(element.getTrain()), element.getFz());
							} else {
								// While the adapter still reports a negative query index, no row
								// has been marked in this adapter, and the toast shows the empty
								// window from now to three hours ahead.
								if (ypAdapter.getQueryIndex() < 0) {
									long ms = System.currentTimeMillis();
									Toast.makeText(getContext(), String.format("无正晚点(%s-%s)车次", Common.getCurrentDateTime(ms, "HH:mm"),
											Common.getCurrentDateTime(ms + TIME_THREE_HOURS * 1000, "HH:mm")), Toast.LENGTH_SHORT).show();
								}
								setAllQueryDone(true);
								// With a history window set, the history pass runs next; otherwise
								// the list is sorted and refreshed now.
								if (TIME_HISTORY > 0) {
									handler.sendEmptyMessage(MSG_QUERY_HISTORY_ZWD_PRE);
								} else {
									orderLeftTicketBy(getList(), getSortMode(), true);
								}
							}
						} else {
							// Suspended trains are skipped without a request, and the next index
							// is posted straight away.
							queryIndex++;
							handler.sendEmptyMessage(MSG_QUERY_ZWD);
						}
					} else {
						setAllQueryDone(true);
						if (TIME_HISTORY > 0) {
							handler.sendEmptyMessage(MSG_QUERY_HISTORY_ZWD_PRE);
						} else {
							orderLeftTicketBy(getList(), getSortMode(), true);
							if (ypAdapter.getQueryIndex() < 0) {
								Toast.makeText(getContext(), "没有符合正晚点查询条件的车次", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case MSG_QUERY_HISTORY_ZWD_PRE:
					beforeQueryHistoryZWD();
					break;
				case MSG_QUERY_HISTORY_ZWD:
					// Walks historyList the same way as the main pass, one request per message,
					// moved forward by the delay callbacks.
					if (historyQueryIndex <= getHistoryList().size() - 1) {
						YPInfo element = getHistoryList().get(historyQueryIndex);
						String fs = element.getFs();
						if (TextUtils.isEmpty(fs)) {
							fs = element.getFz_ds();
						}
						// Seconds since midnight again; history rows come from trains that already
						// left, so the difference is normally negative and within TIME_HISTORY.
						int fs2seconds = Common.getSeconds(fs + ":00");
						int now2seconds = Common.getSeconds(Common.getCurrentDateTime(System.currentTimeMillis(), "HH:mm:ss"));
						if (fs2seconds - now2seconds <= TIME_HISTORY) {
							queryZWD(Common.removeLastZM(element.getTrain()), element.getFz());
						}
					} else {
						// Once the history pass ends, callbacks return to the main pass, and only
						// trains whose delayed time is still ahead of now are kept.
						setAllQueryHistoryDone(true);
						setHistoryQueryMode(false);
						// 合并集合
						setHistoryList(filterHistoryZWD(getHistoryList(), System.currentTimeMillis()));
						if (getHistoryList().size() > 0) {
							// Kept history trains go in front of the current rows before the final
							// sort.
							getList().addAll(0, getHistoryList());
						} else {
							Toast.makeText(getContext(), String.format("前%d小时内没有晚点超过当前时间的车次", TIME_HISTORY / 3600), Toast.LENGTH_SHORT).show();
						}
						orderLeftTicketBy(getList(), getSortMode(), true);
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
					break;
			}
		}
	};

	/**
	 * Builds the history candidates: timetable trains that left within TIME_HISTORY and match the
	 * station mode, minus any train already in the list, turned into YPInfo rows. With none it
	 * sorts and stops; otherwise it starts the history pass at index 0.
	 */
	public void beforeQueryHistoryZWD() {
		ArrayList<TrainInfo> historyList = getHistoryTrainList(getZZCXlist(), System.currentTimeMillis(), TIME_HISTORY, getFilterMode(), getFz(), getDz());
		historyList = removeCF(getList(), historyList);
		ArrayList<YPInfo> historyCClist = trainInfoConvertoYPInfo(historyList, getFz(), getDz());
		setHistoryList(historyCClist);
		if (getHistoryList().size() > 0) {
			setAllQueryHistoryDone(false);
			setHistoryQueryMode(true);
			historyQueryIndex = 0;
			handler.sendEmptyMessage(MSG_QUERY_HISTORY_ZWD);
			Toast.makeText(getContext(), String.format("查询前%d小时内车次", TIME_HISTORY / 3600), Toast.LENGTH_LONG).show();
		} else {
			orderLeftTicketBy(getList(), getSortMode(), true);
			Toast.makeText(getContext(), String.format("%d小时前没有车次", TIME_HISTORY / 3600), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only starts the request; the answer comes back through mIOn12306GetZWDInfo, which moves the
	 * matching cursor forward.
	 */
	public void queryZWD(final String cc, final String station) {
		getZWDFactory().doQuery(station, cc);
	}

	/**
	 * Sorts only the running trains with YuPiaoComparator; suspended trains are added after them,
	 * in their existing order.
	 */
	public ArrayList<YPInfo> orderLeftTicketBy(ArrayList<YPInfo> list, int orderField) {
		YuPiaoComparator ypComparator = new YuPiaoComparator();
		ypComparator.setMode(orderField);
		// 分组
		ArrayList<YPInfo> ftyList = getGroupDataByState(list, 0);
		Collections.sort(ftyList, ypComparator);
		ftyList.addAll(getGroupDataByState(list, 1));
		return ftyList;
	}

	/**
	 * With refreshAdapter set, the sorted rows are copied into the existing list object rather
	 * than replacing it, because the adapter holds that object; the count title is updated as
	 * well.
	 */
	public ArrayList<YPInfo> orderLeftTicketBy(ArrayList<YPInfo> list, int orderField, boolean refreshAdapter) {
		if (refreshAdapter) {
			Log.v("fuck", "refreshAdapter============");
			ArrayList<YPInfo> nList = orderLeftTicketBy(list, orderField);
			getList().clear();
			getList().addAll(nList);
			if (ypAdapter != null) {
				ypAdapter.notifyDataSetChanged();
			}
			updateTitle(getList().size());
			return getList();
		} else {
			return orderLeftTicketBy(list, orderField);
		}
	}

	/**
	 * The header stays in the ListView; a top padding of -300 pushes it up out of view, and zero
	 * padding shows it again.
	 */
	public void setHeaderVisiable(boolean visiable) {
		if (visiable) {
			lytHeader.setPadding(0, 0, 0, 0);
		} else {
			lytHeader.setPadding(0, -300, 0, 0);
		}
	}

	/**
	 * The tags are set by bindZZCXHeader; a panel that was never bound has null tags and the click
	 * does nothing.
	 */
	public void onHeaderClick(View view) {
		Object fz = view.getTag(R.id.tag_fz);
		Object dz = view.getTag(R.id.tag_dz);
		Object rq = view.getTag(R.id.tag_rq);
		if (fz != null && dz != null && rq != null) {
			String[] keys = { "startCity", "destCity", "rq" };
			String[] values = { fz.toString(), dz.toString(), rq.toString() };
			Common.startActivity(getContext(), JiPiaoActivity.class, keys, values);
		}
	}

	public void onOtherTicketAreaClick(View view) {
		// A click in the other-ticket area acts like a click on today's flight panel.
		onHeaderClick(findViewById(R.id.pnl_today));
	}

	/**
	 * Converts whole hours to minutes of the day; 24 hours gives 1440.
	 */
	private int[] getTimeRange(int start, int end) {
		return new int[] { start * 60, end * 60 };
	}

	private void updateTitle(int count) {
		tvCCcount.setText(String.format("共%d趟", count));
	}

	private String formatZM(String zm) {
		String result;
		if (zm.equals("上海虹桥")) {
			result = "上海";
		} else {
			result = Common.formatCity(zm);
		}
		return result;
	}

	/**
	 * Matches the train code exactly and stops at the first hit, so the result holds zero or one
	 * row.
	 */
	public ArrayList<YPInfo> filterByTrain(ArrayList<YPInfo> list, String train) {
		ArrayList<YPInfo> result = new ArrayList<YPInfo>();
		for (int i = 0; i < list.size(); i++) {
			if (train.equals(list.get(i).getTrain())) {
				result.add(list.get(i));
				break;
			}
		}
		return result;
	}

	/**
	 * Fills two panels from offer index 0 (today) and index 1 (tomorrow), tagging each with the
	 * stations and the offer date for onHeaderClick. Any exception, such as fewer than two offers,
	 * stops the filling quietly and can leave the header partly filled.
	 */
	public void bindZZCXHeader(View p, String fz, String dz, QunarOfferTickets jipiaos) {
		try {
			int[][] ids = { { R.id.price_today, R.id.text_today, R.id.pnl_today }, { R.id.price_tomorrow, R.id.text_tomorrow, R.id.pnl_tomorrow } };
			for (int i = 0; i < ids.length; i++) {
				QunarTicket jipiao = jipiaos.getQunarTickets().get(i);
				((TextView) p.findViewById(ids[i][0])).setText("￥" + jipiao.getPrice());
				((TextView) p.findViewById(ids[i][1])).setText(jipiao.getDate());
				View lyt = p.findViewById(ids[i][2]);
				lyt.setTag(R.id.tag_fz, fz);
				lyt.setTag(R.id.tag_dz, dz);
				lyt.setTag(R.id.tag_rq, jipiao.getDate());
			}
			((TextView) p.findViewById(R.id.text_title)).setText(Common.formatCity(fz) + " - " + Common.formatCity(dz));
		} catch (Exception e) {
			// no ops
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	// 获取正晚点信息
	IOn12306GetZWDInfo mIOn12306GetZWDInfo = new IOn12306GetZWDInfo() {

		@Override
		public void onRequestStart(String train_no) {

		}

		@Override
		public void onRequestException(Exception e) {
			// A failed request still moves the cursor forward and posts the next step, so one bad
			// train does not stall the pass.
			if (isHistoryQueryMode()) {
				historyQueryIndex++;
				handler.sendEmptyMessage(MSG_QUERY_HISTORY_ZWD);
			} else {
				queryIndex++;
				handler.sendEmptyMessage(MSG_QUERY_ZWD);
			}
		}

		@Override
		public void onRequestVerfiyImageFinish(Bitmap captchBitmap) {
		}

		@Override
		public void onRequestZWDInfoFinish(String checi, String station, String zwd) {
			// The answer is matched to a row by train code rather than by the cursor, and the
			// cursor then moves forward by one.
			if (isHistoryQueryMode()) {
				int index = findIndexByCC(getHistoryList(), checi);
				if (index >= 0) {
					getHistoryList().get(index).setZwdInfo(zwd);
				}
				historyQueryIndex++;
				handler.sendEmptyMessage(MSG_QUERY_HISTORY_ZWD);
			} else {
				int index = findIndexByCC(getList(), checi);
				if (index >= 0) {
					getList().get(index).setZwdInfo(zwd);
					// Only the main list is redrawn; history rows appear only after they are
					// merged at the end of the history pass.
					ypAdapter.notifyDataSetChanged();
				}
				queryIndex++;
				handler.sendEmptyMessage(MSG_QUERY_ZWD);
			}
		}

		@Override
		public void onNeedCHstationsArraysTraditionalMode() {
		}

	};
	INetWorkHandler iNetWorkHandler = new INetWorkHandler() {

		@Override
		public void onSuccess(HttpResponse httpResponse) {
			LogPrinter.v("fuck", "hh:" + httpResponse.getEntity().toString());
		}

		@Override
		public void onStart() {
			// The progress text shows the station pair, or a generic wait message when a single
			// train was requested.
			if (getTrain() == null) {
				handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", getFz() + " - " + getDz()));
			} else {
				handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "请稍后..."));
			}
		}

		@Override
		public void onResume() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// Only a DONE state is handled; any other final state leaves the progress dialog as it
			// is.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				// The parsed rows replace the list. When it is empty the ready flag is not set, so
				// MSG_GET_READY never builds a list for this run.
				setList(H12306Constructor.getYPInfo(actionMsg));
				if (getList() != null && getList().size() > 0) {
					handler.sendEmptyMessage(MSG_GET_LEFT_TICKET_OK);
				} else {
					handler.sendEmptyMessage(MSG_Close_Progress);
					handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE_DIALOG, "无余票信息"));
				}
			}
		}

		@Override
		public void onFailure(Exception e) {
			LogPrinter.v("fuck", "ssddd:" + e.getMessage());
			handler.sendEmptyMessage(MSG_Close_Progress);
			String failMsg = "服务器忙,请稍候再试!";
			// A UException carries a message meant for the user; any other exception shows the
			// generic busy text.
			if (e instanceof UException) {
				failMsg = e.getLocalizedMessage();
			}
			handler.sendMessage(Common.nMessage(MSG_GET_LEFT_TICKET_FAIL, failMsg));
		}

		@Override
		public void onCancel() {

		}
	};
	View.OnClickListener onTrainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped view's tag holds the train code; the timetable lookup ignores the code's
			// last character on both sides.
			if (v.getTag() != null) {
				String cc = v.getTag().toString();
				TrainInfo trainInfo = findTrainInfoInList(getZZCXlist(), cc);
				if (trainInfo != null) {
					// Caches the train on the app, keyed by its full number, without overwriting
					// an existing entry, before opening the train detail screen.
					if (!getApp().getTrainInfos().containsKey(trainInfo.fullTrainNo)) {
						getApp().getTrainInfos().put(trainInfo.fullTrainNo, trainInfo);
					}
					String[] keys = { "model", "title", "traincode", "fullcode", "rq" };
					String day = Common.getCurrentDateTime(getCalToday().getTimeInMillis(), "yyyyMMdd");
					Object[] values = { "0", cc, cc, trainInfo.fullTrainNo, day };
					Common.startActivity(getContext(), TrainInfoActivity.class, Common.nBundle(keys, values));
				} else {
					Toast.makeText(getContext(), String.format("没有找到 %s 信息", cc), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public void getOfferAirTickets(String startCity, String destCity, String date, int count) {
		// Cleared first, so a failed request leaves the header hidden.
		setQunarOfferTickets(null);
		Qunar.getTeJiaJiPiao(this, startCity, destCity, new Qunar.OnResult() {
			@Override
			public void onFinish(int rcode, QunarOfferTickets data) {
				// rcode 0 means success; the OK message is sent either way so the header is shown
				// or hidden.
				if (rcode == 0) {
					setQunarOfferTickets(data);
				}
				handler.sendEmptyMessage(MSG_GET_OFFER_AIR_TICKETS_OK);
			}
		});
	}

	public void getPJInfo(final String url) {
		// Runs on a worker thread. The fare is stored on the shared YpInfo; any failure is printed
		// and swallowed, and the seat screen still opens with whatever fare the entry already had.
		new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(MSG_Open_Progress);
					LogPrinter.v("fuck", "获取票价信息:" + url);
					HttpResponse httpResponse = getApp().getH12306().executeOnly(url);
					String jsonStr = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = JSONFactory.safeParseJSONObject(jsonStr);
					LogPrinter.v("fuck", "票价信息为：" + jsonObject.toString());
					PJInfo pj = HConstructor.getPJInfo(jsonObject);
					if (pj != null) {
						getApp().getYpInfo().setPj(pj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_Close_Progress);
				handler.sendEmptyMessage(MSG_GET_PJINFO_OK);
			};
		}.start();
	}

	/**
	 * Removes rows from yplist in place and returns the same list. The time filter is skipped when
	 * the range is the full day, 0 to 1440 minutes.
	 */
	private ArrayList<YPInfo> combinYPinfo(ArrayList<YPInfo> yplist, FilterCondition filter) {
		if (filter != null) {
			if ((filter.getTimeFrom() != 0 || filter.getTimeTo() != 24 * 60)) {
				Iterator<YPInfo> itYP = yplist.iterator();
				while (itYP.hasNext()) {
					YPInfo ypInfo = itYP.next();
					// The departure time is read as HH:mm; "07:45" gives 7 × 60 + 45 = 465, and
					// both range ends are inclusive.
					int h = Integer.parseInt(ypInfo.getFs().substring(0, 2));
					int m = Integer.parseInt(ypInfo.getFs().substring(3, 5));
					int time = h * 60 + m;
					if (time < filter.getTimeFrom() || time > filter.getTimeTo()) {
						itYP.remove();
					}
				}
			}
			// The type filter is skipped when the set is null or contains '!'. Otherwise a row
			// stays only if its code's first character is in the set, so "G123" stays only when
			// 'G' was selected.
			if (getTrainFilter() != null && !getTrainFilter().contains('!')) {
				Iterator<YPInfo> itYP = yplist.iterator();
				while (itYP.hasNext()) {
					YPInfo ypInfo = itYP.next();
					char c = ypInfo.getTrain().charAt(0);
					if (!getTrainFilter().contains(c)) {
						itYP.remove();
					}
				}
			}
		}
		return yplist;
	}

	/**
	 * Sends stations and date as a JSON string on a worker thread; the response arrives at
	 * iNetWorkHandler, which onResume registered on the shared client.
	 */
	public void requestYuPiaoInfosNoPayLoad(final String fromStation, final String toStation, final String queryDate) {
		new Thread() {
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("startstation", fromStation);
					obj.put("endstation", toStation);
					obj.put("date", queryDate);
					obj.put("rFlag", "rFlag");
				} catch (Exception e) {
				}
				String url = Keys.URL_SERVER + "/12306/common/leftticketinfo";
				getApp().getH12306().execute(url, new String[] { "params" }, new String[] { obj.toString() });
			}
		}.start();
	}

	/**
	 * Builds a new filter dialog each time it opens. OK saves the type set and hour range, shows
	 * the range, and posts a union query 500 ms later.
	 */
	public void showFilterDialog() {
		final Dialog dlgFilter = new Dialog(this, R.style.dialog);
		dfViewGroup = View.inflate(getContext(), R.layout.dlg_filter_tickets, null);
		setFilterView(dfViewGroup, getTrainFilter());
		dlgFilter.setContentView(dfViewGroup);
		View btnOk = dlgFilter.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument order follows getTrainFilterHashSet's signature, so T and K come
				// before other and all, and the Z box is passed last.
				setTrainFilter(getTrainFilterHashSet(chkG.isChecked(), chkD.isChecked(), chkC.isChecked(), chkT.isChecked(), chkK.isChecked(), chkOther.isChecked(), chkAll.isChecked(), chkZ.isChecked()));
				// 时间段
				setTimeStart((Integer) seekBarPressure.getSelectedMinValue());
				setTimeEnd((Integer) seekBarPressure.getSelectedMaxValue());
				tvFilterTime.setText(String.format("%02d:00-%02d:00", getTimeStart(), getTimeEnd()));
				handler.sendEmptyMessageDelayed(MSG_UNION_QUERY, 500);
				dlgFilter.dismiss();
			}
		});
		dlgFilter.setCanceledOnTouchOutside(true);
		dlgFilter.show();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checking or clearing the "all" box sets all seven type boxes to match. Any other
			// click checks the "all" box only when all seven type boxes are checked.
			int clickedId = v.getId();
			boolean checked = ((CheckBox) v).isChecked();
			if (clickedId == R.id.dlg_filter_train_type_all) {
				chkG.setChecked(checked);
				chkD.setChecked(checked);
				chkC.setChecked(checked);
				chkZ.setChecked(checked);
				chkT.setChecked(checked);
				chkK.setChecked(checked);
				chkOther.setChecked(checked);
			} else {
				checked = true;
				for (int i = 0; i < chkIds.length; i++) {
					if (!((CheckBox) dfViewGroup.findViewById(chkIds[i])).isChecked()) {
						checked = false;
						break;
					}
				}
				chkAll.setChecked(checked);
			}
		}
	};

	/**
	 * Binds the check-box fields to the newly inflated dialog and fills them and the seek bar from
	 * the current filter; the fields point at the latest dialog only.
	 */
	public void setFilterView(View view, HashSet<Character> trainFilter) {
		chkAll = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_all);
		chkG = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_g);
		chkD = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_d);
		chkC = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_c);
		chkZ = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_z);
		chkT = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_t);
		chkK = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_k);
		chkOther = (CheckBox) view.findViewById(R.id.dlg_filter_train_type_other);

		chkAll.setOnClickListener(onClickListener);
		chkG.setOnClickListener(onClickListener);
		chkD.setOnClickListener(onClickListener);
		chkC.setOnClickListener(onClickListener);
		chkZ.setOnClickListener(onClickListener);
		chkT.setOnClickListener(onClickListener);
		chkK.setOnClickListener(onClickListener);
		chkOther.setOnClickListener(onClickListener);

		// rangeSeekbar
		tvFilterTimeDiscri = (TextView) view.findViewById(R.id.tv_time_filter);
		seekBarPressure = (RangeSeekBar) view.findViewById(R.id.seekBar_time);
		seekBarPressure.setSelectedMinValue(getTimeStart());
		seekBarPressure.setSelectedMaxValue(getTimeEnd());
		seekBarPressure.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
				tvFilterTimeDiscri.setText(String.format("[%02d:00 - %02d:00]", minValue, maxValue));
			}
		});
		tvFilterTimeDiscri.setText(String.format("[%02d:00-%02d:00]", getTimeStart(), getTimeEnd()));

		// A null filter shows every box checked; this replaces only the local parameter, and the
		// field stays null until OK is pressed.
		if (trainFilter == null) {
			// 默认全选
			trainFilter = getTrainFilterHashSet(true, true, true, true, true, true, true, true);
		}
		chkAll.setChecked(trainFilter.contains('!'));
		chkG.setChecked(trainFilter.contains('G'));
		chkD.setChecked(trainFilter.contains('D'));
		chkC.setChecked(trainFilter.contains('C'));
		chkZ.setChecked(trainFilter.contains('Z'));
		chkT.setChecked(trainFilter.contains('T'));
		chkK.setChecked(trainFilter.contains('K'));
		// 'o' is the marker that getTrainFilterHashSet adds for "other" types, so the box can be
		// restored from the set.
		chkOther.setChecked(trainFilter.contains('o'));
	}

	/**
	 * Builds the set of first characters for combinYPinfo. "other" adds the letters not covered by
	 * the named types plus the digits and the marker 'o'. '!' is added for include_all, and it
	 * makes combinYPinfo skip type filtering whatever else the set holds.
	 */
	public HashSet<Character> getTrainFilterHashSet(boolean g, boolean d, boolean c, boolean t, boolean k, boolean other, boolean include_all, boolean includ_z) {
		// 筛选出车型
		HashSet<Character> hashSet = new HashSet<Character>();
		if (g) {
			hashSet.add('G');
		}
		if (d) {
			hashSet.add('D');
		}
		if (c) {
			hashSet.add('C');
		}
		if (t) {
			hashSet.add('T');
		}
		if (k) {
			hashSet.add('K');
		}
		if (other) {
			hashSet.add('A');
			hashSet.add('B');
			hashSet.add('E');
			hashSet.add('F');
			hashSet.add('H');
			hashSet.add('I');
			hashSet.add('J');
			hashSet.add('L');
			hashSet.add('M');
			hashSet.add('N');
			hashSet.add('O');
			hashSet.add('P');
			hashSet.add('Q');
			hashSet.add('R');
			hashSet.add('S');
			hashSet.add('U');
			hashSet.add('V');
			hashSet.add('W');
			hashSet.add('X');
			hashSet.add('Y');
			hashSet.add('0');
			hashSet.add('1');
			hashSet.add('2');
			hashSet.add('3');
			hashSet.add('4');
			hashSet.add('5');
			hashSet.add('6');
			hashSet.add('7');
			hashSet.add('8');
			hashSet.add('9');
			hashSet.add('o');
		}
		if (includ_z) {
			hashSet.add('Z');
		}

		if (include_all) {// include_all的优先级最高
			hashSet.add('!');
		}
		return hashSet;
	}

	/**
	 * Queries the timetable for the full day. ZZCXCenter is built on a worker thread, and its
	 * listener receives either the result or the error.
	 */
	private void zzcx(String fz, String dz, String rq) {
		FilterCondition filter = new FilterCondition();
		filter.setDATE(rq);
		filter.setTimeFrom(TimeFilter.TIME_0);
		filter.setTimeTo(TimeFilter.TIME_24);
		new Thread() {
			public void run() {
				// ZZCXCenter is created on this worker thread, which is given its own Looper.
				// Looper.loop() keeps the thread alive until a result or an error quits it.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				new ZZCXCenter(getApp(), getContext(), fz, dz, filter, new onZZCXListener() {
					@Override
					public void onZZCXFinish(ArrayList<TrainInfo> zzcx) {
						// Written on the worker thread; the main thread reads it only after
						// MSG_ZZCX_OK.
						setZZCXlist(zzcx);
						handler.sendEmptyMessage(MSG_ZZCX_OK);
						looper.quit();
					}

					@Override
					public void onError(String errInfo) {
						handler.sendEmptyMessage(MSG_ZZCX_OK);
						looper.quit();
					}
				});
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Maps each timetable train code, minus its last character, to its index; for duplicate codes
	 * the later index wins. Each matching row gets its fare and fz_ds time. A row is marked
	 * suspended when both its times are "24:00"; such a row then takes its times from the
	 * timetable, gets a duration worked out from the departure and arrival blocks where possible,
	 * and the list is regrouped at the end.
	 */
	private void updatePJList() {
		// 用车次查询结果补充票价等信息
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0, l = getZZCXlist().size(); i < l; i++) {
			map.put(Common.removeLastZM(getZZCXlist().get(i).CC), i);
		}
		for (int i = 0, l = getList().size(); i < l; i++) {
			String cc = getList().get(i).getTrain();
			if (map.containsKey(cc)) {
				int index = map.get(cc);
				TrainInfo trainInfo = getZZCXlist().get(index);
				getList().get(i).setPj(trainInfo.PJ);
				getList().get(i).setFz_ds(trainInfo.DD);
				getList().get(i).setTy("24:00".equals(getList().get(i).getFs()) && "24:00".equals(getList().get(i).getDs()));
				if (getList().get(i).isTy()) {
					getList().get(i).setFs(trainInfo.KD);
					getList().get(i).setDs(trainInfo.DD1);
					try {
						CCTKBlock Sclp = trainInfo.fzCCTKBlock;
						CCTKBlock Eclp = trainInfo.dzCCTKBlock;
						int m = Common.getMinites(Eclp.getDd(), Eclp.getKd(), Sclp.getKd(), Eclp.getDay() - Sclp.getDay());
						getList().get(i).setLs(Common.covert2StringTime(m));
					} catch (Exception ex) {
						// NOP
					}
				}
			}
		}
		// 换成分组结构
		setList(groupListByState(getList()));
	}

	/**
	 * 通过状态，将列表分组 [开行列车在前，停运的在后面]
	 */
	private ArrayList<YPInfo> groupListByState(ArrayList<YPInfo> list) {
		ArrayList<YPInfo> listNormal = new ArrayList<>();
		ArrayList<YPInfo> listTK = new ArrayList<>();
		listNormal = getGroupDataByState(list, 0);
		listTK = getGroupDataByState(list, 1);
		listNormal.addAll(listTK);
		return listNormal;
	}

	/**
	 * State 0 keeps running trains, 1 keeps suspended ones, and any other value keeps every row.
	 */
	private ArrayList<YPInfo> getGroupDataByState(ArrayList<YPInfo> list, int state) {
		// 0 正常（非停运）数据 ， 1 停运的
		ArrayList<YPInfo> result = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			YPInfo ypinfo = list.get(i);
			if (state == 0) {
				// 获取非停运数据
				if (!ypinfo.isTy()) {
					result.add(ypinfo);
				}
			} else if (state == 1) {
				if (ypinfo.isTy()) {
					result.add(ypinfo);
				}
			} else {
				result.add(ypinfo);
			}
		}
		return result;
	}

	/**
	 * Builds a new list; an unknown mode keeps nothing.
	 */
	private ArrayList<YPInfo> filerZM(ArrayList<YPInfo> list, String fz, String dz, int mode) {
		// 过滤站名
		ArrayList<YPInfo> result = new ArrayList<YPInfo>();
		for (int i = 0; i < list.size(); i++) {
			YPInfo ypInfo = list.get(i);
			String memFZ = ypInfo.getFz();
			String memDz = ypInfo.getDz();
			if (mode == FILTER_MODE_EXACT) {
				// 完全一致
				if (ypInfo.getFz().equals(fz) && ypInfo.getDz().equals(dz)) {
					result.add(ypInfo);
				}
			} else if (mode == FILTER_MODE_CONTAIN) {
				// 相似
				if (isSimilarZM(fz, memFZ) && isSimilarZM(dz, memDz)) {
					result.add(ypInfo);
				}
			} else if (mode == FILTER_MODE_ALL) {
				// 不过滤
				result.add(ypInfo);
			}
		}
		return result;
	}

	/**
	 * Prefix match, so a searched name matches any station name that begins with it.
	 */
	private boolean isSimilarZM(String zm1, String zm2) {
		return zm2.startsWith(zm1);
	}

	/**
	 * Keeps timetable trains that match the station mode (FILTER_MODE_ALL skips the check) and
	 * whose departure on today's date lies 0 to fromWithNow seconds before now. With a 7200 s
	 * window, a 10:00 departure at 11:30 is 5400 s ago and is kept.
	 */
	private ArrayList<TrainInfo> getHistoryTrainList(ArrayList<TrainInfo> infoList, long now, int fromWithNow, int filterMode, String fz, String dz) {
		ArrayList<TrainInfo> retult = new ArrayList<TrainInfo>();
		String mRq = Common.getCurrentDateTime(now, "yyyyMMdd");
		for (int i = 0; i < infoList.size(); i++) {
			TrainInfo info = infoList.get(i);
			boolean isPermited = true;
			if (filterMode == FILTER_MODE_EXACT) {
				if (info.FZ.equals(fz) && info.DZ.equals(dz)) {
				} else {
					isPermited = false;
				}
			} else if (filterMode == FILTER_MODE_CONTAIN) {
				// 相似
				if (isSimilarZM(fz, info.FZ) && isSimilarZM(dz, info.DZ)) {
				} else {
					isPermited = false;
				}
			}
			if (isPermited) {
				String time = mRq + info.KD;
				long ms_time = Common.getDateLng(time, "yyyyMMddHH:mm");
				long cz = now - ms_time;
				if (cz <= fromWithNow * 1000 && cz >= 0) {
					retult.add(info);
				}
			}
		}
		return retult;
	}

	/**
	 * Removes from cxList, in place, every train already in the shown list, comparing codes
	 * without their last character.
	 */
	private ArrayList<TrainInfo> removeCF(ArrayList<YPInfo> ytList, ArrayList<TrainInfo> cxList) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < ytList.size(); i++) {
			String cc = ytList.get(i).getTrain();
			map.put(Common.removeLastZM(cc), null);
		}
		Iterator<TrainInfo> itTI = cxList.iterator();
		while (itTI.hasNext()) {
			TrainInfo ti = itTI.next();
			String cc = Common.removeLastZM(ti.CC);
			if (map.containsKey(cc)) {
				itTI.remove();
			}
		}
		return cxList;
	}

	/**
	 * Turns history trains into rows flagged as history, marking whether the searched stations are
	 * the train's first and last stations.
	 */
	private ArrayList<YPInfo> trainInfoConvertoYPInfo(ArrayList<TrainInfo> trainList, String fz, String dz) {
		ArrayList<YPInfo> ypList = new ArrayList<YPInfo>();
		for (int i = 0; i < trainList.size(); i++) {
			TrainInfo train = trainList.get(i);
			YPInfo ypInfo = new YPInfo();
			ypInfo.setTrain(Common.removeLastZM(train.CC));
			ypInfo.setFz(train.FZ);
			ypInfo.setFs(train.KD);
			ypInfo.setFz_ds(train.DD);
			ypInfo.setDz(train.DZ);
			ypInfo.setDs(train.DD1);
			ypInfo.setPj(train.PJ);
			ypInfo.setLs(train.LS);
			ypInfo.setOrgStart(train.SFZ.equals(fz));
			ypInfo.setOrgEnd(train.ZDZ.equals(dz));
			ypInfo.setSt("history");
			ypInfo.setHistoryCC(true);
			ypList.add(ypInfo);
		}
		return ypList;
	}

	/**
	 * Keeps history rows whose delay text gives a time today at or after now; rows with no time
	 * are dropped. A train that left at 10:00, now expected at 12:10, is kept at 12:00.
	 */
	private ArrayList<YPInfo> filterHistoryZWD(ArrayList<YPInfo> inputList, long now) {
		ArrayList<YPInfo> result = new ArrayList<YPInfo>();
		String dateSeconds = Common.getCurrentDateTime(now, "yyyyMMdd");
		for (int i = 0; i < inputList.size(); i++) {
			YPInfo ypInfo = inputList.get(i);
			String zwd = ZWDConvertor.getTime(ypInfo.getZwdInfo());
			if (!TextUtils.isEmpty(zwd)) {
				// 只保留晚点的车次
				long ms = Common.getDateLng(dateSeconds + zwd, "yyyyMMddHH:mm");
				if (ms >= now) {
					result.add(ypInfo);
				}
			}
		}
		return result;
	}

	/**
	 * Exact code match; returns the first index, or -1 when no row matches.
	 */
	public int findIndexByCC(ArrayList<YPInfo> list, String cc) {
		int result = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTrain().equals(cc)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Created lazily at the current moment; setCalendarDate later moves it to midnight of a parsed
	 * date.
	 */
	public Calendar getCalToday() {
		if (calToday == null) {
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	/**
	 * A date that is null or not yyyy-MM-dd is ignored, leaving the calendar as it was.
	 */
	public void setCalendarDate(String date) {
		try {
			Date dtToday = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			getCalToday().setTime(dtToday);
		} catch (Exception parseException) {
			// NOP
		}
	}

	/**
	 * Compares codes with their last character removed on both sides; returns null when nothing
	 * matches.
	 */
	public TrainInfo findTrainInfoInList(ArrayList<TrainInfo> list, String cc) {
		TrainInfo info = null;
		for (int i = 0; i < list.size(); i++) {
			if (Common.removeLastZM(list.get(i).CC).equals(Common.removeLastZM(cc))) {
				info = list.get(i);
				break;
			}
		}
		return info;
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

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	/**
	 * Created lazily so MSG_UNION_QUERY can always write the time range and date.
	 */
	public FilterCondition getFilter() {
		if (this.filter == null) {
			this.filter = new FilterCondition();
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

	@Override
	public void onRefresh() {
		setFilterMode(FILTER_MODE_CONTAIN);
		handler.sendEmptyMessage(MSG_UNION_QUERY);
	}

	public QunarOfferTickets getQunarOfferTickets() {
		return qunarOfferTickets;
	}

	public void setQunarOfferTickets(QunarOfferTickets qunarOfferTickets) {
		this.qunarOfferTickets = qunarOfferTickets;
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public ArrayList<TrainInfo> getZZCXlist() {
		if (ZZCXlist == null) {
			ZZCXlist = new ArrayList<>();
		}
		return ZZCXlist;
	}

	public void setZZCXlist(ArrayList<TrainInfo> zZCXlist) {
		ZZCXlist = zZCXlist;
	}

	public AOkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new AOkHttpClient(getContext());
		}
		return httpClient;
	}

	public void setHttpClient(AOkHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public String getFullTrainCode() {
		return fullTrainCode;
	}

	public void setFullTrainCode(String fullTrainCode) {
		this.fullTrainCode = fullTrainCode;
	}

	/**
	 * The presale settings come from the server settings held by the app.
	 */
	public YuShou getYushou() {
		return getApp().getSVRSettings().getRailwaySettings().getYushou();
	}

	public ZWDRequest getZWDFactory() {
		if (ZWDFactory == null) {
			// Built once with the delay callback; later queries reuse this object.
			ZWDFactory = new ZWDRequest(null, mIOn12306GetZWDInfo, true, getContext());
			ZWDFactory.setDir(1);
		}
		return ZWDFactory;
	}

	public void setZWDFactory(ZWDRequest zWDFactory) {
		ZWDFactory = zWDFactory;
	}

	/**
	 * Created lazily as an empty list, so callers before the first response see zero rows instead
	 * of null.
	 */
	public ArrayList<YPInfo> getList() {
		if (list == null) {
			list = new ArrayList<YPInfo>();
		}
		return list;
	}

	public void setList(ArrayList<YPInfo> list) {
		this.list = list;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public boolean isAllQueryDone() {
		return allQueryDone;
	}

	public void setAllQueryDone(boolean allQueryDone) {
		this.allQueryDone = allQueryDone;
	}

	public ArrayList<YPInfo> getHistoryList() {
		if (historyList == null) {
			historyList = new ArrayList<YPInfo>();
		}
		return historyList;
	}

	public int getFilterMode() {
		return filterMode;
	}

	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
	}

	public void setHistoryList(ArrayList<YPInfo> historyList) {
		this.historyList = historyList;
	}

	public boolean isHistoryQueryMode() {
		return historyQueryMode;
	}

	public void setHistoryQueryMode(boolean historyQueryMode) {
		this.historyQueryMode = historyQueryMode;
	}

	public boolean isAllQueryHistoryDone() {
		return allQueryHistoryDone;
	}

	public void setAllQueryHistoryDone(boolean allQueryHistoryDone) {
		this.allQueryHistoryDone = allQueryHistoryDone;
	}

}
