package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;

/**
 * The trains of a rotation in running order; the row at index (the current train) is marked.
 */
public class JiaoLuAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> mArrays;
    int index;
    int fontSize;

    public JiaoLuAdapter(Context context, ArrayList<String> items, int index) {
        mContext = context;
        mArrays = items;
        this.index = index;
    }

    @Override
    public int getCount() {
        return mArrays != null ? mArrays.size() : 0;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jiaolu, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_title);
        tv.setText(mArrays.get(position));
        // a font size of zero or less keeps the layout's size
        if (fontSize > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        boolean current = position == index;
        tv.setSelected(current);
        tv.setTextColor(current ? Color.WHITE : Color.BLACK);
        convertView.setBackgroundColor(current ? 0xFF4B8BD8 : 0);
        return convertView;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
