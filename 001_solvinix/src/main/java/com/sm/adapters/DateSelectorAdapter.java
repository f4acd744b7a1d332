/*
 * Backs a list or grid of DateInfo rows, filling each recycled row from the list and highlighting
 * the row whose position equals currentIndex. The caller picks the highlighted row through
 * setCurrentIndex and must then ask the widget to redraw, because the setter does not notify
 * observers. getView reads the index again on every bind.
 */
package com.sm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.beans.DateInfo;

import java.util.ArrayList;

import solvinix.com.R;

public class DateSelectorAdapter extends BaseAdapter {


    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until the
     * caller changes it.
     */
    int currentIndex;
    ArrayList<DateInfo> mArrays;
    Context mContext;

    public DateSelectorAdapter(Context context, ArrayList<DateInfo> array) {
        this.mContext = context;
        this.mArrays = array;
    }

    @Override
    public int getCount() {
        return mArrays != null ? mArrays.size() : -1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row only when the widget has none to recycle. A recycled row brings its
        // ViewHolder as the tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_date_selector, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvFlag = (TextView) convertView.findViewById(R.id.tv_flg);
            holder.tvWeekday = (TextView) convertView.findViewById(R.id.tv_weekday);
            holder.pnlItem = convertView.findViewById(R.id.pnl_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DateInfo info = mArrays.get(position);
        holder.tvDate.setText(info.getDate());
        holder.tvFlag.setText(info.getFlag());
        holder.tvWeekday.setText(info.getWeekDay());
        // Both branches set every color because a recycled row may still carry the highlight of
        // the position it last showed. With currentIndex 2, row 2 gets white text on a gray panel,
        // and every other row gets black text on a transparent background.
        if (getCurrentIndex() == position) {
            holder.tvDate.setTextColor(0xffffffff);
            holder.tvFlag.setTextColor(0xffffffff);
            holder.tvWeekday.setTextColor(0xffffffff);
            holder.pnlItem.setBackgroundColor(0xffbfbfbf);
        } else {
            holder.tvDate.setTextColor(0xff000000);
            holder.tvFlag.setTextColor(0xff000000);
            holder.tvWeekday.setTextColor(0xff000000);
            holder.pnlItem.setBackgroundColor(0);
        }


        return convertView;
    }

    /**
     * Caches a row's child views. It is stored as the row's tag so recycled rows skip the lookups.
     */
    public class ViewHolder {
        TextView tvDate, tvFlag, tvWeekday;
        View pnlItem;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

}
