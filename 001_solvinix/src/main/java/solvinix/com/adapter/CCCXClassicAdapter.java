/*
 * Binds a list of CCInfo stop rows into recycled row views. Text uses a font size from
 * LocalSettings, the layout depends on whether train codes are shown, and one of two panel modes
 * is visible. Each bind resets colours and paints rows inside regionBegin..regionEnd blue. For
 * rows after the first it then checks the clock: a row whose arrival–departure window holds the
 * current time is flagged "进站", and a row between the previous departure and its own arrival shows
 * the minutes left. The window tests use inThisTime, minCount and formatTime_direct on "HH:mm"
 * strings and wrap past midnight; with accessibility on, content descriptions spell out the times
 * for speech.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.view.RotateableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import solvinix.com.R;
import solvinix.com.pojo.CCInfo;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;

public class CCCXClassicAdapter extends BaseCCCXAdapter {

	int color_bkg = Color.WHITE;/* 列表背景 - 分隔色 */

	/* 在时间内 ; 0 - not;1 - is ;2 - soon */
	int justInTime = 0;

	/** 结构体 */
	CCInfo itemData = null;
	RotateableView image = null;
	Context mContext = null;

	/** 显示模式 */
	int mode;

	LayoutInflater mInflater = null;

	/** 车次是否显示 */
	boolean displayCC;

	/** 字体大小 */
	int fontSize = 0;

	/**
	 * List size taken in the constructor; getView uses it to find the last row, so it does not
	 * follow a later setList.
	 */
	int aSize = 0;

	// 起点站里程，天数
	int firstStationLC = 0;
	int firstDay = 0;

	/**
	 * Arrival time of the row being bound, used as a window boundary in both time checks.
	 */
	String start;

	/** 当前时刻 */
	String currentTime = getCurrentDateTime("HH:mm", System.currentTimeMillis());

	ArrayList<CCInfo> list;

	/**
	 * Creates an empty list on first call when none was set, so getCount and getView always get a
	 * non-null list.
	 */
	public ArrayList<CCInfo> getList() {
		if (null == list) {
			list = new ArrayList<CCInfo>();
		}
		return list;
	}

	public void setList(ArrayList<CCInfo> list) {
		this.list = list;
	}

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

		TextView tvTc = null;

		View pnlMode0 = null;
		View pnlMode1 = null;
		View pnlCC = null;

	}

	int normalClr;
	int normalBlueClr;
	LocalSettings localSettings;

	/**
	 * Colour state lists loaded from selector XML in the constructor; they stay null if parsing
	 * throws.
	 */
	ColorStateList clr1, clr2;

	public CCCXClassicAdapter(Context context_, ArrayList<CCInfo> arrs, LocalSettings localSettings, boolean displayCCD_) {
		mContext = context_;
		setList(arrs);
		mInflater = LayoutInflater.from(context_);
		normalClr = 0xFF333333;
		normalBlueClr = Color.BLUE;

		setDisplayCC(displayCCD_);
		// Passes the field's own value, so mode stays 0 until a caller sets it.
		setMode(mode);

		// localSettings must be non-null; the font size is read once and applied only when a row
		// is inflated.
		fontSize = localSettings.getFontSize();

		this.localSettings = localSettings;

		XmlResourceParser csl1 = mContext.getResources().getXml(R.drawable.selector_text_black_yellow);
		XmlResourceParser csl2 = mContext.getResources().getXml(R.drawable.selector_text_blue_yellow);
		try {
			clr1 = ColorStateList.createFromXml(mContext.getResources(), csl1);
			clr2 = ColorStateList.createFromXml(mContext.getResources(), csl2);
		} catch (Exception ex) {
		}

		// arrs must be non-null here, even though setList accepts any value.
		aSize = arrs.size();
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;

		if (convertView == null) {
			// The layout is chosen by displayCC when a row is inflated; a recycled view keeps that
			// layout even if displayCC changes later.
			convertView = mInflater.inflate(isDisplayCC() ? R.layout.item_cccx : R.layout.item_cccx_big_padding, null);
			viewholder = new ViewHolder();

			viewholder.lytParent = convertView.findViewById(R.id.BJ_CCCX_Scr2_content);

			viewholder.tvXH = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_zx);
			viewholder.tvZM = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_cz);

			viewholder.tvDD = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_ds);
			viewholder.tvKD = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_fs);

			viewholder.tvLC = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_lc);
			viewholder.tvDay = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_ls);
			viewholder.tvSpeed = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_ss);
			viewholder.tvRolate = convertView.findViewById(R.id.flag_inTheTime);
			viewholder.tvJustHere = (TextView) convertView.findViewById(R.id.flag_timesRemain);
			viewholder.tvCC = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_cc);
			viewholder.tvHc = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_hc);
			viewholder.tvTc = (TextView) convertView.findViewById(R.id.BJ_CCCX_Scr2_tc);

			viewholder.pnlMode0 = convertView.findViewById(R.id.pnl_mode_0);
			viewholder.pnlMode1 = convertView.findViewById(R.id.pnl_mode_1);
			viewholder.pnlCC = convertView.findViewById(R.id.pnl_czcc);

			// 初始化大小
			viewholder.tvXH.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			viewholder.tvZM.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			viewholder.tvDD.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			viewholder.tvKD.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			viewholder.tvLC.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			viewholder.tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			viewholder.tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			viewholder.tvJustHere.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			viewholder.tvHc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			viewholder.tvTc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();

		}

		// Rows alternate between two backgrounds by position parity.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.selector_listview_ghs_1);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_listview_ghs_2);
		}

		// 按显示模式切换面板
		viewholder.pnlMode0.setVisibility(getMode() == 0 ? View.VISIBLE : View.GONE);
		viewholder.pnlMode1.setVisibility(getMode() == 1 ? View.VISIBLE : View.GONE);
		viewholder.tvJustHere.setEms(getMode() == 0 ? 4 : 4);

		itemData = getList().get(position);
		// Per-row flag reset on each bind: 1 means stopped here, 2 means on the way here.
		justInTime = 0;

		String dd = itemData.getDd();
		String kd = itemData.getKd();
		String sMinutes = getStopMinutes(dd, kd);

		// Baselines are refreshed only when row 0 is bound, and later rows subtract them:
		// first-row day 1 and this day 2 pass 1 to getDaysDiscri.
		if (position == 0) {
			firstStationLC = Common.toNumeric(itemData.getLc(), 0);
			firstDay = Common.toNumeric(itemData.getDay(), 0);
		}

		viewholder.tvXH.setText(String.format("%d", position + 1));
		viewholder.tvXH.setTag(position);

		viewholder.tvZM.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		viewholder.tvZM.setText(itemData.getZm().replace("　", ""));

		viewholder.tvCC.setText(String.format("(%s)", itemData.getCc()));

		viewholder.tvLC.setText(String.valueOf(Common.toNumeric(itemData.getLc(), 0) - firstStationLC));
		viewholder.tvDay.setText(String.valueOf(Common.getDaysDiscri(Common.toNumeric(itemData.getDay(), 0) - firstDay)));

		viewholder.tvSpeed.setText(itemData.getSpeed());

		viewholder.tvCC.setVisibility(isDisplayCC() ? View.VISIBLE : View.GONE);

		viewholder.tvHc.setText(itemData.getHcInfo());
		viewholder.tvTc.setText(String.format("%s", TextUtils.isEmpty(sMinutes) ? "" : sMinutes + "分"));

		// 支持 TTS
		if (localSettings.isAccessibilityServiceOn()) {
			viewholder.pnlCC.setClickable(false);

			viewholder.tvDD.setContentDescription("");
			viewholder.tvKD.setContentDescription("");
			// The first row voices its departure time in both cells and the last row its arrival
			// time, each with a zero stop; middle rows use the computed stop minutes.
			if (position == 0) {
				viewholder.tvDD.setContentDescription(String.format("%s到", kd));
				viewholder.tvKD.setContentDescription(String.format("%s开 %s", kd, "停车0分"));
			} else if (position == aSize - 1) {
				viewholder.tvDD.setContentDescription(String.format("%s到", dd));
				viewholder.tvKD.setContentDescription(String.format("%s开 %s", dd, "停车0分"));
			} else {
				viewholder.tvDD.setContentDescription(String.format("%s到", dd));
				viewholder.tvKD.setContentDescription(String.format("%s开 %s", kd, "停车" + sMinutes + "分"));
			}
			viewholder.tvLC.setContentDescription(String.format("里程%s", itemData.getLc()));
			viewholder.tvDay.setContentDescription(String.format("天数%s", itemData.getDay()));
			viewholder.tvSpeed.setContentDescription(String.format("速度%s", itemData.getSpeed()));

		}

		if (position == 0) {
			viewholder.tvDD.setText("");
			viewholder.tvKD.setText(kd);
		} else if (position == aSize - 1) {
			viewholder.tvDD.setText(dd);
			viewholder.tvKD.setText("");
		} else {
			viewholder.tvDD.setText(dd);
			viewholder.tvKD.setText(kd);
		}

		// Every colour is reset before the region check, because a recycled view may still carry
		// the blue of another row.
		viewholder.tvXH.setTextColor(normalClr);
		viewholder.tvZM.setTextColor(clr1);
		viewholder.tvCC.setTextColor(normalClr);

		viewholder.tvDD.setTextColor(normalClr);
		viewholder.tvKD.setTextColor(normalClr);

		viewholder.tvLC.setTextColor(normalClr);
		viewholder.tvDay.setTextColor(normalClr);
		viewholder.tvSpeed.setTextColor(normalClr);
		viewholder.tvTc.setTextColor(normalClr);
		viewholder.tvHc.setTextColor(normalClr);

		// The range is inclusive; when regionEnd is not greater than regionBegin (for example both
		// 3), no row is highlighted.
		if (position >= regionBegin && position <= regionEnd && regionEnd > regionBegin) {
			viewholder.tvXH.setTextColor(normalBlueClr);
			viewholder.tvZM.setTextColor(clr2);
			viewholder.tvCC.setTextColor(normalBlueClr);

			viewholder.tvDD.setTextColor(normalBlueClr);
			viewholder.tvKD.setTextColor(normalBlueClr);

			viewholder.tvLC.setTextColor(normalBlueClr);
			viewholder.tvDay.setTextColor(normalBlueClr);
			viewholder.tvSpeed.setTextColor(normalBlueClr);
			viewholder.tvTc.setTextColor(normalBlueClr);
			viewholder.tvHc.setTextColor(normalBlueClr);
		}

		// Row 0 is never flagged, and both checks use the currentTime captured when the adapter
		// was created.
		if (position > 0) {
			start = itemData.getDd();
			if (inThisTime(start, itemData.getKd(), currentTime)) {
				justInTime = 1;
			} else {
				// itemData now points at the previous row; only its departure is read, paired with
				// this row's arrival as the travel window.
				itemData = getList().get(position - 1);
				// 上一站开出后、本站到达前
				if (inThisTime(itemData.getKd(), start, currentTime)) {
					justInTime = 2;
				}
			}

		}

		if (justInTime > 0) {
			viewholder.tvXH.setText("");
			String flagText = "";
			if (justInTime == 1) {

				flagText = "进站";
			} else {
				// Minutes left run from this row's arrival cell text to a fresh clock reading, not
				// the stored currentTime; arrival 10:30 at 10:12 gives "18′抵达".
				flagText = String.format("%d′抵达", timesRemain(viewholder.tvDD.getText().toString(), getCurrentDateTime("HH:mm", System.currentTimeMillis())));

			}

			viewholder.tvJustHere.setText(flagText);
			// In mode 0 the label replaces the day, speed and extra info text; in mode 1 the label
			// stays hidden and only the flag view marks the row.
			if (getMode() == 0) {
				viewholder.tvDay.setText("");
				viewholder.tvSpeed.setText("");
				viewholder.tvHc.setText("");
				viewholder.tvJustHere.setVisibility(View.VISIBLE);
			} else {
				viewholder.tvJustHere.setVisibility(View.GONE);
			}

			viewholder.tvRolate.setVisibility(View.VISIBLE);
		} else {
			viewholder.tvRolate.setVisibility(View.GONE);
			viewholder.tvJustHere.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Arrival-to-departure minutes, such as "7" for 10:05 to 10:12. A zero or negative difference,
	 * or any exception thrown while reading the times, yields the empty string.
	 */
	private String getStopMinutes(String dd, String kd) {
		String sMinutes = "";
		try {
			int ddM = Common.getMinutes(dd);
			int kdM = Common.getMinutes(kd);
			int minusM = kdM - ddM;

			sMinutes = minusM > 0 ? String.valueOf(minusM) : "";

		} catch (Exception e) {

		}
		return sMinutes;
	}

	/**
	 * Drops the character at index 2, turning "10:05" into "1005" so firstBig can compare times as
	 * integers; strings shorter than five characters make substring throw.
	 */
	private String formatTime_direct(String t2) {
		return t2.substring(0, 2) + t2.substring(3, 5);
	}

	/**
	 * Minutes since midnight: "10:05" gives 605.
	 */
	private int minCount(String t) {
		return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3, 5));
	}

	/**
	 * The comparison is inclusive, so equal times count as first-big; this decides the
	 * non-wrapping branch in inThisTime and the extra day in timesRemain.
	 */
	private boolean firstBig(String t1, String t2) {
		return Integer.parseInt(t1) >= Integer.parseInt(t2);
	}

	/**
	 * Tests whether t1 lies in the inclusive window start..end, all given as "HH:mm". When end is
	 * not earlier than start this is a plain range check; otherwise the window crosses midnight
	 * and the end is moved one day later.
	 */
	private boolean inThisTime(String start, String end, String t1) {

		/** 不跨天 */
		if (firstBig(formatTime_direct(end), formatTime_direct(start))) {
			int m1 = minCount(t1);
			if (m1 >= minCount(start) && m1 <= minCount(end)) {
				return true;
			} else {
				return false;
			}
		} else {

			/** 跨天 */
			if (firstBig(formatTime_direct(t1), formatTime_direct(start))) {

				// A t1 at or after start is on the first day, and for valid times this test always
				// passes: start 23:50, end 00:10 and t1 23:55 give 1435 ≤ 1450.
				if (minCount(t1) <= minCount(end) + 24 * 60) {
					return true;
				}
			} else {
				// A t1 before start is treated as the next day: with the same window, 00:05
				// becomes 1445, inside 1430..1450, while 12:00 becomes 2160 and falls outside.
				int m_t1 = minCount(t1) + 24 * 60;

				int m_end = minCount(end) + 24 * 60;

				if (m_t1 >= minCount(start) && m_t1 <= m_end) {
					return true;
				} else {
					return false;
				}
			}

		}

		return false;
	}

	/**
	 * 返回离抵达还有多少分钟
	 */
	private int timesRemain(String end, String t1) {

		// If now is at or past the arrival, the arrival is taken as tomorrow: arrival 00:10 at
		// 23:55 gives 1450 − 1435 = 15, and now equal to the arrival gives 1440.
		int m_end = minCount(end);
		if (firstBig(formatTime_direct(t1), formatTime_direct(end))) {
			/** 跨天 */
			m_end += 24 * 60;
		}

		return m_end - minCount(t1);
	}

	/**
	 * Builds a new SimpleDateFormat on each call, using the default locale and time zone. It also
	 * runs during field initialisation, before the constructor body, which works because it reads
	 * no fields.
	 */
	private String getCurrentDateTime(String outFormat, long time) {

		SimpleDateFormat sdf = new SimpleDateFormat(outFormat);

		Date reDate = new Date(time);

		return sdf.format(reDate);
	}

}
