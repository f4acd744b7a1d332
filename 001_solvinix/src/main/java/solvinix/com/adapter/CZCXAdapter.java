/*
 * Fills list rows for a station query, one TrainInfo per row: train code with origin, terminus and
 * DJ, arrival station, arrival and departure times, a distance bar and station-order text. The Ex1
 * field decides what follows. Codes 0 and 2 and any other number show how the train runs; code 1
 * shows a countdown to arrival measured against the stored nowHHmm. nowHHmm is read at
 * construction and replaced by setTime, and maxDistance from setMaxDistance scales every row's
 * bar, so both should be set before rows are drawn.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;

/**
 * 车站查询
 */
public class CZCXAdapter extends BaseAdapter {

	Context mContext = null;
	ArrayList<TrainInfo> mData = null;
	LayoutInflater mInflater = null;
	/**
	 * Shared progress-bar maximum for all rows; 0 until setMaxDistance is called.
	 */
	int maxDistance = 0;
	int fontSize;
	public class ViewHolder {
		TextView tvCC = null;
		TextView tvExtends = null;
		TextView tvDz = null;
		TextView tvDd = null;
		TextView tvKd = null;
		TextView tvNo = null;
		ImageView ivAlmostHere = null;
		TextView tvAlmostHere = null;
		ProgressBar pbRoad = null;
		TextView tvMaxDistance = null;
		TextView tvDistance = null;
		TextView tvSFKX = null;
		LinearLayout pnlAlmostHere;
	}

	public CZCXAdapter(Context context, ArrayList<TrainInfo> data, int fontSize) {
		super();
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);

		// Stored as 'HH:mm' with a colon, the form betweenMinuter splits on.
		nowHHmm = Common.getCurrentDateTime(System.currentTimeMillis(),
				"HH:mm");
		
