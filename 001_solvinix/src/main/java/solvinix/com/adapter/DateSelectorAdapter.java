/*
 * Lists DateInfo entries as date, flag and weekday cells and highlights the one at currentIndex
 * with white text on a grey background. The index is read only while binding, so after
 * setCurrentIndex the list must be redrawn, for example with notifyDataSetChanged, before the
 * change shows.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.DateInfo;

public class DateSelectorAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<DateInfo> mArrays;

    public DateSelectorAdapter(final Context context, final ArrayList<DateInfo> items) {
        mContext = context;
        mArrays = items;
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

    /**
     * Defaults to 0, so the first date is highlighted until a caller sets another index; an index
     * outside the list highlights no row.
     */
    int currentIndex;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_date_selector,
                    null);
            holder = new ViewHolder();
            holder.tvDate = convertView.findViewById(R.id.tv_date);
            holder.tvFlag = convertView.findViewById(R.id.tv_flg);
            holder.tvWeekday = convertView.findViewById(R.id.tv_weekday);
            holder.pnlItem = convertView.findViewById(R.id.pnl_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DateInfo item = mArrays.get(position);
        holder.tvDate.setText(item.getDate());
        holder.tvFlag.setText(item.getFlag());
        holder.tvWeekday.setText(item.getWeekDay());

        // Both branches set every colour because a recycled row would otherwise keep the highlight
        // of the row bound into it earlier.
        if (getCurrentIndex() == position) {//点中状态

            holder.tvDate.setTextColor(Color.WHITE);
            holder.tvFlag.setTextColor(Color.WHITE);
            holder.tvWeekday.setTextColor(Color.WHITE);
            holder.pnlItem.setBackgroundColor(0xFFBFBFBF);
        } else {//默认状态

            holder.tvDate.setTextColor(Color.BLACK);
            holder.tvFlag.setTextColor(Color.BLACK);
            holder.tvWeekday.setTextColor(Color.BLACK);
            // Colour 0 is fully transparent, so the list's own background shows through.
            holder.pnlItem.setBackgroundColor(0);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView tvDate;
        TextView tvFlag;
        TextView tvWeekday;
        View pnlItem;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
