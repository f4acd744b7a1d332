package solvinix.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.TransferAdapterInfo;

/**
 * One row a transfer station: its name, km and trains before and after the change, the total
 * km, and a button for the ways to change there, whose tag is the row.
 */
public class TransferAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TransferAdapterInfo> list;
    private View.OnClickListener onClickListener;

    public TransferAdapter(Context context, ArrayList<TransferAdapterInfo> list, View.OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
    }

    public int getCount() {
        return list != null ? list.size() : -1;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_transfer, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.distance1 = (TextView) convertView.findViewById(R.id.tv_distance1);
            holder.distance2 = (TextView) convertView.findViewById(R.id.tv_distance2);
            holder.distance3 = (TextView) convertView.findViewById(R.id.tv_distance3);
            holder.trainsCount1 = (TextView) convertView.findViewById(R.id.tv_trainsCount1);
            holder.trainsCount2 = (TextView) convertView.findViewById(R.id.tv_trainsCount2);
            holder.ways = convertView.findViewById(R.id.tv_ways);
            holder.ways.setOnClickListener(onClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransferAdapterInfo data = list.get(position);
        holder.title.setText(data.getMainStationName());
        holder.distance1.setText(data.getDis1());
        holder.distance2.setText(data.getDis2());
        holder.distance3.setText(data.getDis3());
        holder.trainsCount1.setText(data.getTc1());
        holder.trainsCount2.setText(data.getTc2());
        holder.ways.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView distance1;
        TextView distance2;
        TextView distance3;
        TextView trainsCount1;
        TextView trainsCount2;
        View ways;
    }
}
