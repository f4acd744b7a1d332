/*
 * Lists the seat classes of one train, each with its price, a left-count label and two action
 * views that share one click listener. Exactly one of book and buPiao is visible: Common.isWuPiao
 * on the raw left count decides whether book shows, and buPiao takes the opposite state. Both
 * views carry the row index as their tag so the listener can find the TicketPrice.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.TicketPrice;
import solvinix.com.utils.Common;

public class TicketsAdapter extends BasicAdapter {
    ArrayList<TicketPrice> Realdata;
    Context context;
    View.OnClickListener mOnClickListener;

    public TicketsAdapter(Context context, ArrayList<TicketPrice> data, View.OnClickListener listener) {
        this.Realdata = data;
        this.context = context;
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
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_ticket, null);
            viewHolder = new ViewHolder();
            viewHolder.seatName = (TextView) convertView.findViewById(R.id.textview_seat_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.textview_price);
            viewHolder.leftCount = (TextView) convertView.findViewById(R.id.textview_left_count);
            viewHolder.book = (TextView) convertView.findViewById(R.id.textview_book);
            viewHolder.buPiao = (TextView) convertView.findViewById(R.id.textview_scbp);
            // Both action views share the listener and are told apart in it by their own ids;
            // their tags are refreshed on each bind.
            viewHolder.book.setOnClickListener(mOnClickListener);
            viewHolder.buPiao.setOnClickListener(mOnClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TicketPrice ticket = Realdata.get(index);

        viewHolder.seatName.setText(ticket.getSeatName());
        viewHolder.price.setText("¥" + ticket.getPrice());
        viewHolder.book.setTag(index);
        viewHolder.buPiao.setTag(index);
        viewHolder.book.setVisibility(Common.isWuPiao(ticket.getLeftCount()) ? View.GONE : View.VISIBLE);
        // Derived from book's visibility just set above, so the two views are never shown or
        // hidden together.
        viewHolder.buPiao.setVisibility(viewHolder.book.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // getLeftCount() must be non-null. The raw value goes to isWuPiao, while the label below
        // uses the trimmed value.
        String leftCount = ticket.getLeftCount().trim();
        // "0" shows "无票", "有" shows "票量充足", and anything else gets "张" appended, so "12" shows
        // "12张".
        if ("0".equals(leftCount)) {
            leftCount = "无票";
        } else if ("有".equals(leftCount)) {
            leftCount = "票量充足";
        } else {
            leftCount = leftCount + "张";
        }
        viewHolder.leftCount.setText(leftCount);
        return convertView;
    }

    public class ViewHolder {
        TextView seatName;
        TextView price;
        TextView leftCount;
        TextView book;
        TextView buPiao;
    }

}
