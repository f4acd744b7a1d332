package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.HistoryZZCX;

/**
 * The From–To lines of the query history, one row each (tv_fz, tv_dz).
 */
public class HistoryLineAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<HistoryZZCX> mArrays;

    public HistoryLineAdapter(Context context, ArrayList<HistoryZZCX> items) {
        mContext = context;
        mArrays = items;
    }

    @Override
    public int getCount() {
        return mArrays.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_line, parent, false);
        }
        HistoryZZCX item = mArrays.get(position);
        ((TextView) convertView.findViewById(R.id.tv_fz)).setText(item.getFz());
        ((TextView) convertView.findViewById(R.id.tv_dz)).setText(item.getDz());
        return convertView;
    }
}
