/*
 * Binds a list of YPInfo records to list rows, one row per record. getView inflates the row layout
 * only for a new view, caches its child views in a ViewHolder kept as the view's tag, then fills
 * the row from the record at that position. A record that carries a message hides the info panel
 * and shows the message in the duration field instead. getItem and getItemId both return the
 * position itself.
 */
package com.sm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.common.Common;
import com.sm.h12306.beans.SimpleYPInfo;
import com.sm.h12306.beans.YPInfo;

import java.util.ArrayList;

import solvinix.com.R;

public class NEW12306YPAdapter extends BasicAdapter {

    public String mToday;
    Context mContext;
    ArrayList<YPInfo> Realdata;
    SimpleYPInfo ypInfo = null;
    int[] bkgColors = new int[]{0xffbdc3c7, 0, 0xffbdc3c7};
    int txtColor = Color.BLACK;

    String mYz = "硬座", mRz = "软座", mEd = "二等";

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    YPInfo data;
    int fontSize = 0;
    int lytID = R.layout.adapter_yp;

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next getCount or
     * getView call.
     */
    public NEW12306YPAdapter(Context context, ArrayList<YPInfo> ls, int fontSize) {

        this.Realdata = ls;
        this.mContext = context;
        this.fontSize = fontSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Lookups run once per inflated view; a recycled view gets its holder back from the tag
        // instead.
        if (convertView == null) {
            convertView = View.inflate(mContext, lytID, null);

            viewHolder = new ViewHolder();
            viewHolder.lytInfo = convertView.findViewById(R.id.pnl_info);

            viewHolder.tvTrain = (TextView) convertView
                    .findViewById(R.id.textview_train);
            viewHolder.tvFz = (TextView) convertView
                    .findViewById(R.id.textview_fz);
            viewHolder.tvDz = (TextView) convertView
                    .findViewById(R.id.textview_dz);
            viewHolder.ivSf = (ImageView) convertView
                    .findViewById(R.id.imageview_fz_org);
            viewHolder.ivZd = (ImageView) convertView
                    .findViewById(R.id.imageview_dz_org);
            viewHolder.tvLs = (TextView) convertView
                    .findViewById(R.id.textview_ls);
            viewHolder.tvLowestPrice = (TextView) convertView
                    .findViewById(R.id.textview_price_min);
            viewHolder.tvLeftTickets = (TextView) convertView
                    .findViewById(R.id.textview_left_tickets);
            viewHolder.tvBookIt = (TextView) convertView
                    .findViewById(R.id.textview_book_ticket);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        data = Realdata.get(position);

        viewHolder.tvTrain.setText(data.getTrain());
        // Station name and its suffix are joined with no separator.
        viewHolder.tvFz.setText(data.getFz() + data.getFs());
        viewHolder.tvDz.setText(data.getDz() + data.getDs());

        // Setting null clears the marker so a recycled row does not keep the previous record's
        // image.
        Drawable d = data.isOrgStart() ? Common.getAppDrawableById(mContext,
                R.drawable.railway_begin) : null;
        viewHolder.ivSf.setImageDrawable(d);
        d = data.isOrgEnd() ? Common.getAppDrawableById(mContext,
                R.drawable.railway_end) : null;
        viewHolder.ivZd.setImageDrawable(d);
        // Every colon becomes 时 and 分 is appended, so "02:35" shows as "02时35分".
        viewHolder.tvLs.setText(data.getLs().replace(":", "时") + "分");

        // Left-ticket summary as HTML; falls back to the plain description when empty
        String strYP_mainTxt = data.getYPInfo(true);
        // Html.fromHtml parses the markup into styled text for the TextView.
        viewHolder.tvLeftTickets.setText(!TextUtils.isEmpty(strYP_mainTxt) ? Html.fromHtml(strYP_mainTxt) : data.getDiscri());


        viewHolder.tvLowestPrice.setText(String.format("¥%s起", Common.subZeroAndDot(data.getPj().getLowestPrice())));

        // Both branches set visibility because recycled rows may arrive hidden; the message
        // replaces the duration text set above.
        if (TextUtils.isEmpty(data.getMsg())) {
            viewHolder.lytInfo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lytInfo.setVisibility(View.GONE);
            viewHolder.tvLs.setText(data.getMsg());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return Realdata != null ? Realdata.size() : -1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record, so callers must index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * tvBookIt is looked up when the row is inflated but is not written in getView.
     */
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
        View lytInfo;
    }
}
