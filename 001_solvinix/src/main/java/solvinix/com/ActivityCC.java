/*
 * Shows the details of one train: its stop list with the speed of each leg, its summary and fares,
 * and a month calendar of running days that slides in over the detail panel. onCreate picks a mode
 * from the "model" extra and queues a handler message. That message either loads the stops on a
 * background thread or reuses rows already held in vars.CCCX_ccInfos. Results and calendar changes
 * all come back through the one handler, which updates the views on the main thread. The static
 * mTrainInfo must be set before the activity starts, since onCreate reads it at once.
 */
package solvinix.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jacp.menu.view.ScrollForeverTextView;
import com.sm.adapters.cccxAdapter;
import com.sm.open.KCalendar;
import com.sm.structs.CCItem;
import com.sm.structs.PJInfo;
import com.sm.structs.TrainInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ActivityCC extends Activity implements View.OnClickListener {
	/**
	 * These codes start at 0x101 so they stay apart from the plain codes 0 and 1, which onCreate
	 * queues to start a network load or a load from memory.
	 */
	final int MSG_SHOW_SCHEDULE = 0x101;
	final int MSG_HIDE_SCHEDULE = 0x0102;
	final int MSG_DRAWING_SCHEDULE = 0x0103;
	final int MSG_DATE_CHANGED = 0x0104;
	final int MSG_QUERY_TRAIN_OK = 0x0105;
	final int MSG_QUERY_NO_THIS_TRAIN = 0x0106;

	int model;
	TextView tvTitle;
	TextView tvTitleSub;
	String title;
	KCalendar kCalendar = null;
	TextView tvProgressBar = null;
	ProgressBar pbBusy = null;

	/**
	 * Static, so the caller sets it before starting the activity. onCreate reads its fields
	 * whatever the mode, so it must not be null at that point.
	 */
	static TrainInfo mTrainInfo;
	String trainCode;

	/**
	 * Month labels indexed by month minus one, so a 1-based month from 1 to 12 picks a label.
	 */
	String[] sMonth = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "十一月", "十二月" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cccx);

		title = getIntent().getStringExtra("title");
		trainCode = getIntent().getStringExtra("traincode");

		// The "model" extra is a string holding a number; parseInt throws if it is missing or not
		// numeric.
		model = Integer.parseInt(getIntent().getStringExtra("model"));
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitleSub = (TextView) findViewById(R.id.title1);
		pbBusy = (ProgressBar) findViewById(R.id.tv_loading);

		switch (model) {
		case 0:
			tvTitle.setText("车次详情 |");
			tvTitleSub.setText(" "
					+ vars.removeLastZM(trainCode).toString() + " "
					+ mTrainInfo.SFZ + " - " + mTrainInfo.ZDZ);
			setMoreInfo();
			// The short delay lets the layout appear first. Message 0 then runs getTrainInfo with
			// the train's start and end stations from mTrainInfo.
			handler.sendEmptyMessageDelayed(0, 200);
			break;
		case 1:
			handler.sendEmptyMessageDelayed(1, 200);
			break;
		case 3:
			handler.sendEmptyMessageDelayed(2, 200);

			break;
		case 4:
			findViewById(R.id.pnl_ex).setVisibility(View.GONE);
			findViewById(R.id.iv_copy).setVisibility(View.GONE);
			tvTitle.setText("车次详情 |");
			tvTitleSub.setText(" "
					+ vars.removeLastZM(trainCode).toString() + " "
					+ mTrainInfo.SFZ + " - " + mTrainInfo.ZDZ);
			handler.sendEmptyMessageDelayed(0, 200);
			break;
		}

		// When kxzq is 1 the arrow that opens the calendar is hidden, so the schedule view cannot
		// be opened.
		findViewById(R.id.iv_more_schedule).setVisibility(
				mTrainInfo.kxzq == 1 ? View.GONE : View.VISIBLE);
	}

	private void setScheduleText(TextView tv, String trainNo, String mouth) {
		tv.setText(trainNo + "\n" + mouth + "\n" + "运行图");
	}

	/**
	 * Builds the calendar only after the slide-in animation ends, because showSchedule posts
	 * MSG_DRAWING_SCHEDULE from onAnimationEnd.
	 */
	private void drawingSchedule(final Activity mActivity) {
		final RelativeLayout calendarLayout = (RelativeLayout) mActivity
				.findViewById(R.id.pnl_calendar);

		// This listener fires once the newly added calendar has been laid out. It swaps the
		// placeholder text for the "back" label and turns on its click handler.
		calendarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (tvProgressBar != null) {
							tvProgressBar.setVisibility(View.GONE);
						}
						TextView mBacktoTexture = (TextView) mActivity
								.findViewById(R.id.tv_backto_texture);
						mBacktoTexture.startAnimation(AnimationUtils
								.loadAnimation(mActivity, R.anim.push_right_in));
						mBacktoTexture.setVisibility(View.VISIBLE);

						LinearLayout pnlCalendarHead = (LinearLayout) mActivity
								.findViewById(R.id.pnl_backto_texture);
						pnlCalendarHead.setOnClickListener(ActivityCC.this);

						// Removing itself makes the listener run just once; otherwise it would
						// restart the animation on every later layout pass.
						calendarLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		kCalendar = new KCalendar(mActivity, mTrainInfo);
		kCalendar
				.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

					@Override
					public void onCalendarDateChanged(int year, int month) {
						// Month and year travel as strings in the message Bundle. The
						// MSG_DATE_CHANGED branch parses the month and treats it as 1-based.
						handler.sendMessage(vars.nMessage(MSG_DATE_CHANGED,
								new String[] { "year", "month" },
								new String[] { Integer.toString(year),
										Integer.toString(month) }));
					}

				});
		calendarLayout.addView(kCalendar);
	}

	/**
	 * Wrapped in runOnUiThread because it touches views; the handler already calls it on the main
	 * thread, so the wrapper costs nothing there.
	 */
	private void showSchedule(final Activity mActivity, final boolean show) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout scheduleLayout = (LinearLayout) mActivity
						.findViewById(R.id.pnl_schedule);
				LinearLayout textureLayout = (LinearLayout) mActivity
						.findViewById(R.id.pnl_xq);
				RelativeLayout scheduleContaner = (RelativeLayout) mActivity
						.findViewById(R.id.pnl_calendar);
				View vArrow = (View) mActivity
						.findViewById(R.id.iv_more_schedule);
				if (show) {
					textureLayout.startAnimation(AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_left_right_out));
					textureLayout.setVisibility(View.INVISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_left_right_in);
					scheduleLayout.startAnimation(mAnimation);
					mAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							handler.sendEmptyMessageDelayed(
									MSG_DRAWING_SCHEDULE, 0);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
						}
					});
					scheduleLayout.setVisibility(View.VISIBLE);

					/**
					 * 动画执行需要一点时间，在动画完成之前，先把较为耗费时间的内容绘制放到handler中
					 */
					tvProgressBar = new TextView(mActivity);
					RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lParam.addRule(RelativeLayout.CENTER_IN_PARENT);
					tvProgressBar.setLayoutParams(lParam);
					tvProgressBar.setText("正在绘制运行图,请稍后...");
					scheduleContaner.addView(tvProgressBar);
					// The "M" pattern gives the current month without padding, 1 to 12, so
					// subtracting one indexes sMonth.
					int iMoth = Integer
							.parseInt(vars.getCurrentDateTime(
									System.currentTimeMillis(), "M"));
					setScheduleText(
							(TextView) mActivity.findViewById(R.id.tv_tk_title),
							trainCode, sMonth[iMoth - 1]);
					vArrow.setVisibility(View.GONE);
				} else {
					Animation mAnimation = AnimationUtils.loadAnimation(
							mActivity, R.anim.translate_right_left_out);
					mAnimation
							.setAnimationListener(new Animation.AnimationListener() {
								// Clearing the container and dropping kCalendar only after the
								// slide-out ends keeps the calendar visible while it animates
								// away. The next show builds a fresh calendar.
								public void onAnimationEnd(Animation animation) {
									mActivity.findViewById(
											R.id.tv_backto_texture)
											.setVisibility(View.GONE);
									mActivity.findViewById(
											R.id.iv_more_schedule)
											.setVisibility(View.VISIBLE);
									((RelativeLayout) mActivity
											.findViewById(R.id.pnl_calendar))
											.removeAllViews();
									kCalendar = null;
								}

								public void onAnimationRepeat(
										Animation animation) {
								}

								public void onAnimationStart(Animation animation) {
								}
							});
					scheduleLayout.startAnimation(mAnimation);
					scheduleLayout.setVisibility(View.GONE);
					textureLayout.startAnimation(AnimationUtils
							.loadAnimation(mActivity,
									R.anim.translate_right_left_in));
					textureLayout.setVisibility(View.VISIBLE);
					((LinearLayout) mActivity
							.findViewById(R.id.pnl_backto_texture))
							.setOnClickListener(null);
				}
			}
		});
	}

	/**
	 * 开启线程获取该车次详情
	 */
	private void getTrainInfo(final String TrainNo, final String regionStart,
			final String regionEnd) {
		// The outer thread keeps the wait off the main thread. It spins until cccx.RunOut stops
		// being -1, then reads the static lists in solvinix_2 that the query fills.
		new Thread() {
			@Override
			public void run() {
				Thread CCCX = new Thread(new cccx(TrainNo, 0, 0,
						ActivityCC.this));
				CCCX.start();
				while (cccx.RunOut == -1) {

				}
				int lstCount = solvinix_2.myCClist.size();
				int InfoIdx = 0;
				// If no entry's CC matches TrainNo, InfoIdx stays 0 and the first train's stops
				// are used.
				if (lstCount > 0) {
					for (int i = 0; i < solvinix_2.myCClist.size(); i++) {
						TrainInfo sInfo = solvinix_2.myCClist.get(i);
						if (sInfo.CC.equals(TrainNo)) {
							InfoIdx = i;
							break;
						}
					}

					ArrayList<CCItem> vTmp = solvinix_2.myCCdetails
							.get(InfoIdx);
					String s = solvinix_2.myCClist.get(InfoIdx).CC;
					// The converted rows are stored in vars.CCCX_ccInfos, which loadFromMemory
					// later reads. The handler also reads them when MSG_QUERY_TRAIN_OK arrives.
					vars.CCCX_ccInfos = conver2CCinfo(vTmp);
					int[] region = getRegion(vTmp, regionStart, regionEnd);
					handler.sendMessage(vars.nMessage(MSG_QUERY_TRAIN_OK,
							new String[] { "start", "end" }, new String[] {
									Integer.toString(region[0]),
									Integer.toString(region[1]) }));
				} else {
					handler.sendEmptyMessage(MSG_QUERY_NO_THIS_TRAIN);
				}
			}
		}.start();
	}

	/**
	 * Returns the list positions of the start and end stations, or -1 for either one that is not
	 * found. If a name occurs twice, the later position wins. Example: stops A, B, C with start
	 * "B" and end "D" give {1, -1}.
	 */
	private int[] getRegion(ArrayList<CCItem> arrayList, String start,
			String end) {
		int mStart = -1;
		int mEnd = -1;
		for (int i = 0; i < arrayList.size(); i++) {
			String zm = arrayList.get(i).ZM;
			if (zm.equals(start)) {
				mStart = i;
			}
			if (zm.equals(end)) {
				mEnd = i;
			}
		}
		int[] region = { mStart, mEnd };
		return region;
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * query thread are handled on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getTrainInfo(trainCode, mTrainInfo.FZ, mTrainInfo.DZ);
				break;
			case 1:
				loadFromMemory();
				break;
			case MSG_SHOW_SCHEDULE:
				showSchedule(ActivityCC.this, true);

				break;
			case MSG_HIDE_SCHEDULE:
				showSchedule(ActivityCC.this, false);
				break;

			case MSG_DRAWING_SCHEDULE:
				drawingSchedule(ActivityCC.this);
				break;

			case MSG_DATE_CHANGED: {
				// The calendar sends the month as text; it is expected in 1 to 12, because iMonth
				// - 1 indexes sMonth.
				int iMonth = Integer.parseInt(msg.getData().getString("month"));
				setScheduleText(
						(TextView) findViewById(R.id.tv_tk_title),
						trainCode, sMonth[iMonth - 1]);
			}

				break;

			case MSG_QUERY_TRAIN_OK: {
				prepareAdapter(vars.CCCX_ccInfos,
						Integer.parseInt(msg.getData().getString("start")),
						Integer.parseInt(msg.getData().getString("end")));
				pbBusy.setVisibility(View.GONE);
			}
				break;

			case MSG_QUERY_NO_THIS_TRAIN:
				// Turns the spinner into a fixed 72 by 72 image centered in its parent, marking
				// that no train was found.
				RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
						72, 72);
				lParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				pbBusy.setLayoutParams(lParam);
				pbBusy.setBackgroundResource(R.drawable.not_found);
				pbBusy.setIndeterminate(false);
				pbBusy.setIndeterminateDrawable(null);

				break;
			}
		}
	};

	/**
	 * Each row holds: stop number, station, arrival, departure, mileage, day label, and speed for
	 * the leg from the previous stop. The first row's speed is "-". Pre starts as an empty array
	 * but is read only from the second row on, after it has been replaced by the previous row.
	 */
	public static Vector<String[]> conver2CCinfo(ArrayList<CCItem> xCCinfo)// 经停站列表转为字符串数组表
	{
		Vector<String[]> sTmp = new Vector<String[]>();
		String sd = "";

		String[] Pre = new String[7];

		int s = xCCinfo.size();
		for (int i = 0; i < s; i++) {
			CCItem mCCItem = xCCinfo.get(i);

			String[] sSTRS = new String[7];
			sSTRS[0] = Integer.toString(mCCItem.XH);
			sSTRS[1] = mCCItem.ZM;
			sSTRS[2] = zzcx.toTime(Short.parseShort(mCCItem.DD));
			sSTRS[3] = zzcx.toTime(Short.parseShort(mCCItem.KD));
			sSTRS[4] = Integer.toString(mCCItem.LC);
			sSTRS[5] = converTS(mCCItem.TS);

			sd = "-";
			if (i > 0) {
				int lc = zdxs.myVars.toint(sSTRS[4])
						- zdxs.myVars.toint(Pre[4]);
				// The day label belongs to the departure. If the departure time is earlier than
				// the arrival time, the train crossed midnight while standing, so the arrival was
				// one day earlier. Example: arrive 23:58, depart 00:05 as "次日" gives a day gap of
				// 0 for the arrival.
				int dpass = Descri2intday(sSTRS[5]) - Descri2intday(Pre[5]);
				if (dpass > 0
						&& Integer.parseInt(sSTRS[3].replace(":", "")) < Integer
								.parseInt(sSTRS[2].replace(":", ""))) {
					dpass--;
				}
				// Minutes from the previous departure to this arrival. Distance divided by minutes
				// times 60 gives distance per hour. Example: 150 km between 08:00 and 10:30 on the
				// same day is 150 minutes, so the speed is 60.
				double xs = pHowmanyMM(Pre[3], sSTRS[2], dpass);
				double abc = ((double) lc / xs) * 60;
				sd = zdxs.myVars.Round(String.valueOf(abc));
			}

			sSTRS[6] = sd;
			sTmp.add(sSTRS);

			Pre = sSTRS;
		}

		return sTmp;
	}

	/**
	 * Encodes the day offset of a stop: 0 becomes "当天", 1 becomes "次日", and n above 1 becomes n +
	 * 1 followed by "日". Example: 2 becomes "3日". A negative value gives an empty string.
	 */
	private static String converTS(int xsts) {
		String ms = "";
		if (xsts == 0) {
			ms = "当天";
		}
		if (xsts == 1) {
			ms = "次日";
		}
		if (xsts > 1) {
			ms = Integer.toString(xsts + 1) + "日";
		}
		return ms;
	}

	/**
	 * Inverts converTS. For a numbered label it reads only the first character as a digit and
	 * subtracts one, so "3日" gives 2. The round trip holds for labels whose number is a single
	 * digit.
	 */
	private static int Descri2intday(String ms) {
		int rt;
		if (ms.equals("当天")) {
			rt = 0;
		} else if (ms.equals("次日")) {
			rt = 1;
		} else {
			String dayText = String.valueOf(ms.charAt(0));
			rt = Integer.parseInt(dayText) - 1;
		}
		return rt;
	}

	@SuppressWarnings("deprecation")
	private static double pHowmanyMM(String kd, String dd, int xgts) {
		int hh1 = Integer.parseInt(kd.substring(0, 2));
		int mm1 = Integer.parseInt(kd.substring(3, 5));

		int hh2 = Integer.parseInt(dd.substring(0, 2));
		int mm2 = Integer.parseInt(dd.substring(3, 5));

		Date dd1 = new Date(2010, 6, 1, hh1, mm1);
		Date dd2 = new Date(2010, 6, xgts + 1, hh2, mm2);

		double xss = (dd2.getTime() - dd1.getTime()) / (1000 * 60);

		return xss;
	}

	public void loadFromMemory() {
		// Passing -1 for both ends tells the adapter that no start or end stop is known.
		prepareAdapter(vars.CCCX_ccInfos, -1, -1);
	}

	public void prepareAdapter(Vector<String[]> RealInfo, int regionStart,
			int regionEnd) {
		// Column j of each row is stored under key j of fd_CCCX_SCR2_keyflds, so each row needs at
		// least as many columns as there are keys.
		ArrayList<HashMap<String, Object>> lstItems = HashMap_zzcx(
				zdxs.fd_CCCX_SCR2_keyflds, RealInfo);

		ListView list = (ListView) findViewById(R.id.CCCX_SCR2_list);
		cccxAdapter saImageItems = new cccxAdapter(this, lstItems,
				R.layout.item_cccx, zdxs.fd_CCCX_SCR2_keyflds,
				zdxs.fd_CCCX_SCR2_ViewIds);
		saImageItems.setRegion(regionStart, regionEnd);

		list.setAdapter(saImageItems);

	}

	/**
	 * Every map also gets an empty "PIC" entry besides the key fields. An empty vector gives an
	 * empty list.
	 */
	public static ArrayList<HashMap<String, Object>> HashMap_zzcx(
			String[] Keyflds, Vector<String[]> TrainInfo_full) {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = null;

		int fldsCount = Keyflds.length;
		for (int i = 0; i < TrainInfo_full.size(); i++) {
			map = new HashMap<String, Object>();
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

	public void onCloseClick(View view) {
		finish();
	}

	public void onOprationClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			onCloseClick(view);
			break;
		}
	}

	/**
	 * Joins the station names with commas and drops the last comma. It expects at least one row;
	 * with none, deleteCharAt(-1) throws.
	 */
	private String getCZnames(Vector<String[]> data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			String zm = data.get(i)[1];
			sb.append(zm + ",");
		}

		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Any exception from filling the summary is swallowed. A missing field or a non-numeric Ex1
	 * can therefore leave the summary partly filled without any notice.
	 */
	private void setMoreInfo() {
		if (mTrainInfo != null) {
			try {
				Set2Moreinfo(mTrainInfo);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every listed key must be present, because toString is called on each value directly.
	 */
	private String[] conver2MorinfoFormat(HashMap<String, Object> sInfo) {
		String[] STMP = {
				sInfo.get("cc").toString(),
				sInfo.get("sfz").toString() + " — "
						+ sInfo.get("zdz").toString(),
				sInfo.get("dj").toString(),
				sInfo.get("fz").toString(),
				sInfo.get("kd").toString(),
				sInfo.get("dz").toString(),
				sInfo.get("dd1").toString(),
				sInfo.get("lc").toString() + " Km",
				sInfo.get("ls").toString(),
				sInfo.get("yz").toString(),
				sInfo.get("rz").toString(),
				sInfo.get("d2").toString(),
				sInfo.get("d1").toString(),
				sInfo.get("yws").toString() + ","
						+ sInfo.get("ywz").toString() + ","
						+ sInfo.get("ywx").toString(),
				sInfo.get("rws").toString() + "," + sInfo.get("rwx").toString() };

		return STMP;
	}

	private void Set2Moreinfo(TrainInfo myinfo) {
		String status = null;
		// Reads the static mTrainInfo, not the parameter. Ex1 0 means not running today; 2 means
		// running from ksrq; any other number means running today.
		switch (Integer.parseInt(mTrainInfo.Ex1.toString())) {
		case 0:
			status = "今日停开";
			break;
		case 2:
			status = mTrainInfo.ksrq + "开行";
			break;
		default:
			status = "今日开行";
			break;
		}

		((TextView) findViewById(R.id.zzcx_moreinfo_xh)).setText("状态：" + status);

		((TextView) findViewById(R.id.zzcx_moreinfo_dj)).setText("等级："
				+ mTrainInfo.DJ);
		((TextView) findViewById(R.id.zzcx_moreinfo_fz)).setText("发站："
				+ formatLongStr(mTrainInfo.FZ, mTrainInfo.KD));
		((TextView) findViewById(R.id.zzcx_moreinfo_dz)).setText("到站："
				+ formatLongStr(mTrainInfo.DZ, mTrainInfo.DD1));
		((TextView) findViewById(R.id.zzcx_moreinfo_lc)).setText("里程："
				+ mTrainInfo.LC + "公里");
		((TextView) findViewById(R.id.zzcx_moreinfo_ls)).setText("历时："
				+ mTrainInfo.LS);

		PJInfo PJ = mTrainInfo.PJ;

		((TextView) findViewById(R.id.zzcx_moreinfo_z_yz)).setText(PJ.YZ);
		((TextView) findViewById(R.id.zzcx_moreinfo_z_rz)).setText(PJ.RZ);
		((TextView) findViewById(R.id.zzcx_moreinfo_z_yd)).setText(PJ.YD);
		((TextView) findViewById(R.id.zzcx_moreinfo_z_ed)).setText(PJ.ED);
		((ScrollForeverTextView) findViewById(R.id.zzcx_moreinfo_z_yw))
				.setText(PJ.YWs + "/" + PJ.YWz + "/" + PJ.YWx);
		((TextView) findViewById(R.id.zzcx_moreinfo_z_rw)).setText(PJ.RWs + "/"
				+ PJ.RWx);
	}

	/**
	 * Long station names (over three characters) on screens 480 pixels wide or less lose the
	 * parentheses to save space. Example: a four-character name with "08:00" becomes name +
	 * "08:00".
	 */
	private String formatLongStr(String zm, String dateTime) {
		String name = null;
		if (zm.length() > 3) {
			if (vars.screenWidth > 480)
			{
				name = new StringBuilder().append(zm).append("(")
						.append(dateTime).append(")").toString();
			} else {
				name = new StringBuilder().append(zm).append(dateTime)
						.toString();
			}
		} else {
			name = new StringBuilder().append(zm).append("(").append(dateTime)
					.append(")").toString();
		}

		return name;
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Fares equal to "-" are left out. The final trim drops the trailing newline of the last line.
	 */
	private String makeCopyinfo(TrainInfo tInfo) {
		StringBuilder info = new StringBuilder();
		info.append("车次:" + tInfo.CC + "\n");
		info.append("发站:" + tInfo.FZ + "(" + tInfo.KD + ")\n");
		info.append("到站:" + tInfo.DZ + "(" + tInfo.DD1 + ")\n");
		info.append("历时:" + tInfo.LS + "\n");

		PJInfo PJ = tInfo.PJ;

		String yz = PJ.YZ;
		String rz = PJ.RZ;
		String yd = PJ.YD;
		String ed = PJ.ED;
		String yw = PJ.YWs + "/" + PJ.YWz + "/" + PJ.YWx;
		String rw = PJ.RWs + "/" + PJ.RWx;

		if (!yz.equals("-")) {
			info.append("硬座:" + yz + "\n");
		}

		if (!rz.equals("-")) {
			info.append("软座:" + rz + "\n");
		}

		if (!ed.equals("-")) {
			info.append("二等:" + ed + "\n");
		}

		if (!yd.equals("-")) {
			info.append("一等:" + yd + "\n");
		}

		if (!yw.equals("-/-/-")) {
			info.append("硬卧:" + yw + "\n");
		}

		if (!rw.equals("-/-/")) {
			info.append("软卧:" + rw + "\n");
		}
		return info.toString().trim();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.BJ_CCCX_Scr2_cz:
			Class<Baike> c = Baike.class;
			// The clicked view's text is the station name. After formatCity it is passed as the
			// "city" extra to the Baike activity.
			String city = vars.formatCity(((TextView) v).getText().toString()
					.trim());
			vars.startActivity(this, c, new String[] { "city" },
					new String[] { city });
			break;

		case R.id.iv_copy:
			if (mTrainInfo != null) {
				String trainName = mTrainInfo.CC;
				String str = makeCopyinfo(mTrainInfo);
				boolean done = vars.snapToClipboard(this, str);
				Toast.makeText(
						this,
						done ? trainName + ", 信息已复制到剪切板" : "复制信息失败",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.pnl_backto_texture:
			// The click handler on pnl_backto_texture exists only while the calendar is shown.
			// drawingSchedule sets it and hiding the calendar clears it.
			handler.sendEmptyMessageDelayed(MSG_HIDE_SCHEDULE, 0);
			break;

		case R.id.iv_more_schedule:
			handler.sendEmptyMessageDelayed(MSG_SHOW_SCHEDULE, 0);
			break;
		}
	}
}
