package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;

/**
 * The stations of the query history, one cell each (tv_title).
 */
public class HistoryZmAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> mArrays;

    public HistoryZmAdapter(Context context, ArrayList<String> items) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_zm, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mArrays.get(position));
        return convertView;
    }
}
