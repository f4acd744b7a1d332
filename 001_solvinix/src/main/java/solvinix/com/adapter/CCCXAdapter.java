/*
 * Binds a list of CCInfo stop rows into recycled row views. Each row shows the stop name, train
 * code, arrival and departure, distance and day count relative to the first row, speed, stop
 * length and an extra info field. The clock is read once, as "HH:mm", when the adapter is built,
 * and getView compares that reading with each row. inThisStation flags a row whose
 * arrival–departure window contains it, and nearByThisStation flags a row the train is travelling
 * towards. Distance and day offsets rely on row 0 having been bound first, since only that bind
 * stores the baselines.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.CCInfo;
import solvinix.com.utils.Common;

public class CCCXAdapter extends BaseCCCXAdapter {

	/**
	 * Backing rows, read by index in getView and by nearByThisStation; when null, getCount reports
	 * -1.
	 */
	ArrayList<CCInfo> mArrays;
	Context mContext;
	/**
	 * Distance and day of the row last bound at position 0; every other row subtracts these, so a
	 * row bound before row 0 is measured from 0.
	 */
	int firstStationLC = 0;
	int firstDay = 0;

	boolean clrSeparation;

	// 当前时刻
	String currentTime;

	public CCCXAdapter(Context context, ArrayList<CCInfo> arrs, boolean clrSeparation_) {
		this.mContext = context;
		this.clrSeparation = clrSeparation_;
		this.mArrays = arrs;

		// Fixed for the adapter's life, so the highlighted row does not move as time passes unless
		// a new adapter is built.
		currentTime = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
	}

	@Override
	public int getCount() {
		return mArrays != null ? mArrays.size() : -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the CCInfo at it.
		return position;
	}

	/**
	 * Caches a row's child views so the lookups by id run once per inflated row.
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

		TextView tvTc = null;

		View pnlMode0 = null;
		View pnlMode1 = null;
		View pnlCC = null;
		View pnlMain = null;
		View ivCurrent;
		View vSpace = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder viewholder;

		// A row is inflated only when no recycled view is offered; otherwise the holder kept in
		// the tag is reused, so every later setter must overwrite whatever the previous row left.
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.adapter_cccx_big, null);
			viewholder = new ViewHolder();

			viewholder.pnlMain = convertView.findViewById(R.id.pnl_main);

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

			viewholder.ivCurrent = convertView.findViewById(R.id.iv_current);

			viewholder.vSpace = convertView.findViewById(R.id.v_space);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		CCInfo info = mArrays.get(position);

		if (position == 0) {
			firstStationLC = Common.toNumeric(info.getLc(), 0);
			firstDay = Common.toNumeric(info.getDay(), 0);
		}

		String dd = info.getDd();
		String kd = info.getKd();
		String sMinutes = getStopMinutes(dd, kd);

		viewholder.tvXH.setTag(position);

		viewholder.tvZM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		viewholder.tvZM.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Full-width spaces are removed from the stop name before display.
		viewholder.tvZM.setText(info.getZm().replace("　", ""));
		viewholder.tvCC.setText(String.format("(%s)", info.getCc()));
		// Worked: first row lc 120 and this row lc 365 give "245公里".
		viewholder.tvLC.setText(Common.toNumeric(info.getLc(), 0) - firstStationLC + "公里");
		viewholder.tvDay.setText(String.valueOf(Common.getDaysDiscri(Common.toNumeric(info.getDay(), 0) - firstDay)));
		viewholder.tvSpeed.setText(String.format("%skm/h", info.getSpeed()));

		// A "—" placeholder is shown as a blank cell.
		viewholder.tvHc.setText("—".equals(info.getHcInfo()) ? "" : info.getHcInfo());
		viewholder.tvTc.setText(String.format("%s", TextUtils.isEmpty(sMinutes)?"":sMinutes+"′"));

		// Row 0 has no arrival time and the last row has no departure time, so those cells are
		// blanked.
		if (position == 0) {
			viewholder.tvDD.setText("");
			viewholder.tvKD.setText(kd);
		} else if (position == mArrays.size() - 1) {
			viewholder.tvDD.setText(dd);
			viewholder.tvKD.setText("");
		} else {
			viewholder.tvDD.setText(dd);
			viewholder.tvKD.setText(kd);
		}

		// Reset to the normal look before the time check, because a recycled view may still carry
		// another row's red highlight.
		viewholder.tvJustHere.setVisibility(View.GONE);

		viewholder.tvZM.setTextColor(Color.BLUE);
		viewholder.tvCC.setTextColor(Color.BLUE);
		viewholder.tvLC.setTextColor(0xFF3399FF);

		int timeFlag = 0;
		String stayTime = "";

		// 当前时刻列车停靠在本站
		if (inThisStation(info.getDd(), info.getKd(), currentTime)) {

			timeFlag = 1;
			stayTime = "进站";

			// 在周围，即将到达
		} else {

			// Reached only when the train is not stopped here; a positive value means it is
			// between the previous stop's departure and this arrival.
			int discriTime = nearByThisStation(mArrays, position, currentTime);
			if (discriTime > 0) {
				timeFlag = 2;
				stayTime = getDiscriTime(discriTime);
			}
		}

		// Both cases append an arrow to the name, show the label ("进站" or elapsed minutes) and
		// paint the row red.
		if (timeFlag > 0) {
			viewholder.tvZM.setText(info.getZm().replace("　", "") + "←");
			viewholder.tvJustHere.setText(stayTime);

			viewholder.tvZM.setTextColor(Color.RED);
			viewholder.tvCC.setTextColor(Color.RED);
			viewholder.tvLC.setTextColor(Color.RED);
			viewholder.tvJustHere.setTextColor(Color.RED);

			viewholder.tvJustHere.setVisibility(View.VISIBLE);
		}

		// With clrSeparation false the background is never set, so rows keep the layout's own
		// background.
		if (clrSeparation) {
			if (position % 2 == 0) {
				viewholder.pnlMain.setBackgroundResource(R.drawable.selector_corner_spical);
			} else {
				viewholder.pnlMain.setBackgroundResource(R.drawable.selector_corner_white_transparent_dark);
			}
		}

		// Only row 0 shows the spacer view.
		viewholder.vSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * 当前时刻是否在本站的到点与开点之间
	 * 
	 * @param curTime
	 * @return
	 */
	private boolean inThisStation(String dd, String kd, String curTime) {

		// A missing time is replaced by the other one, so a row with one time matches only when
		// the current time equals it; with both times empty, the row never matches.
		dd = TextUtils.isEmpty(dd) ? kd : dd;
		kd = TextUtils.isEmpty(kd) ? dd : kd;

		if (TextUtils.isEmpty(dd) || TextUtils.isEmpty(kd)) {
			return false;
		}

		int ds = Common.getSeconds(dd, true, true, false);
		int ks = Common.getSeconds(kd, true, true, false);
		int cs = Common.getSeconds(curTime, true, true, false);

		// No day wrap is handled: if the departure reads earlier than the arrival, as in 23:58 to
		// 00:03, no time passes both tests.
		if (cs < ds || cs > ks) {
			return false;
		}

		return true;
	}

	/**
	 * 列车在上一站开出后、到达本站前时，返回距上一站开点的秒数，否则返回0 - 首站除外
	 * 
	 * @param position
	 * @return
	 */
	private int nearByThisStation(ArrayList<CCInfo> arrays, int position, String curTime) {

		// Row 0 has no previous stop, and indexes outside the list are rejected; both return 0.
		if (position <= 0 || position > arrays.size() - 1) {
			return 0;
		}

		String lastStation_kd = arrays.get(position - 1).getKd();
		String curStation_dd = arrays.get(position).getDd();

		int lastSStation_kd = Common.getSeconds(lastStation_kd, true, true, false);
		int curStation_dd_ = Common.getSeconds(curStation_dd, true, true, false);

		int cs = Common.getSeconds(curTime, true, true, false);

		// The bounds are strict, so exactly at the previous departure or at this arrival it
		// returns 0. The value is time elapsed since departure, not time left: readings of 36000
		// for the departure, 37800 for the arrival and 36720 now give 720.
		if (cs > lastSStation_kd && cs < curStation_dd_) {
			return cs - lastSStation_kd;
		}

		return 0;
	}

	/**
	 * 获取时间差 - 分钟为单位
	 * 
	 * @param betweenSeconds
	 * @return
	 */
	private String getDiscriTime(int betweenSeconds) {
		// Under 60 counts as one minute; otherwise whole minutes by integer division, so 150 gives
		// "2分钟".
		if (betweenSeconds < 60) {
			return "1分钟";
		}
		return String.format("%d分钟", betweenSeconds / 60);
	}

	/**
	 * 获取停留分钟数 - 停车时间
	 * 
	 * @param dd
	 *            到点
	 * @param kd
	 *            开点
	 * @return
	 */
	private String getStopMinutes(String dd, String kd) {
		String sMinutes = "";
		try {
			// Worked: 10:05 to 10:12 gives "7". A zero or negative difference, or any exception
			// thrown while reading the times, leaves the empty string, which getView shows as a
			// blank cell.
			int ddM = Common.getMinutes(dd);
			int kdM = Common.getMinutes(kd);
			int minusM = kdM - ddM;

			sMinutes = minusM > 0 ? String.valueOf(minusM) : "";

		} catch (Exception e) {

		}
		return sMinutes;
	}

}
