package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.general.KeyValueTypeSelectable;

/**
 * A multi-select list: each row shows an item's value and whether it is selected. The list is the
 * caller's; it changes the items and calls notifyDataSetChanged.
 */
public class DDJAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<KeyValueTypeSelectable> mArrays;

    public DDJAdapter(Context context, ArrayList<KeyValueTypeSelectable> items) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ddj, parent, false);
        }
        KeyValueTypeSelectable item = mArrays.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getValue());
        ((CheckBox) convertView.findViewById(R.id.chk_selected)).setChecked(item.isSelected());
        return convertView;
    }
}
