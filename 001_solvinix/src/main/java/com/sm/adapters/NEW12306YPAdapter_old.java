/*
 * Binds YPInfo records to rows of the adapter_yp layout, showing the train, the two end names with
 * their times in separate views, the duration, HTML-formatted ticket info and a lowest price.
 * getView inflates a row only when no recycled view is passed in, caches its child views in a
 * ViewHolder kept as the view's tag, and then sets every view it fills afresh from Realdata at
 * that position, so a recycled row shows none of its earlier content. getItem and getItemId return
 * the position, not the record.
 */
package com.sm.adapters;

import android.content.Context;
import android.text.Html;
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

public class NEW12306YPAdapter_old extends BasicAdapter {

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
	int lytID = R.layout.adapter_yp;

	public NEW12306YPAdapter_old(Context context, ArrayList<YPInfo> list) {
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
			// A null parent means the inflated root is not given layout parameters from the list.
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
			holder.tvLowestPrice = (TextView) convertView
					.findViewById(R.id.textview_price_min);
			holder.tvLeftTickets = (TextView) convertView
					.findViewById(R.id.textview_left_tickets);
			holder.tvBookIt = (TextView) convertView
					.findViewById(R.id.textview_book_ticket);
			holder.tvFs = (TextView) convertView.findViewById(R.id.textview_fs);
			holder.tvDs = (TextView) convertView.findViewById(R.id.textview_ds);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Overwritten on every call, so this field only ever holds the record of the row most
		// recently bound.
		data = Realdata.get(index);

			holder.tvTrain.setText(data.getTrain());
			holder.tvFz.setText(data.getFz());
			holder.tvDz.setText(data.getDz());

			holder.ivSf.setImageResource(data.isOrgStart() ? R.drawable.railway_begin
					: R.drawable.railway_passing);
			holder.ivZd.setImageResource(data.isOrgEnd() ? R.drawable.railway_end
					: R.drawable.railway_passing);
			// A value such as 02:30 becomes 02时30分.
			holder.tvLs.setText(data.getLs().replace(":", "时") + "分");

			// The string is parsed as HTML, so markup in it shows as styled text instead of raw
			// tags.
			holder.tvLeftTickets.setText(Html.fromHtml(data.getYPInfo(true)));
			// If subZeroAndDot returns 120, the text reads ¥120起; getPj must not return null here.
			holder.tvLowestPrice.setText(String.format("¥%s起",
					Common.subZeroAndDot(data.getPj().getLowestPrice())));

			// getFs and getDs fill their own views here rather than a second line under the names.
			holder.tvFs.setText(data.getFs());
			holder.tvDs.setText(data.getDs());

		return convertView;
	}

	static class ViewHolder {
		TextView tvTrain;
		TextView tvFz;
		TextView tvDz;
		ImageView ivSf;
		ImageView ivZd;
		TextView tvLs;
		TextView tvLowestPrice;
		TextView tvLeftTickets;
		TextView tvBookIt;

		View lytParent;
		TextView tvFs;
		TextView tvDs;
	}

}
