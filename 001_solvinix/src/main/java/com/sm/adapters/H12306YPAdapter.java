/*
 * Binds a list of YPInfo records to rows of a list view, one item_h12306_yp layout per record.
 * getView inflates a row only when no recycled view is offered, caches its child views in a
 * ViewHolder stored as the view's tag, then fills them from Realdata at the given position. The
 * tickets text is prefixed with the string set through setYpDate, so that setter must run before
 * the list is drawn, or the list must be redrawn afterwards, for the prefix to appear. getItem and
 * getItemId both return the position itself rather than the record.
 */
package com.sm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.common.Common;
import com.sm.h12306.beans.SimpleYPInfo;
import com.sm.h12306.beans.YPInfo;

import java.util.ArrayList;

import solvinix.com.R;

public class H12306YPAdapter extends BasicAdapter {

	SimpleYPInfo ypInfo = null;

	int[] bkgColors = { 0xffBDC3C7, 0, 0xffBDC3C7 };

	LayoutInflater mInflater = null;
	YPInfo data;
	ArrayList<YPInfo> Realdata;

	int txtColor = 0xff000000;
	public String mToday;
	String mYz = "硬座";
	String mRz = "软座";

	String mEd = "二等";
	int fontSize = 0;
	int lytID = R.layout.item_h12306_yp;

	/**
	 * Keeps the caller's list reference, so getCount and getView read whatever the list holds when
	 * they are called.
	 */
	public H12306YPAdapter(Context context, ArrayList<YPInfo> list) {
		Realdata = list;
		mInflater = LayoutInflater.from(context);
		fontSize = Common.mDefaultSettings.getFontSize();
	}

	@Override
	public int getCount() {
		return Realdata.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing null as the parent means the row root is not sized against the list when
			// inflated.
			convertView = mInflater.inflate(lytID, null);
			holder = new ViewHolder();

			holder.lytParent = convertView.findViewById(R.id.lyt_main);
			holder.tvTrain = (TextView) convertView
					.findViewById(R.id.textview_train);
			holder.tvFz = (TextView) convertView
					.findViewById(R.id.textview_fz);
			holder.tvDz = (TextView) convertView
					.findViewById(R.id.textview_dz);
			holder.ivSf = (ImageView) convertView
					.findViewById(R.id.imageview_fz_org);
			holder.ivZd = (ImageView) convertView
					.findViewById(R.id.imageview_dz_org);
			holder.tvLs = (TextView) convertView
					.findViewById(R.id.textview_ls);
			holder.tvLeftTickets = (TextView) convertView
					.findViewById(R.id.textview_left_tickets);
			holder.tvBookIt = (TextView) convertView
					.findViewById(R.id.textview_book_ticket);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// data is an instance field, so after each call it holds the record of the last row bound,
		// not a fixed row.
		data = Realdata.get(index);

			holder.tvTrain.setText(data.getTrain());
			holder.tvFz.setText(data.getFz()+"\n"+data.getFs());
			holder.tvDz.setText(data.getDz()+"\n"+data.getDs());

			holder.ivSf.setImageResource(data.isOrgStart() ? R.drawable.railway_begin
					: R.drawable.railway_passing);
			holder.ivZd.setImageResource(data.isOrgEnd() ? R.drawable.railway_end
					: R.drawable.railway_passing);
			// A value such as 02:30 becomes 02小时30分钟.
			holder.tvLs.setText(data.getLs().replace(":", "小时") + "分钟");
			// getYpDate never returns null, so an unset date adds nothing here instead of the text
			// null.
			holder.tvLeftTickets.setText(getYpDate()+data.getYPInfo());

		// The row position is stored on the book view so it can be read back with getTag.
		holder.tvBookIt.setTag(index);

		// Both branches set a color, so a recycled row never keeps the color of the row it showed
		// before.
		if ((index % 2) == 0) // 偶数行 
		{

			holder.lytParent.setBackgroundColor(0xffffeedd);
		} else {

			holder.lytParent.setBackgroundColor(0xffffe4ca);
		}

		return convertView;
	}

	String ypDate;
	
	/**
	 * Replaces a null date with an empty string on first read, so later reads and string joins
	 * never see null.
	 */
	public String getYpDate() {
		if (ypDate==null){
			ypDate = "";
		}
		return ypDate;
	}

	public void setYpDate(String ypDate) {
		this.ypDate = ypDate;
	}

	static class ViewHolder {
		TextView tvTrain;
		TextView tvFz;
		TextView tvDz;
		ImageView ivSf;
		ImageView ivZd;
		TextView tvLs;
		TextView tvLeftTickets;
		TextView tvBookIt;

		View lytParent;
	}

}
