/*
 * Shows the details of one train: a header with times, fares and waiting-room info, a list of its
 * stops with the speed for each leg, a calendar of the days it runs, and buttons that open related
 * screens. onCreate reads the intent extras and fills the header from the static mTrainInfo, which
 * must already be set. It then posts a start message to the handler, chosen by the "model" extra.
 * MSG_GET_TRAIN runs a CoreCCCX query on a worker thread; its callback applies adjustment notices,
 * converts the stops into rows in Common.CCCX_ccInfos and posts MSG_QUERY_TRAIN_OK, after which
 * prepareAdapter builds the list on the UI thread. The schedule panel is a chain:
 * MSG_SHOW_SCHEDULE runs showSchedule, its slide-in animation posts MSG_DRAWING_SCHEDULE to add
 * the KCalendar, and month changes post MSG_DATE_CHANGED.
 */
package solvinix.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.ta.sdk.TMAwView;
import com.db.ta.sdk.TaSDK;
import com.sm.adapters.CCCXAdapter;
import com.sm.beans.CCItem;
import com.sm.beans.NoticeBlock;
import com.sm.beans.PJInfo;
import com.sm.beans.QunarOfferTickets;
import com.sm.beans.SJInfo;
import com.sm.beans.TrainInfo;
import com.sm.common.Common;
import com.sm.open.IOnRunnableCompleted;
import com.sm.open.KCalendar;
import com.sm.sns.APIs;
import com.sm.view.BaseActivity;
import com.sm.view.CycleWheelView;
import com.sm.view.ScrollForeverTextView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class TrainInfoActivity extends BaseActivity implements View.OnClickListener {

	String title;
	String trainCode;
	String fullTrainCode;
	int model;
	String mCurrentStation;
	String mJPPrice;
	/**
	 * Static, so it is shared by every instance and must be set before this activity starts:
	 * onCreate dereferences it unconditionally.
	 */
	static TrainInfo mTrainInfo;
	/**
	 * Travel date packed as a yyyyMMdd integer; onCreate splits it into mYear, mMonth (1-based)
	 * and mDay.
	 */
	int mRq;
	int mYear;
	int mMonth, mDay;
	private ListView list;
	CycleWheelView lstDate;
	CCCXAdapter saImageItems;
	private Date ticketDate;
	private boolean closeADByUser;

	// 广告条
	TMAwView mTMAwView;

	/**
	 * Message codes for the handler below; background work reports back only through these, so
	 * that UI changes happen on the thread that owns the handler.
	 */
	final int MSG_Open_Progress = 1793;
	final int MSG_Close_Progress = 1794;
	final int MSG_SHOW_SCHEDULE = 257;
	final int MSG_HIDE_SCHEDULE = 258;
	final int MSG_DRAWING_SCHEDULE = 259;
	final int MSG_DATE_CHANGED = 260;
	final int MSG_QUERY_TRAIN_OK = 261;// 车次已经保存在vecotr中,准备好去填充列表
	final int MSG_QUERY_NO_THIS_TRAIN = 262;// 在当前车站查询不到本车次
	final int MSG_DisplayMessage = 263;

	final int MSG_GET_TRAIN = 273; // 开启线程获取车次信息
	final int MSG_GET_TRAIN_OK = 274;
	final int MSG_GET_TRAIN_FROM_MEMEORY = 275;// 从缓存车次信息获取车次数据
	final int MSG_ANIMATION_JIPIAO = 276;
	final int MSG_SHOW_AD = 277;

	final int MSG_GET_LEFT_TICKET = 278;
	APIs api = null;

	KCalendar kCalendar = null;
	TextView tvProgressBar = null;
	TextView tvTitleSub;
	TextView tvJiPiao = null;
	View pbBusy = null;
	View lytBook;
	ArrayList<SJInfo> pSJInfoResults = null;

	GridView gvRealMap = null;
	QunarOfferTickets mQunarOfferTickets = null;
	private TextView tvHc, tvState;
	private TextView siteName1, siteName2, sitePrice1, sitePrice2;

	/**
	 * Parallel arrays from the intent: listRQ[i] is a date and listPrice[i] is the fare shown for
	 * it.
	 */
	String[] listRQ = null;
	String[] listPrice = null;
	private View lytJP;

	/**
	 * Indexed by month - 1, so any month used to look it up must be in 1..12.
	 */
	String[] sMonth = new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traininfo);
		title = getIntent().getStringExtra("title");
		trainCode = getIntent().getStringExtra("traincode");
		fullTrainCode = getIntent().getStringExtra("fullcode");
		if (fullTrainCode == null) {
			fullTrainCode = trainCode;
		}
		// The "model" extra is required: Integer.parseInt throws on null or on non-numeric text.
		model = Integer.parseInt(getIntent().getStringExtra("model"));
		String rq = getIntent().getStringExtra("rq");
		if (rq != null) {
			// Integer split of yyyyMMdd: /10000 gives the year, and the last four digits split by
			// /100 and %100 into month and day, e.g. ...1203 gives month 12, day 3. Without an
			// "rq" extra the three fields stay 0.
			mRq = Integer.parseInt(rq);
			mYear = mRq / 10000;
			mMonth = (mRq % 10000) / 100;
			mDay = (mRq % 10000) % 100;
		}
		lytJP = findViewById(R.id.pnl_jipiao);
		listRQ = getIntent().getStringArrayExtra("listRQ");
		listPrice = getIntent().getStringArrayExtra("listPrice");
		// The fare panel is filled only when the server settings report no error string and enable
		// it; makeJPInfos1 reads mTrainInfo, so that field must be set first.
		if (TextUtils.isEmpty(getApp().getSVRSettings().getError())
				&& getApp().getSVRSettings().isJpTrainInfo()) {
			makeJPInfos1(listRQ, listPrice);
		}

		tvTitleSub = (TextView) findViewById(R.id.title1);

		pbBusy = findViewById(R.id.pb_loading);

		lytBook = findViewById(R.id.pnl_book);
		lytBook.setVisibility(View.GONE);
		// Model 0 shows the book panel and fetches the stops; 1 reuses the rows cached in
		// Common.CCCX_ccInfos; 4 hides pnl_ex and fetches; any other value posts nothing from
		// here.
		switch (model) {
			case 0: {// 可订票车次
				tvTitleSub.setText(makeTitleString());
				setMoreinfo(mTrainInfo);
				lytBook.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(MSG_GET_TRAIN);
				break;
			}
			case 1: {// 本地查询
				handler.sendEmptyMessage(MSG_GET_TRAIN_FROM_MEMEORY);
				break;
			}
			case 3: {
				handler.sendEmptyMessage(2);
				break;
			}
			case 4: {// 不可订票车次
				findViewById(R.id.pnl_ex).setVisibility(View.GONE);
				tvTitleSub.setText(makeTitleString());
				handler.sendEmptyMessage(MSG_GET_TRAIN);
				break;
			}
			default:
				break;
		}
		// The more-schedule arrow is shown for every kxzq value except 1.
		if (mTrainInfo.kxzq != 1) {
			findViewById(R.id.iv_more_schedule).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_more_schedule).setVisibility(View.GONE);
		}
		api = new APIs();
		// 展示广告条
		if (getApp().getSVRSettings().isDisplayAdInTrainInfo()) {
			// Milliseconds since the last banner ad; the ad is requested only when this exceeds
			// the server frequency, e.g. a frequency of 3600000 blocks a new ad for one hour after
			// the previous one.
			long divider = System.currentTimeMillis()
					- getApp().getLastDisplayAdTime();
			if (divider > getApp().getSVRSettings().getDisplayAdFrequency())
				handler.sendEmptyMessage(MSG_SHOW_AD);// 启动广告条
		}
	}

	@Override
	protected void onDestroy() {
		// The banner view exists only if showAd ran, so it is released only in that case.
		if (mTMAwView != null) {
			mTMAwView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Initialises the ad SDK and loads a banner into the TMAw1 view.
	 */
	private void showAd() {
		try {
			TaSDK.init(this);
			mTMAwView = (TMAwView) this.findViewById(R.id.TMAw1);
			mTMAwView.loadAd(4154);
			// The time is recorded only after loadAd returns without throwing; an exception skips
			// this line and is swallowed, so the next visit tries again.
			getApp().setLastDisplayAdTime(System.currentTimeMillis());
		} catch (Exception e) {

		}
	}

	/**
	 * 设定title文字
	 */
	private String makeTitleString() {
		// Both branches build the same title; the first also fills tv_dandang with the value the
		// data center maps this DDJ key to.
		String title = "";
		if (getApp().getDataCenter().getDDJ().containsKey(mTrainInfo.DDJ)) {
			title = " " + Common.removeLastZM(trainCode).toString() + " "
					+ mTrainInfo.SFZ + "—" + mTrainInfo.ZDZ;
			((TextView) findViewById(R.id.tv_dandang)).setText(getApp()
					.getDataCenter().getDDJ().get(mTrainInfo.DDJ) + "担当");
		} else {
			title = " " + Common.removeLastZM(trainCode).toString() + " "
					+ mTrainInfo.SFZ + "—" + mTrainInfo.ZDZ;
		}
		return title;
	}

	/**
	 * 设置显示运行图loading标题
	 */
	private void setScheduleText(TextView textView, String trainNo,
								 String station, String month) {
		// Four lines: train, station, month name and a fixed label.
		textView.setText(trainNo + "\n" + station + "\n" + month + "\n" + "运行图");
	}

	/**
	 * 绘制日历
	 */
	private void drawingSchedule(final Activity mActivity) {

		// Adds the KCalendar to pnl_calendar and waits for its first layout pass before changing
		// the surrounding views.
		final RelativeLayout calendarLayout = (RelativeLayout) mActivity
				.findViewById(R.id.pnl_calendar);

		ViewTreeObserver observer = calendarLayout.getViewTreeObserver();
		// Runs once after the calendar has been laid out: it hides the placeholder text that
		// showSchedule added, slides in the back label and only now makes pnl_backto_texture
		// clickable.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 隐藏loading标识
				if (tvProgressBar != null)
					tvProgressBar.setVisibility(View.GONE);
				TextView mBacktoTexture = (TextView) mActivity
						.findViewById(R.id.tv_backto_texture);
				mBacktoTexture.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.push_right_in));
				mBacktoTexture.setVisibility(View.VISIBLE);
				((LinearLayout) mActivity
						.findViewById(R.id.pnl_backto_texture))
						.setOnClickListener(TrainInfoActivity.this);
				// Removing itself keeps later layout passes (scrolls, redraws) from replaying the
				// animation.
				calendarLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

		kCalendar = new KCalendar(mActivity, mTrainInfo, mYear, mMonth, mDay);
		kCalendar
				.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

					@Override
					public void onCalendarDateChanged(int year, int month) {
						// Year and month go through the handler as strings; MSG_DATE_CHANGED
						// parses the month back and uses it as a 1-based index into sMonth.
						handler.sendMessage(Common.nMessage(MSG_DATE_CHANGED,
								new String[]{"year", "month"}, new String[]{
										Integer.toString(year),
										Integer.toString(month)}));
					}
				});
		calendarLayout.addView(kCalendar);
	}

	/**
	 * 说明： 显示运行图切换控制层
	 *
	 * @param mActivity
	 * @param show
	 */
	private void showSchedule(final Activity mActivity, final boolean show) {
		// Always runs on the UI thread, so callers may pass either value from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final LinearLayout scheduleLayout = (LinearLayout) mActivity
						.findViewById(R.id.pnl_schedule);

				final View textureLayout = mActivity
						.findViewById(R.id.pnl_xq);

				final RelativeLayout scheduleContaner = (RelativeLayout) mActivity.findViewById(R.id.pnl_calendar);
				final View vArrow = mActivity.findViewById(R.id.iv_more_schedule);

				// Opening slides the detail panel out and the schedule panel in; the calendar is
				// built only when the slide-in ends, so drawing does not stall the animation.
				if (show) {
					textureLayout.startAnimation(AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_left_right_out));
					textureLayout.setVisibility(View.INVISIBLE);

					Animation mAnimation = AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_left_right_in);

					scheduleLayout.startAnimation(mAnimation);
					mAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Posting instead of calling directly lets the animation finish its
							// frame before the heavier calendar build.
							handler.sendEmptyMessageDelayed(
									MSG_DRAWING_SCHEDULE, 0);

						}
					});
					scheduleLayout.setVisibility(View.VISIBLE);

					// Placeholder text centred in pnl_calendar; drawingSchedule's layout listener
					// hides it, and closing the panel removes it with the calendar.
					tvProgressBar = new TextView(mActivity);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					tvProgressBar.setLayoutParams(params);
					tvProgressBar.setText("正在绘制运行图,请稍后...");
					scheduleContaner.addView(tvProgressBar);

					int iMoth = mMonth;
					// Uses mMonth - 1, so mMonth must be 1..12 (set from the "rq" extra).
					setScheduleText((TextView) mActivity.findViewById(R.id.tv_tk_title), trainCode, mTrainInfo.FZ, (sMonth[iMoth - 1]));

					vArrow.setVisibility(View.GONE);

				} else {

					Animation mAnimation = AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_right_left_out);

					mAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						// Only after the slide-out completes are the calendar children (including
						// the placeholder) removed and kCalendar cleared, so the panel does not go
						// blank mid-animation.
						@Override
						public void onAnimationEnd(Animation animation) {
							mActivity.findViewById(R.id.tv_backto_texture)
									.setVisibility(View.GONE);
							mActivity.findViewById(R.id.iv_more_schedule).setVisibility(View.VISIBLE);
							((RelativeLayout) mActivity
									.findViewById(R.id.pnl_calendar))
									.removeAllViews();
							kCalendar = null;
						}
					});
					scheduleLayout.startAnimation(mAnimation);
					scheduleLayout.setVisibility(View.GONE);

					textureLayout.startAnimation(AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_right_left_in));
					textureLayout.setVisibility(View.VISIBLE);

					((LinearLayout) mActivity
							.findViewById(R.id.pnl_backto_texture))
							.setOnClickListener(null);
				}
			}
		});
	}

	/**
	 * 说明：获取车次信息
	 */
	private void getTrainInfo(final String TrainNo, final String regionStart,
							  final String regionEnd, final int rq) {

		// Two threads: the outer one only starts the thread that runs CoreCCCX; the query and the
		// completion callback run off the UI thread, and their only contact with the UI is through
		// handler messages.
		new Thread() {
			public void run() {

				Thread CCCX = new Thread(
						new CoreCCCX(
								Common.removeLastZM(TrainNo),
								0,
								0,
								TrainInfoActivity.this,
								new IOnRunnableCompleted() {
									public void onCompleted() {

										// Reads the train list and stop details that the CoreCCCX
										// run leaves in solvinix_2.
										int lstCount = solvinix_2.getMyCClist()
												.size();
										int InfoIdx = 0;
										// An empty list means the query found nothing and ends
										// with MSG_QUERY_NO_THIS_TRAIN.
										if (lstCount > 0) {
											// 获取当前车次在车次列表中的序号：InfoIdx
											for (int i = 0; i < solvinix_2
													.getMyCClist().size(); i++) {
												TrainInfo sInfo = solvinix_2
														.getMyCClist().get(i);
												// Looks for the exact full code; if nothing matches,
												// InfoIdx stays 0 and the first train in the list is
												// used.
												if (sInfo.CC
														.equals(fullTrainCode)) {
													InfoIdx = i;
													break;
												}
											}

											// 车次相关经停站的基本信息
											ArrayList<CCItem> vTmp = solvinix_2.myCCdetails
													.get(InfoIdx);

											// 更新站点信息
											int noticeStart = 99999;
											int noticeEnd = 0;
											noticeStart = solvinix_2.getMyCClist()
													.get(InfoIdx).noticeStart;
											noticeEnd = solvinix_2.getMyCClist()
													.get(InfoIdx).noticeEnd;
											ArrayList<NoticeBlock> notices = null;
											// 99999 in noticeStart means the train has no
											// adjustment notices, so none are loaded and
											// updateStationInfos returns the stops unchanged.
											if (noticeStart != 99999) {// 有调图信息的时候才获取调图公告文件
												notices = Common
														.getNotice(
																TrainInfoActivity.this,
																noticeStart,
																noticeEnd);
												vTmp = updateStationInfos(
														notices, vTmp, rq);
											} else {
												vTmp = updateStationInfos(null,
														vTmp, rq);
											}
											// The rows are stored in the shared static before the
											// message is posted, because MSG_QUERY_TRAIN_OK reads
											// them from there.
											Common.CCCX_ccInfos = conver2CCinfo(vTmp);
											int[] region = getRegion(
													Common.CCCX_ccInfos,
													regionStart, regionEnd);
											// The start and end indices travel as strings in the
											// message bundle; -1 means that station was not in the
											// rows.
											handler.sendMessage(Common.nMessage(
													MSG_QUERY_TRAIN_OK,
													new String[]{"start",
															"end"},
													new String[]{region[0] + "",
															region[1] + ""}));
										} else {
											handler.sendEmptyMessage(MSG_QUERY_NO_THIS_TRAIN);
										}
									}
								}));
				CCCX.start();

			}
		}.start();

	}

	/**
	 * Matches station names in column 1 of each row exactly; each is -1 if absent and, if a name
	 * repeats, the last match wins.
	 */
	private int[] getRegion(Vector<String[]> vector, String start, String end) {
		int mStart = -1;
		int mEnd = -1;
		for (int i = 0; i < vector.size(); i++) {
			String[] vStrings = vector.elementAt(i);
			String zm = vStrings[1];
			if (zm.equals(start)) {
				mStart = i;
			}
			if (zm.equals(end)) {
				mEnd = i;
			}
		}
		return new int[]{mStart, mEnd};
	}

	/**
	 * 将经停站的基本信息转换成CCInfo
	 */
	public static Vector<String[]> conver2CCinfo(ArrayList<CCItem> xCCinfo) {
		// Each row has 7 columns: sequence number, station, arrival, departure, distance, day
		// label and speed over the leg from the previous kept stop.
		Vector<String[]> sTmp = new Vector<String[]>();
		String[] sSTRS;
		String[] Pre = new String[7];
		int sCount, lc, dpass;
		double xs;
		sCount = 1;
		int s = xCCinfo.size();
		for (int i = 0; i < s; i++) {
			CCItem mCCItem = xCCinfo.get(i);
			// Stops flagged findQ (cancelled by a notice) are dropped, and sCount numbers only the
			// kept rows.
			if (!mCCItem.findQ) {
				sSTRS = new String[7];
				sSTRS[0] = Integer.toString(sCount);
				sSTRS[1] = mCCItem.ZM;
				sSTRS[2] = Common.toTime(mCCItem.DD);
				sSTRS[3] = Common.toTime(mCCItem.KD);
				sSTRS[4] = Integer.toString(mCCItem.LC);
				sSTRS[5] = converTS(mCCItem.TS);
				String sd = "-";
				// 计算区间速度:sd
				if (i > 0 && Pre[0] != null) {
					lc = Integer.parseInt(sSTRS[4]) - Integer.parseInt(Pre[4]);
					// Day offset between the two rows' day labels, e.g. "次日" minus "当天" is 1.
					dpass = Descri2intday(sSTRS[5]) - Descri2intday(Pre[5]);
					if (dpass > 0) {
						// If this stop's departure is earlier than its arrival, the train crosses
						// midnight while standing here, so the row's day label is one day past its
						// arrival and the offset is cut by one.
						if (Integer.parseInt(sSTRS[3].replace(":", "")) < Integer
								.parseInt(sSTRS[2].replace(":", ""))) {
							dpass = dpass - 1;
						}
					}
					// Minutes from the previous departure to this arrival, with dpass whole days
					// between them.
					xs = pHowmanyMM(Pre[3], sSTRS[2], dpass);

					// Distance over minutes, times 60, truncated: 200 km in 120 minutes gives
					// 200/120*60 = 100.
					double abc = ((double) lc / (double) xs) * 60;
					sd = String.valueOf(Double.valueOf(abc).intValue());
				}
				sSTRS[6] = sd;
				sTmp.add(sSTRS);
				sCount = sCount + 1;
				Pre = sSTRS;
			}
		}
		return sTmp;
	}

	/**
	 * 0 gives "当天", 1 gives "次日", n > 1 gives n + 1 followed by "日" (2 gives "3日"); negatives give
	 * an empty string.
	 */
	private static String converTS(int xsts) {
		String ms = "";
		if (xsts == 0)
			ms = "当天";
		if (xsts == 1)
			ms = "次日";
		if (xsts > 1)
			ms = new StringBuilder().append(xsts + 1).append("日").toString();
		return ms;
	}

	/**
	 * Inverse of converTS: "当天" is 0, "次日" is 1, otherwise the first character minus 1, so "3日" is
	 * 2. Only one digit is read, so labels past "9日" come out wrong.
	 */
	private static int Descri2intday(String ms) {
		int rt = 0;
		if (ms.equals("当天")) {
			rt = 0;
		} else if (ms.equals("次日")) {
			rt = 1;
		} else {
			String digit = String.valueOf(ms.charAt(0));
			rt = Integer.parseInt(digit) - 1;
		}
		return rt;

	}

	/**
	 * Both times must be "HH:mm" with two-digit fields. They are placed on days 1 and xgts + 1 of
	 * one fixed month, so only the difference counts: 23:00 to 01:00 with xgts 1 gives 120.
	 */
	private static double pHowmanyMM(String kd, String dd, int xgts) {
		int hh1 = Integer.parseInt(kd.substring(0, 2));
		int mm1 = Integer.parseInt(kd.substring(3, 5));
		int hh2 = Integer.parseInt(dd.substring(0, 2));
		int mm2 = Integer.parseInt(dd.substring(3, 5));

		Date dd1 = new Date(2010, 6, 1, hh1, mm1);
		Date dd2 = new Date(2010, 6, xgts + 1, hh2, mm2);
		double xss = (double) ((dd2.getTime() - dd1.getTime()) / (60 * 1000));

		return xss;
	}

	public void loadFromMemory() {
		// Rebuilds the list from the rows cached by an earlier query, passing -1 for both region
		// bounds.
		prepareAdapter(Common.CCCX_ccInfos, -1, -1);
	}

	public void prepareAdapter(Vector<String[]> RealInfo, int regionStart,
							   int regionEnd) {
		// Turns each row into a map keyed by the adapter's field names, in column order.
		ArrayList<HashMap<String, Object>> lstItems = HashMap_zzcx(
				zdxs.fd_CCCX_SCR2_keyflds, RealInfo);
		list = (ListView) findViewById(R.id.CCCX_SCR2_list);
		saImageItems = new CCCXAdapter(this, lstItems, R.layout.item_cccx,
				zdxs.fd_CCCX_SCR2_keyflds, zdxs.fd_CCCX_SCR2_ViewIds);
		saImageItems.setRegion(regionStart, regionEnd);
		// A header view is inflated and added on each call, and list.setAdapter follows it.
		list.addHeaderView(View.inflate(this, R.layout.header_train, null));
		list.setAdapter(saImageItems);
		list
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
										 int firstVisibleItem, int visibleItemCount,
										 int totalItemCount) {
						// Shows the banner when the list is at its very top and hides it when the
						// last row is flush with the bottom; any other position leaves it as it
						// was.
						if (firstVisibleItem == 0) {
							View firstVisibleItemView = list.getChildAt(0);
							if (firstVisibleItemView != null
									&& firstVisibleItemView.getTop() == 0) {
								Log.d("ListView", "##### 滚动到顶部 #####");
								if (mTMAwView != null) {
									mTMAwView.setVisibility(View.VISIBLE);
								}
							}
						} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
							View lastVisibleItemView = list.getChildAt(list
									.getChildCount() - 1);
							if (lastVisibleItemView != null
									&& lastVisibleItemView.getBottom() == list
									.getHeight()) {
								Log.d("ListView", "##### 滚动到底部 ######");
								if (mTMAwView != null) {
									mTMAwView.setVisibility(View.GONE);
								}
							}
						}
					}
				});
	}

	/**
	 * Pairs Keyflds[j] with column j of each row, so each row needs at least Keyflds.length
	 * columns; "PIC" is always set to an empty string.
	 */
	public static ArrayList<HashMap<String, Object>> HashMap_zzcx(
			String[] Keyflds, Vector<String[]> TrainInfo_full) {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		int fldsCount = Keyflds.length;
		for (int i = 0; i < TrainInfo_full.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("PIC", "");
			for (int j = 0; j < fldsCount; j++) {
				String keyFld = Keyflds[j];
				String keyVal = TrainInfo_full.elementAt(i)[j];
				map.put(keyFld, keyVal);
			}
			lstImageItem.add(map);
		}
		return lstImageItem;
	}

	public void onCloseClick(View v) {
		finish();
	}

	public void onOprationClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				onCloseClick(v);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns afterDays consecutive days from start, each at start's time of day; afterDays <= 0
	 * gives an empty list.
	 */
	private ArrayList<Date> getDateList(Date start, int afterDays) {
		ArrayList<Date> dates = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		for (int i = 0; i < afterDays; ++i) {
			dates.add(cal.getTime());
			cal.add(Calendar.DATE, 1);
		}
		return dates;
	}

	private void setMoreinfo(TrainInfo myinfo) {
		// Ex1代表是 0停开,1正开,2临开
		int run = Integer.parseInt((mTrainInfo.Ex1.toString()));
		String mMoth = new StringBuilder().append(mMonth).append(".")
				.append(mDay).append("日").toString();
		if (mRq == Integer.parseInt(Common.getCurrentDateTime(
				System.currentTimeMillis(), "yyyyMMdd"))) {
		}
		// 获取运行状态，开行or停运
		String state = "开行";
		// State text: stopped gives the travel date plus "停开", temporary gives ksrq plus "开行",
		// anything else gives plain "开行", which hides the label.
		switch (run) {
			case 0:
				state = new StringBuilder(String.valueOf(mRq)).append("停开").toString();
				break;
		}
		if (run == 2) {
			state = new StringBuilder(String.valueOf(mTrainInfo.ksrq)).append("开行").toString();
		}
		tvHc = (TextView) findViewById(R.id.zzcx_moreinfo_xh);
		tvState = (TextView) findViewById(R.id.zzcx_more_state);
		if ("开行".equals(state)) {
			tvState.setVisibility(View.GONE);
		} else {
			tvState.setText(state);
			tvState.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.zzcx_moreinfo_dj)).setText("等级："
				+ mTrainInfo.DJ);
		((TextView) findViewById(R.id.zzcx_moreinfo_fz)).setText("发站："
				+ formatLongStr(mTrainInfo.FZ, mTrainInfo.KD));
		((TextView) findViewById(R.id.zzcx_moreinfo_dz)).setText("到站："
				+ formatLongStr(mTrainInfo.DZ, mTrainInfo.DD1));
		((TextView) findViewById(R.id.zzcx_moreinfo_lc)).setText("里程："
				+ mTrainInfo.LC + "公里");
		((TextView) findViewById(R.id.zzcx_moreinfo_ls)).setText(Common
				.time2humanTime_short(mTrainInfo.LS));

		PJInfo PJ = mTrainInfo.PJ;
		siteName1 = (TextView) findViewById(R.id.zzcx_moreinfo_sitename_1);
		siteName2 = (TextView) findViewById(R.id.zzcx_moreinfo_sitename_2);
		sitePrice1 = (TextView) findViewById(R.id.zzcx_moreinfo_siteprice_1);
		sitePrice2 = (TextView) findViewById(R.id.zzcx_moreinfo_siteprice_2);

		// Trains with no hard or soft seat fare (both "—") show second- and first-class fares in
		// the same two slots instead.
		if (PJ.YZ.equals("—") && PJ.RZ.equals("—")) {
			siteName1.setText("二等：");
			sitePrice1.setText(PJ.ED);

			siteName2.setText("一等：");
			sitePrice2.setText(PJ.YD);
		} else {
			siteName1.setText("硬座：");
			sitePrice1.setText(PJ.YZ);

			siteName2.setText("软座：");
			sitePrice2.setText(PJ.RZ);
		}
		String ywStr = new StringBuilder(String.valueOf(PJ.YWs)).append("/").append(PJ.YWz).append("/").append(PJ.YWx).toString();
		ScrollForeverTextView view = (ScrollForeverTextView) findViewById(R.id.zzcx_moreinfo_z_yw);
		// A berth fare that is all placeholders is collapsed to a single "—".
		if ("—/—/—".equals(ywStr)) {
			ywStr = "—";
		}
		view.setText(ywStr);
		String rwStr = new StringBuilder(String.valueOf(PJ.RWs)).append("/").append(PJ.RWx).toString();
		TextView view1 = (TextView) findViewById(R.id.zzcx_moreinfo_z_rw);
		if ("—/—".equals(rwStr)) {
			rwStr = "—";
		}
		view1.setText(rwStr);

		// Waiting-room info is looked up from the origin block's positions plus the date and
		// hcStart/hcEnd; an empty result shows "—", and an exception leaves the label as it was.
		int ccwz = myinfo.fzCCTKBlock.getCcwz();
		int zmwz = myinfo.fzCCTKBlock.getZmwz();
		try {
			String hcInfo = getApp().getDataCenter().getHCInfo(ccwz, zmwz, mRq, myinfo.hcStart, myinfo.hcEnd);

			if (TextUtils.isEmpty(hcInfo)) {
				tvHc.setText("候车：—");
			} else {
				tvHc.setText("候车：" + hcInfo);
			}
		} catch (Exception e) {
		}
	}

	private String formatLongStr(String zm, String dateTime) {
		// Strips full-width spaces first. Names longer than three characters on screens 480 px
		// wide or less get the time glued on without parentheses to save width; every other case
		// gets "name(time)".
		String s = zm.replace("　", "");
		if (s.length() > 3) {
			if (Common.screenWidth > 480) {
				s = new StringBuilder(String.valueOf(s)).append("(").append(dateTime).append(")").toString();
			} else {
				s = new StringBuilder(String.valueOf(s)).append(dateTime).toString();
			}
		} else {
			s = new StringBuilder(String.valueOf(s)).append("(").append(dateTime).append(")").toString();
		}
		return s;
	}

	public void onBackClick(View view) {
		finish();
	}

	private String makeCopyinfo(TrainInfo tInfo) {
		// Text for the clipboard; any fare that is only a "—" placeholder is left out, and trim
		// drops the final newline.
		StringBuilder info = new StringBuilder();
		info.append("车次:" + tInfo.CC + "\n");
		info.append("发站:" + tInfo.FZ + "(" + tInfo.KD + ")" + "\n");
		info.append("到站:" + tInfo.DZ + "(" + tInfo.DD1 + ")" + "\n");
		info.append("历时:" + tInfo.LS + "\n");
		PJInfo PJ = tInfo.PJ;
		if (PJ != null) {
			String yz = PJ.YZ;
			String rz = PJ.RZ;
			String yd = PJ.YD;
			String ed = PJ.ED;
			String yw = new StringBuilder(String.valueOf(PJ.YWs)).append("/").append(PJ.YWz).append("/").append(PJ.YWx).toString();
			String rw = new StringBuilder(String.valueOf(PJ.RWs)).append("/").append(PJ.RWx).toString();
			if (!yz.equals("—")) {
				info.append("硬座:" + yz + "\n");
			}
			if (!rz.equals("—")) {
				info.append("软座:" + rz + "\n");
			}
			if (!ed.equals("—")) {
				info.append("二等:" + ed + "\n");
			}
			if (!yd.equals("—")) {
				info.append("一等:" + yd + "\n");
			}
			if (!yw.equals("—/—/—")) {
				info.append("硬卧:" + yw + "\n");
			}
			if (!rw.equals("—/—")) {
				info.append("软卧:" + rw + "\n");
			}
		}
		return info.toString().trim();
	}

	@Override
	public void onClick(View v) {
		String url;
		switch (v.getId()) {

			case R.id.lyt_share:
				// The map opens only once the stop list exists, and receives the highlighted start
				// and end indices.
				if (saImageItems != null) {
					int[] region = saImageItems.getRegion();
					Common.startActivity(getContext(), ActivityMap.class, Common.nBundle(new String[]{"train", "from", "to"}, new Object[]{trainCode, region[0], region[1]}));
				}
				break;
			case R.id.lyt_zwd:
				Common.startActivity(this, ActivityZWD.class, Common.nBundle("cc", Common.removeLastZM(trainCode)));
				break;
			case R.id.lyt_jipiao:
				if (mTrainInfo != null) {
					if (Common.isNetworkConnected(this)) {
						String fz = Common.formatCity(mTrainInfo.FZ);
						String dz = Common.formatCity(mTrainInfo.DZ);
						// Passes now plus 24 hours in milliseconds as the flight search time.
						Common.startActivity(this, ActivityJiPiao.class, new String[]{"startCity", "destCity", "mills"}, new String[]{fz, dz, Long.toString(System.currentTimeMillis() + 24 * 60 * 60 * 1000)});
					} else {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network)));
					}
				}
				break;

			case R.id.lyt_jiudian:
				if (mTrainInfo != null) {
					if (Common.isNetworkConnected(this)) {
						String city = Common.formatCity(mTrainInfo.DZ);
						Common.startActivity(this, ActivityJiuDian.class, new String[]{"city"}, new String[]{city});
					} else {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_no_network)));
					}
				}
				break;
			case R.id.btn_details:

				MobclickAgent.onEvent(this.getContext(), "ticket_fromTrainInfo");
				MobclickAgent.onEvent(this.getContext(), "ticket_fromTrainInfo", "1");

				View lyt = View.inflate(getContext(), R.layout.dlg_date, null);
				lstDate = (CycleWheelView) lyt.findViewById(R.id.lv_date);
				// Date wheel labels start at yesterday (now minus 86400000 ms) and run for the
				// number of days in the ysts integer resource.
				Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
				// The deprecated Date constructor takes years since 1900 and a 0-based month,
				// hence the offsets; the gap from yesterday becomes the wheel's starting
				// selection.
				int after = Common.getGapCount(yesterday, new Date(mYear - 1900, mMonth - 1, mDay));
				lstDate.setLabels(getDateList(yesterday, Common.getAppIntegerById(getContext(), R.integer.ysts)));
				lstDate.setCycleEnable(false);
				lstDate.setSelection(after);
				lstDate.setAlphaGradual(0.6f);
				lstDate.setDivider(0, 0);
				lstDate.setSolid(0, 0);
				lstDate.setLabelColor(0xffcccccc);
				lstDate.setLabelSelectColor(0xff333333);

				// Confirming posts MSG_GET_LEFT_TICKET to the handler, which reads the wheel's
				// selected date.
				Common.showDialog(this.getContext(), "选择乘车日期", lyt, "确定", Common.nMessage(MSG_GET_LEFT_TICKET), "取消", null, true, null, handler);
				break;
			case R.id.BJ_CCCX_Scr2_cz: {// 车站百科
				if (Common.isNetworkConnected(this)) {
					try {
						// The tapped view's text is the station name; encoding errors are
						// swallowed and nothing opens.
						String city = Common
								.formatCity(((TextView) v).getText().toString()
										.trim());
						url = "http://wapbaike.baidu.com/search?word="
								+ URLEncoder
								.encode(Common.formatCity(city), "utf-8")
								+ "&submit="
								+ URLEncoder.encode("进入词条", "utf-8")
								+ "&uid=&ssid=&st=1&bd_page_type=1&bk_fr=srch";
						Common.startActivity(this, ActivityIEBrowser.class,
								new String[]{"url", "title"},
								new String[]{url, city + " - 百度百科"});
					} catch (Exception ex) {
					}
				} else {
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage,
							"msg",
							Common.getAppStringById(this, R.string.caution_no_network)));
				}
				break;
			}

			case R.id.btn_copy:// 复制
				if (mTrainInfo != null) {
					String trainName = Common.removeLastZM(mTrainInfo.CC);
					String str = makeCopyinfo(mTrainInfo);

					boolean done = Common.snapToClipboard(this, str);
					Toast.makeText(this,
							done ? new StringBuilder(String
									.valueOf(trainName)).append(", 信息已复制到剪切板")
									.toString() : "复制信息失败", Toast.LENGTH_SHORT)
							.show();

				}
				break;
			case R.id.pnl_backto_texture:
				// Both schedule toggles go through the handler so they run in message order with
				// the animation callbacks.
				handler.sendEmptyMessageDelayed(MSG_HIDE_SCHEDULE, 0);
				break;
			case R.id.iv_more_schedule:
				handler.sendEmptyMessageDelayed(MSG_SHOW_SCHEDULE, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Applies notices whose date range includes rq to the stops. Items are keyed by Ext2, which
	 * must hold a Short, and matched against each notice's getZmhz. The list is changed in place
	 * and returned; with null notices it comes back untouched.
	 */
	public ArrayList<CCItem> updateStationInfos(
			ArrayList<NoticeBlock> notices, ArrayList<CCItem> mCCItems, int rq) {
		if (notices != null) {
			HashMap<Short, CCItem> hashMap = new HashMap<Short, CCItem>();
			int aSize = mCCItems.size();
			int i;
			for (i = 0; i < aSize; i++) {
				CCItem mItem = mCCItems.get(i);
				hashMap.put((Short) mItem.Ext2, mItem);
			}
			for (i = 0; i < notices.size(); i++) {
				NoticeBlock notice = notices.get(i);
				short zmwz = notice.getZmhz();
				CCItem item = hashMap.get(zmwz);
				if (item != null) {
					if (rq >= notice.getKsrq() && rq <= notice.getJsrq()) {
						int cmd = notice.getCommand();
						// A stop already flagged findQ ignores all later notices, and a findR stop
						// ignores code 50.
						if (item.findQ) {// 不考虑取消的经停站
							continue;
						}
						if (item.findR && cmd == 50) {// 不考虑重复发车的经停站
							continue;
						}
						// Code 52 rewrites times only once per stop (findP guards repeats); the
						// first stop gets the notice's departure for both times and the last stop
						// its arrival for both.
						if (cmd == 52 && !item.findP) {
							// 调整到站、开车时间
							if (item.number == 0) {
								item.DD = notice.getKd();
								item.KD = notice.getKd();
							} else if (item.number == aSize - 1) {
								item.DD = notice.getDd();
								item.KD = notice.getDd();
							} else {
								item.DD = notice.getDd();
								item.KD = notice.getKd();
							}
						}
						if (cmd == 52) {
							item.findP = true;
						} else if (cmd == 50) {
							item.findQ = true;
						} else if (cmd == 51) {
							item.findR = true;
						}
						// Writes back at item.number, so number must equal the item's index in the
						// list.
						mCCItems.set((int) item.number, item);
					}
				}
			}
		}
		return mCCItems;
	}

	private View.OnClickListener onPriceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(TrainInfoActivity.this)) {
				String rq;
				// The tag must be an Integer index; indexes past listRQ fall back to today in
				// yyyy-MM-dd.
				int index = (Integer) v.getTag();
				if (index < listRQ.length) {
					rq = listRQ[index];
				} else {
					rq = Common.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
				}
				String fz = Common.formatCity(mTrainInfo.FZ);
				String dz = Common.formatCity(mTrainInfo.DZ);
				Common.startActivity(TrainInfoActivity.this, ActivityJiPiao.class, new String[]{"startCity", "destCity", "rq"}, new String[]{fz, dz, rq});
			} else {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(TrainInfoActivity.this, R.string.caution_no_network)));
			}
		}
	};

	/**
	 * Builds a clickable fare label wired to onPriceClickListener, so callers must pass an Integer
	 * tag for that listener's cast.
	 */
	private View newTextView(CharSequence str, int textColor, int gravity, Object tag) {
		TextView tvPrice = new TextView(TrainInfoActivity.this);
		if (tag != null) {
			tvPrice.setTag(tag);
		}
		tvPrice.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvPrice.setPadding(0, 0, 10, 0);
		tvPrice.setTextColor(textColor);
		tvPrice.setGravity(gravity);
		tvPrice.setText(str);
		tvPrice.setClickable(true);
		tvPrice.setOnClickListener(onPriceClickListener);
		return tvPrice;
	}

	private void makeJPInfos1(String[] listRQ, String[] listPrice) {
		// Fewer than two dates hides the panel; otherwise listPrice must have at least two entries
		// as well.
		if (listRQ == null || listRQ.length < 2) {
			lytJP.setVisibility(View.GONE);
			return;
		}
		((TextView) this.findViewById(R.id.price_today)).setText("￥" + listPrice[0]);
		((TextView) this.findViewById(R.id.text_today)).setText(listRQ[0]);

		((TextView) this.findViewById(R.id.price_tomorrow)).setText("￥" + listPrice[1]);
		((TextView) this.findViewById(R.id.text_tomorrow)).setText(listRQ[1]);

		String fz = Common.formatCity(mTrainInfo.FZ);
		String dz = Common.formatCity(mTrainInfo.DZ);
		View blockView = this.findViewById(R.id.pnl_today);
		// The fz, dz and rq tags are read back by onHeaderClick when the panel is tapped.
		blockView.setTag(R.id.tag_fz, fz);
		blockView.setTag(R.id.tag_dz, dz);
		blockView.setTag(R.id.tag_rq, listRQ[0]);
		View lytTomorrow = this.findViewById(R.id.pnl_tomorrow);
		lytTomorrow.setTag(R.id.tag_fz, fz);
		lytTomorrow.setTag(R.id.tag_dz, dz);
		lytTomorrow.setTag(R.id.tag_rq, listRQ[1]);
		((TextView) findViewById(R.id.text_title)).setText(fz + " - " + dz);
		lytJP.setVisibility(View.VISIBLE);
	}

	public void onHeaderClick(View view) {
		// The view must carry all three tags set by makeJPInfos1; a view without them fails on
		// toString.
		String fz = view.getTag(R.id.tag_fz).toString();
		String dz = view.getTag(R.id.tag_dz).toString();
		String rq = view.getTag(R.id.tag_rq).toString();
		Common.startActivity(this, ActivityJiPiao.class, new String[]{"startCity", "destCity", "rq"}, new String[]{fz, dz, rq});
	}

	public void onOtherTicketAreaClick(View view) {
		// Any other part of the ticket area searches with the first panel's values.
		onHeaderClick(findViewById(R.id.pnl_today));
	}

	public boolean isCloseADByUser() {
		return closeADByUser;
	}

	public void setCloseADByUser(boolean closeADByUser) {
		this.closeADByUser = closeADByUser;
	}

	public Date getTicketDate() {
		return ticketDate;
	}

	public void setTicketDate(Date ticketDate) {
		this.ticketDate = ticketDate;
	}

	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity,
	 * and every case below runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_SHOW_SCHEDULE:// 显示运行轨迹
					showSchedule(TrainInfoActivity.this, true);
					break;
				case MSG_HIDE_SCHEDULE: {// 隐藏运行轨迹
					showSchedule(TrainInfoActivity.this, false);
				}
				break;
				case MSG_DRAWING_SCHEDULE: // 绘制日历表
					drawingSchedule(TrainInfoActivity.this);
					break;
				case MSG_DATE_CHANGED:// 日历切换显示
					int iMonth;
					// KCalendar reports a 1-based month, which indexes sMonth after subtracting
					// one.
					iMonth = Integer.parseInt(msg.getData().getString("month"));
					setScheduleText(((TextView) findViewById(R.id.tv_tk_title)), trainCode, mTrainInfo.FZ, sMonth[iMonth - 1]);
					break;
				case MSG_Open_Progress:
					pbBusy.setVisibility(View.VISIBLE);
					break;
				case MSG_Close_Progress:
					pbBusy.setVisibility(View.GONE);
					break;
				case MSG_QUERY_TRAIN_OK: {
					// The rows come from Common.CCCX_ccInfos, set just before this message was
					// posted; start and end are parsed back from strings.
					prepareAdapter(
							Common.CCCX_ccInfos,
							Integer.parseInt(msg.getData().getString("start")),
							Integer.parseInt(msg.getData().getString("end")));
					pbBusy.setVisibility(View.GONE);
					if (mJPPrice != null) {
						handler.sendEmptyMessageDelayed(MSG_ANIMATION_JIPIAO,
								500);
					}
					break;
				}
				case MSG_QUERY_NO_THIS_TRAIN: {// 目前站点查询不到本车次
					// Routed through the queue, so the progress view hides after any messages
					// already waiting.
					handler.sendEmptyMessage(MSG_Close_Progress);
					Toast.makeText(getContext(), "没有查询到此车次~",
							Toast.LENGTH_SHORT).show();
					break;
				}
				case MSG_DisplayMessage: {
					String toastStr = msg.getData().getString("msg");
					Toast toast = Toast.makeText(TrainInfoActivity.this,
							toastStr, Toast.LENGTH_SHORT);
					toast.show();
					break;
				}
				case MSG_GET_TRAIN:
					// Starts the background stop query from the train's origin to its destination
					// on the travel date.
					getTrainInfo(trainCode, mTrainInfo.FZ, mTrainInfo.DZ, mRq);// 获取经停站车次信息
					break;

				case MSG_GET_TRAIN_FROM_MEMEORY:
					loadFromMemory();
					break;
				case MSG_ANIMATION_JIPIAO: {
					tvJiPiao.setVisibility(View.VISIBLE);
					tvJiPiao.startAnimation(AnimationUtils.loadAnimation(TrainInfoActivity.this,
							R.anim.push_left_in));
					break;
				}
				case MSG_SHOW_AD: {
					showAd();
					break;
				}
				case MSG_GET_LEFT_TICKET:
					Date date = lstDate.getSelectLabel();
					// A date before today (negative gap) is refused; otherwise the left-ticket
					// screen opens with ticketType "0" and the date as yyyy-MM-dd.
					if (Common.getGapCount(new Date(), date) >= 0) {
						Common.startActivity(getContext(), ActivityLeftTickets.class,
								new String[]{"fz", "dz", "rq", "ticketType", "train"},
								new String[]{mTrainInfo.FZ, mTrainInfo.DZ,
										Common.getCurrentDateTime(date.getTime(), "yyyy-MM-dd"), "0", Common.removeLastZM(mTrainInfo.CC)});
					} else {
						Toast.makeText(getContext(), "日期选择错误", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};
}