		// Applied in sp to the row's text views when each row is first inflated.
		this.fontSize = fontSize;
	}

	/**
	 * 时间格式的HHmm
	 */
	String nowHHmm;

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder holder;

		// Views are looked up and sized only for a fresh row; recycled rows reuse the ViewHolder
		// in the tag.
		if (paramView == null) {
			paramView = mInflater.inflate(R.layout.item_czcx, null);
			holder = new ViewHolder();

			holder.tvCC = (TextView) paramView.findViewById(R.id.BJ_CZCX_cc);
			holder.tvExtends = (TextView) paramView.findViewById(R.id.BJ_CZCX_ex);
			holder.tvDz = (TextView) paramView.findViewById(R.id.BJ_CZCX_dz);
			holder.tvDd = (TextView) paramView.findViewById(R.id.BJ_CZCX_dd);
			holder.tvKd = (TextView) paramView.findViewById(R.id.BJ_CZCX_kd);
			holder.tvNo = (TextView) paramView.findViewById(R.id.BJ_CZCX_zx);
			holder.ivAlmostHere = (ImageView) paramView.findViewById(R.id.BJ_CZCX_IMG_AlmostArrive);
			holder.tvAlmostHere = (TextView) paramView.findViewById(R.id.BJ_CZCX_almostArrive);
			holder.pbRoad = (ProgressBar) paramView.findViewById(R.id.pb_distance);
			holder.tvDistance = (TextView) paramView.findViewById(R.id.BJ_CZCX_Km);
			holder.tvMaxDistance = (TextView) paramView.findViewById(R.id.BJ_CZCX_maxdis);
			holder.tvSFKX = (TextView) paramView.findViewById(R.id.iv_kx_flag);
			holder.pnlAlmostHere = (LinearLayout) paramView.findViewById(R.id.BJ_CZCX_PNL_AlmostArrive);
			
			holder.tvCC = (TextView) paramView.findViewById(R.id.BJ_CZCX_cc);
			holder.tvExtends = (TextView) paramView.findViewById(R.id.BJ_CZCX_ex);
			
			holder.tvDz.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);  
			holder.tvDd.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvKd.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvAlmostHere.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			 
			holder.tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvMaxDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvSFKX.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvCC.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			holder.tvExtends.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
			paramView.setTag(holder);
		} else {
			holder = (ViewHolder) paramView.getTag();
		}

		TrainInfo trainInfo = mData.get(paramInt); /* 获取该位置上的数据 */
		// The code passes through Common.removeLastZM before being joined with origin, terminus
		// and DJ by ' | '.
		holder.tvCC.setText(Common.removeLastZM(trainInfo.CC)
				+ " | " + trainInfo.SFZ + " - " + trainInfo.ZDZ + " | " + trainInfo.DJ);
		holder.tvDz.setText("到站：" + trainInfo.DZ);
		holder.tvDd.setText("到点：" + trainInfo.DD);
		holder.tvKd.setText("开点：" + trainInfo.KD);

		// 设置路程信息
		int sMax = maxDistance;
		// Secondary progress is Ex2, which must hold an Integer or the cast throws; primary
		// progress is LC, both on the shared maximum.
		holder.pbRoad.setMax(sMax);
		holder.pbRoad.setSecondaryProgress((Integer) trainInfo.Ex2);
		holder.pbRoad.setProgress(trainInfo.LC);

		// 设置里程信息
		holder.tvDistance.setText(Html.fromHtml("里程：" + trainInfo.LC + "<small><small>Km</small></small>"
				+ "/" + trainInfo.Ex2 + "<small><small>Km</small></small>|" + sMax
				+ "<small><small>Km</small></small>"));

		// 设置站序等信息
		holder.tvNo.setText("站序：" + trainInfo.Ex3 + "/" + trainInfo.Ex4);

		// Ex1 must be an Integer. 0 means not today: 2 in kxzq gives every other day, 7 gives
		// weekdays from Common.RunInWeek, others a not-daily note. 2 gives a date from
		// Common.dayOfTomorrow; 1 means today; other values show as their number.
		int mRunToday = (Integer) trainInfo.Ex1;
		String sRunToday;
		// 判断开行信息
		if (mRunToday == 0) {
			if (trainInfo.kxzq == 2)
				sRunToday = "隔日开行";
			else if (trainInfo.kxzq == 7)
				sRunToday = "周" + Common.RunInWeek(trainInfo.kxgl, trainInfo.ksrq)
						+ "开行";
			else
				sRunToday = "非每日开";
		} else if (mRunToday == 2) {

			sRunToday = Common.dayOfTomorrow(trainInfo.ksrq, trainInfo.yxts)
					+ "开行";
		} else {
			sRunToday = "" + mRunToday;
		}

		if (mRunToday == 1) {
			holder.tvSFKX.setVisibility(View.GONE);
			// 0 while inside the arrival–departure window, otherwise arrival minus now, negative
			// once passed; the panel shows only for 0 to 60.
			int mm = betweenMinuter(nowHHmm, trainInfo.DD, trainInfo.KD);

			if (mm >= 0 && mm <= 60) {
				if (mm == 0) {
					holder.tvAlmostHere.setText("已进站");
					holder.ivAlmostHere.setImageResource(R.drawable.iconfont_stop);
				} else {
					// Single digits are zero-padded, e.g. 5 shows 05分钟.
					holder.tvAlmostHere
							.setText((mm < 10 ? "0" + mm : mm) + "分钟");
					holder.ivAlmostHere.setImageResource(R.drawable.iconfont_time);
				}
				holder.pnlAlmostHere.setVisibility(View.VISIBLE);
			}

			else
				holder.pnlAlmostHere.setVisibility(View.GONE);
		} else {
			// Outside code 1, the run note is shown and the countdown panel is hidden, since the
			// row may be recycled.
			holder.tvSFKX.setText(sRunToday);
			holder.tvSFKX.setVisibility(View.VISIBLE);
			holder.pnlAlmostHere.setVisibility(View.GONE);
		}

		// Even and odd rows alternate between two fixed background colours.
		if (paramInt % 2 == 0) {
			paramView.setBackgroundColor(0xffffeedd);
		} else {
			paramView.setBackgroundColor(0xffffe4ca);
		}
		return paramView;
	}

	/**
	 * Splits each 'H:mm' string on ':' into minutes of the day with no day wrap: now 10:05,
	 * arrival 10:20 gives 15, while now 23:50, arrival 00:20 gives 20-1430 = -1410.
	 */
	private int betweenMinuter(String dimatic, String StaticArrive,
			String StaticLeave) {
		String[] BH = dimatic.split(":");
		String[] SA = StaticArrive.split(":");
		String[] SL = StaticLeave.split(":");
		int mmArrive = Integer.parseInt(SA[0]) * 60 + Integer.parseInt(SA[1]);
		int mmLeave = Integer.parseInt(SL[0]) * 60 + Integer.parseInt(SL[1]);
		int mmNow = Integer.parseInt(BH[0]) * 60 + Integer.parseInt(BH[1]);
		if (mmNow >= mmArrive && mmNow <= mmLeave) {
			return 0;
		} else {
			return mmArrive - mmNow;
		}
	}

	/**
	 * 重置当前时间
	 * 
	 * @param millisecond
	 *            当前时间的毫秒表示
	 */
	
	public void setTime(long millisecond) {
		// Changes the clock used by later getView calls; rows already drawn keep their text until
		// redrawn.
		this.nowHHmm = Common.getCurrentDateTime(millisecond, "HH:mm");

	}

	@Override
	public int getCount() {
		// Reports -1 rather than 0 when no list is held.
		if (mData != null)
			return mData.size();
		else
			return -1;
	}

	@Override
	public Object getItem(int paramInt) {
		// Returns the position, not the TrainInfo; item ids are positions too.
		return paramInt;
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	public int getMaxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(int maxDistance) {
		this.maxDistance = maxDistance;
	}

}
