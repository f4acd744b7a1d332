/*
 * Lists chosen passengers, each row showing the seat class and price picked for that passenger and
 * the passenger's name. A passenger's ticket index points into the shared seat list, so that index
 * must stay inside the seat list's range. The click listener is attached once per inflated seat
 * view, and each bind re-tags it with the row index so the listener can tell which passenger was
 * tapped.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.TicketPassenger;
import solvinix.com.utils.h12306.beans.SeatInfo;

public class TicketPassengerAdapter extends BasicAdapter {
    ArrayList<TicketPassenger> Realdata;
    ArrayList<SeatInfo> seatList;
    Context context;
    View.OnClickListener mOnClickListener;

    public TicketPassengerAdapter(Context context, ArrayList<SeatInfo> seatList, ArrayList<TicketPassenger> data, View.OnClickListener listener) {
        this.Realdata = data;
        this.context = context;
        this.seatList = seatList;
        this.mOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return Realdata != null ? Realdata.size() : -1;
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
    public View getView(final int index, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_ticket_passenger, null);
            viewHolder = new ViewHolder();
            viewHolder.seatName = (TextView) convertView.findViewById(R.id.tv_seat_name);
            viewHolder.passengerName = (TextView) convertView.findViewById(R.id.textview_passenger_name);
            // Attached only at inflate time; recycled rows keep it and only their tag changes.
            viewHolder.seatName.setOnClickListener(mOnClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TicketPassenger passenger = Realdata.get(index);
        // Joins seat name, "¥", price and "元", so seat "硬卧" priced "100" reads "硬卧¥100元".
        viewHolder.seatName.setText(seatList.get(passenger.getTicketIndex()).getSeatName() + "¥" + seatList.get(passenger.getTicketIndex()).getPrice() + "元");
        // Re-tagged on every bind so that a recycled row reports its current index, not an old
        // one.
        viewHolder.seatName.setTag(index);
        viewHolder.passengerName.setText(passenger.getPassenger().getName());
        return convertView;
    }

    public class ViewHolder {
        TextView seatName;
        TextView passengerName;
    }
}
