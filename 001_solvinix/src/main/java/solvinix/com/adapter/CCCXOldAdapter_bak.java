/*
 * Binds a train's stop list to list rows, one CCAdapterInfo per row: sequence number, station
 * name, arrival and departure times, distance, day and speed, with text sized from the local
 * settings. getView reuses cached row views and blanks the arrival of the first row and the
 * departure of the last. It recolours rows inside the range set by setRegion. It also compares a
 * clock time with the stop times to mark a row as in station or to show the minutes until arrival.
 * The time helpers turn 'HH:mm' strings into minutes of the day and add 24 hours when a window
 * crosses midnight.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.view.RotateableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import solvinix.com.R;
import solvinix.com.pojo.CCAdapterInfo;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;

public class CCCXOldAdapter_bak extends BaseAdapter {

	/**
	 * 数据集
	 */
	ArrayList<CCAdapterInfo> arrayList;

	// 不是始发站 非终到站的颜色
	int normalClr;

	// 非始发站 非终到站高亮的颜色
	int normalBlueClr;
	// 不是始发站 非终到站的颜色
	ColorStateList clr1;
	// 不是始发站 非终到站选中的颜色
	ColorStateList clr2;
	// 背景颜色
	int color_bkg = Color.WHITE;
	// 是否显示车次
	boolean displayCC;
	// 运行模式，0为经典版车次查询，1为精简版车次查询
	int mode;
	// 0表示不在，1表示进站，2表示即将抵达
	int justInTime = 0;
	// 到点
	String start;
	// 当前的时分
	String currentTime;
	/**
	 * Shared across getView calls: it first holds the row's item, then in the arrival check holds
	 * the previous row's item, so it only has meaning within one call.
	 */
	CCAdapterInfo itemData = null;
	RotateableView image = null;
	Context mContext = null;
	LayoutInflater mInflater = null;
	LocalSettings localSettings;
	// 字体大小
	int fontSize = 0;
	/**
	 * The list size is read once in the constructor, and getView uses it to find the last row, so
	 * rows added or removed later do not move that decision.
	 */
	int aSize = 0;
	/**
	 * Inclusive bounds of the highlighted rows; both are 0 until setRegion is called.
	 */
	int regionBegin;
	int regionEnd;

	public CCCXOldAdapter_bak(Context context, ArrayList<CCAdapterInfo> data,
                              boolean DisplayCC, int Mode, LocalSettings localSettings) {
		super();

		arrayList = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The clock is read once here; inThisTime in getView compares against this value, while
		// the approaching-minutes count reads the clock again.
		currentTime = getCurrentDateTime("HH:mm", System.currentTimeMillis());
		normalClr = 0xFF333333;// 正常字体颜色
		normalBlueClr = 0xFF0000FF;// 高亮字体颜色
		setDisplayCC(DisplayCC);
		setMode(Mode);
		// set font size
		fontSize = localSettings.getFontSize();
		this.localSettings = localSettings;
		// Station names use colour state lists loaded from selector XML; a parse failure is
		// ignored and leaves clr1 or clr2 null.
		XmlResourceParser xrp = mContext.getResources().getXml(R.drawable.selector_text_black_yellow);
		XmlResourceParser xrp1 = mContext.getResources().getXml(R.drawable.selector_text_blue_yellow);

		try {
			clr1 = ColorStateList.createFromXml(mContext.getResources(), xrp);
			clr2 = ColorStateList.createFromXml(mContext.getResources(), xrp1);
		} catch (Exception e) {

		}
		// data must be non-null here, since size() is called on it.
		aSize = data.size();
	}

	/**
	 * getView highlights only when y is greater than x, so a one-row range such as (4, 4) draws
	 * nothing in blue.
	 */
	public void setRegion(int x, int y) {
		regionBegin = x;
		regionEnd = y;
	}

	/**
	 * Returns a new two-element array, so changing it does not move the region.
	 */
	public int[] getRegion() {
		return new int[]{regionBegin, regionEnd};
	}

	@Override
	public View getView(final int position, View convertView,
                        ViewGroup paramViewGroup) {

		// 创建显示对象
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the layout is picked from
		// displayCC at that moment, and the lookups and text sizes are kept in the ViewHolder
		// stored as the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(isDisplayCC() ? R.layout.item_cccx : R.layout.item_cccx_big_padding, null);

			holder = new ViewHolder();

			holder.lytParent = convertView.findViewById(R.id.BJ_CCCX_Scr2_content);
			holder.tvXH = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_zx);
			holder.tvZM = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_cz);
			holder.tvDD = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_ds);
 
			holder.tvKD = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_fs);
			holder.tvLC = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_lc);
			holder.tvDay = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_ls);
			holder.tvSpeed = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_ss);
			holder.tvRolate = convertView.findViewById(R.id.flag_inTheTime);
			holder.tvJustHere = (TextView) convertView.findViewById(R.id.flag_timesRemain);
			holder.tvCC = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_cc);
			holder.tvHc = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_hc);
			holder.pnlMode0 = convertView.findViewById(R.id.pnl_mode_0);
			holder.pnlMode1 = convertView.findViewById(R.id.pnl_mode_1);
			holder.pnlCC = convertView.findViewById(R.id.pnl_czcc);

			// set font size
			holder.tvXH.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvZM.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvDD.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvKD.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvLC.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvJustHere.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.tvHc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Even and odd rows alternate between two background selectors.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.selector_listview_ghs_1);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_listview_ghs_2);
		}


		holder.pnlMode0.setVisibility(getMode() == 0 ? View.VISIBLE : View.GONE);
		holder.pnlMode1.setVisibility(getMode() == 1 ? View.VISIBLE : View.GONE);

		// The status label is 4 ems wide in mode 0 and 7 ems otherwise.
		holder.tvJustHere.setEms(getMode() == 0 ? 4 : 7);

		itemData = arrayList.get(position);
		// Reset because justInTime is a field; otherwise the previous row's status would carry
		// over.
		justInTime = 0;




		holder.tvXH.setText(String.format("%d", position + 1));
		holder.tvXH.setTag(position);

		holder.tvZM.getPaint().setFlags(Paint.HINTING_ON | Paint.UNDERLINE_TEXT_FLAG);

		// Ideographic (full-width) spaces are removed from the station name.
		holder.tvZM.setText(itemData.getZm().replace("　", ""));

		holder.tvCC.setText(String.format("(%s)", itemData.getCc()));
		holder.tvLC.setText(itemData.getLc());
		holder.tvDay.setText((itemData.getDay()));
		holder.tvSpeed.setText(itemData.getSpeed());
		holder.tvCC.setVisibility(isDisplayCC() ? View.VISIBLE : View.GONE);
		holder.tvHc.setText(itemData.getHcInfo());

		String tmpDs = itemData.getDd();
		String tmpFs = itemData.getKd();
		// Spoken descriptions mirror the blanking below: the first row reads its departure time
		// for both fields with a 0-minute stop, the last row its arrival time likewise, and middle
		// rows add the stop length from getStopMinutes, which is empty when it cannot be worked
		// out.
		if (localSettings.isAccessibilityServiceOn()) {
			holder.pnlCC.setClickable(false);
			holder.tvDD.setContentDescription("");
			holder.tvKD.setContentDescription("");

			if (position == 0) {
				holder.tvDD.setContentDescription(String.format("%s到", tmpFs));
				holder.tvKD.setContentDescription(String.format("%s开 停车0分", tmpFs));
			} else if (position == aSize - 1) {

				holder.tvDD.setContentDescription(String.format("%s到", tmpDs));
				holder.tvKD.setContentDescription(String.format("%s开 停车0分", tmpDs));

			} else {
				holder.tvDD.setContentDescription(String.format("%s到", tmpDs));
				holder.tvKD.setContentDescription(String.format("%s开 停车%s分", tmpFs, this.getStopMinutes(tmpDs, tmpFs)));
			}
			holder.tvLC.setContentDescription(String.format("里程%s", itemData.getLc()));
			holder.tvDay.setContentDescription(String.format("天数%s", itemData.getDay()));
			holder.tvSpeed.setContentDescription(String.format("速度%s", itemData.getSpeed()));
		}

		// 始发站到点为空，终到站发点为空
		if (position == 0) {
			// Origin row has no arrival and terminus no departure; in a one-row list position 0
			// takes this first branch.
			holder.tvDD.setText("");
			holder.tvKD.setText(tmpFs);
		} else if (position == aSize - 1) {
			holder.tvDD.setText(tmpDs);
			holder.tvKD.setText("");

		} else {
			holder.tvDD.setText(tmpDs);
			holder.tvKD.setText(tmpFs);
		}

		// 默认为黑色
		holder.tvXH.setTextColor(normalClr);
		// Colours are reset on every bind because recycled rows may still carry highlight colours.
		holder.tvZM.setTextColor(clr1);

		// 给车次加颜色
		holder.tvCC.setTextColor(normalClr);

		holder.tvDD.setTextColor(normalClr);
		holder.tvKD.setTextColor(normalClr);
		holder.tvLC.setTextColor(normalClr);
		holder.tvDay.setTextColor(normalClr);

		holder.tvSpeed.setTextColor(normalClr);
		// 为当前选中站加颜色

		if (position >= regionBegin && position <= (regionEnd)) {
			// Example: region (3, 7) colours rows 3 to 7 blue, with clr2 for the name.
			if (regionEnd > regionBegin) {
				holder.tvXH.setTextColor(normalBlueClr);
				holder.tvZM.setTextColor(clr2);
				holder.tvCC.setTextColor(normalBlueClr);
				holder.tvDD.setTextColor(normalBlueClr);
				holder.tvKD.setTextColor(normalBlueClr);
				holder.tvLC.setTextColor(normalBlueClr);
				holder.tvDay.setTextColor(normalBlueClr);
				holder.tvSpeed.setTextColor(normalBlueClr);
			}

		}

		// 判断是否在本站停留的时间段内，以及显示在停车时间或者抵达状态标志
		if (position > 0) {
			// The origin row is skipped. A non-last row is in station (1) when the snapshot time
			// lies inside its arrival–departure window; otherwise, including on the last row, it
			// is approaching (2) when the time lies between the previous row's departure and this
			// arrival.
			start = itemData.getDd();

			if (position < aSize - 1 && inThisTime(start, itemData.getKd(), currentTime)) {// 在本站停留时间内
				justInTime = 1;
			} else {
				itemData = arrayList.get(position - 1);

				// 上一站发车后、本站到达前
				if (inThisTime(itemData.getKd(), start, currentTime)) {
					justInTime = 2;
				}
			}
		}

		if (justInTime > 0) {
			// Sequence, day and speed text are cleared while the status icon and label are shown.
			holder.tvXH.setText("");
			holder.tvDay.setText("");
			holder.tvSpeed.setText("");
			if (justInTime == 1)
				holder.tvJustHere.setText("进站");
			else {
				// Uses the arrival text already set on tvDD and a fresh clock reading, e.g.
				// arrival 10:30 at 10:18 shows 12′抵达.
				int minutes = timesRemain(holder.tvDD.getText().toString(),
						getCurrentDateTime("HH:mm", System.currentTimeMillis()));
				holder.tvJustHere.setText(minutes + "′抵达");
			}
			holder.tvJustHere.setVisibility(View.VISIBLE);
			holder.tvRolate.setVisibility(View.VISIBLE);
		} else {

			// Hidden explicitly so recycled rows do not keep a status.
			holder.tvRolate.setVisibility(View.GONE);

			holder.tvJustHere.setVisibility(View.GONE);
		}

		return convertView;
	}


	/**
	 * Returns departure minus arrival as text, using Common.getMinutes on each; a zero or negative
	 * difference, or any exception, gives an empty string.
	 */
	private String getStopMinutes(String DS, String FC) {
		int minutes;
		String discri = "";

		try {
			int t1 = Common.getMinutes(DS);
			int t2 = Common.getMinutes(FC);
			minutes = t2 - t1;
			if (minutes > 0) {
				discri = String.valueOf(minutes);
			}

		} catch (Exception ex) {

		}
		return discri;
	}


	/**
	 * 将HH:mm型的时间转换为HHmm
	 */
	private String formatTime_direct(String time) {
		// Needs at least five characters in 'HH:mm' form: '09:35' becomes '0935', which firstBig
		// compares as 935.
		return time.substring(0, 2) + time.substring(3, 5);
	}

	/**
	 * '09:35' gives 9*60+35 = 575 minutes since midnight.
	 */
	private int minCount(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60
				+ Integer.parseInt(time.substring(3, 5));
	}

	/**
	 * Numeric comparison that is also true on equality.
	 */
	private boolean firstBig(String first, String second) {
		return Integer.parseInt(first) >= Integer.parseInt(second);
	}

	/**
	 * 判断当前时间是否在停车时间
	 */
	private boolean inThisTime(String start, String stop, String cTime) {

		// If departure is at or after arrival the window lies in one day and both ends are
		// inclusive; otherwise it spans midnight and departure is shifted by 1440 minutes.
		if (firstBig(formatTime_direct(stop), formatTime_direct(start)))// 发车时间大于到达时间
		{
			int nowCount = minCount(cTime);
			if (nowCount >= minCount(start) && nowCount <= minCount(stop)) {
				return true;
			}

		} else {

			// Example arrival 23:50, departure 00:10: at 23:55 this branch returns true, as 1435 ≤
			// 1450 (any time at or after arrival does); at 00:05 the else branch gives 1445 within
			// 1430..1450, true; at 12:00 it gives 2160, false.
			if (firstBig(formatTime_direct(cTime), formatTime_direct(start))) {
				// 今天
				int min_now = minCount(cTime);
				int min_ds = minCount(stop) + 60 * 24;

				if (min_now <= min_ds) {
					return true;
				}
			} else {
				int min_now = minCount(cTime) + 60 * 24;
				int min_ds = minCount(stop) + 60 * 24;
				if (min_now >= minCount(start) && min_now <= min_ds) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 计算当前时刻距离到站时间的分钟数
	 */
	private int timesRemain(String ds, String cTime) {
		// At or past the arrival, in HHmm terms, the arrival counts as next day: arrival 00:10 at
		// 23:55 gives 10+1440-1435 = 15.
		int myds = minCount(ds);
		if (firstBig(formatTime_direct(cTime), formatTime_direct(ds)))// 到点已过，按次日计算
		{
			myds += 60 * 24;
		}
		return myds - minCount(cTime);
	}

	/**
	 * 按指定格式返回时间
	 */
	private String getCurrentDateTime(String formats, long currenttime) {
		// Formats with the default locale and time zone, building a new formatter per call.
		SimpleDateFormat formatter = new SimpleDateFormat(formats);
		// 获取当前时间
		Date curDate = new Date(currenttime);
		// 转换格式
		String str = formatter.format(curDate);
		return str;
	}

	@Override
	public int getCount() {
		// Reports -1 rather than 0 when no list is held.
		if (arrayList != null) {
			return arrayList.size();
		} else {
			return -1;

		}
	}

	@Override
	public Object getItem(int paramInt) {
		// Returns the position, not the CCAdapterInfo; item ids are positions too.
		return paramInt;
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	public boolean isDisplayCC() {
		return displayCC;
	}

	public void setDisplayCC(boolean displayCC) {
		this.displayCC = displayCC;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tvXH = null;
		TextView tvZM = null;
		TextView tvDD = null;
		TextView tvKD = null;
		TextView tvLC = null;
		TextView tvDay = null;
		TextView tvSpeed = null;
		TextView tvJustHere = null;
		View tvRolate = null;
		View lytParent = null;
		TextView tvCC = null;
		TextView tvHc = null;
		View pnlMode0 = null;
		View pnlMode1 = null;
		View pnlCC = null;
	}
}
