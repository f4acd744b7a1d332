/*
 * Shows each passenger as a row with name, ID type and number, identity-check status, a coloured
 * mobile-check status and a checkbox image. The checkbox image is driven by a parallel selected
 * list holding one Integer per passenger, where 1 means selected. getView only reads that list, so
 * callers change selection through getSelected() or setSelected(), and changes appear on the next
 * getView.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.h12306.beans.Passenger;

public class PassengerAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Passenger> mArrays;
    ArrayList<Integer> selected;
    int mCount;

    public PassengerAdapter(Context context,
            ArrayList<Passenger> arrayList) {
        this.mContext = context;
        this.mArrays = arrayList;

        // Seeds one 0 (unselected) per passenger so that getView's get(position) has an entry for
        // every row.
        if (mArrays != null) {
            for (int i = 0; i < mArrays.size(); i++) {
                getSelected().add(0);
            }
        }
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

        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.adapter_passenger, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.tv_seat_name);
            holder.idType = (TextView) convertView.findViewById(R.id.tv_id_type);
            holder.state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.stateMobile = (TextView) convertView.findViewById(R.id.tv_state_mobile);
            holder.checked = (ImageView) convertView.findViewById(R.id.iv_passenger_checked);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Passenger passenger = mArrays.get(position);

        holder.name.setText(passenger.getName());
        holder.idType.setText(String.format("%s %s",
                passenger.getTypeCodeDescri(),
                passenger.getIdNo()
        )
        );
        // The check status is shown in a fixed blue through a font tag parsed by Html.fromHtml.
        holder.state.setText(Html.fromHtml(String.format("身份核验：<font color=\"%s\">%s</font>", "#0099FF", passenger.getCheckStatus())));

        // Only exactly "Y" counts as passed and is shown in blue. Any other value shows 未通过 in
        // red.
        boolean mobileOK = passenger.getPassenger_mobile_status().equals("Y");
        String status = mobileOK ? "已通过" : "未通过";
        String color = mobileOK ? "#0099FF" : "#FF0000";
        holder.stateMobile.setText(Html.fromHtml(String.format("手机核验：<font color=\"%s\">%s</font>", color, status)));

        // Any value other than 1 shows the unselected box. The list needs at least position+1
        // entries, or get throws IndexOutOfBoundsException.
        int drawableId = (getSelected().get(position) == 1) ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected;
        holder.checked.setImageResource(drawableId);

        return convertView;
    }

    public ArrayList<Integer> getSelected() {

        // Created lazily, so the constructor can add to it, and a null passed to setSelected
        // becomes an empty list on the next access.
        if (selected == null) {
            selected = new ArrayList<Integer>();
        }

        return selected;
    }

    public void setSelected(ArrayList<Integer> selected) {
        this.selected = selected;
    }

    public class ViewHolder {

        TextView name;
        TextView idType;
        TextView state;
        TextView stateMobile;
        ImageView checked;
    }
}
