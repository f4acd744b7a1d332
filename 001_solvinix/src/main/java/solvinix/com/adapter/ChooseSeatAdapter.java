/*
 * Shows seats as a list in which each row is an inner list of Seat objects, laid out into up to
 * ten fixed panels of the row layout. getView walks the four parallel id arrays with one index to
 * find each panel's title, icon and flag. It hides panels past the row's seat count and tags each
 * shown panel with a "row-column" key. Only seats of type 1 get the shared click listener. The
 * caller fills the item state map, which decides which panels show their flag, and redraws the
 * list to update it.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.pojo.Seat;

public class ChooseSeatAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Outer list is rows; each inner list is one row's seats in panel order, and only its first
     * ten are shown since there are ten panels.
     */
    ArrayList<ArrayList<Seat>> mArrays;
    View.OnClickListener seatClickListener;
    /**
     * Keys are "row-column" strings as built in getView; only whether a key is present is read
     * here, never its value.
     */
    HashMap<String, String> itemStates;

    public ChooseSeatAdapter(final Context context, final ArrayList<ArrayList<Seat>> items, View.OnClickListener seatClickListener) {
        mContext = context;
        mArrays = items;
        setSeatClickListener(seatClickListener);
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
     * The four id arrays are parallel: index i in each names the panel, title, icon and flag of
     * the same seat slot, so they must keep the same length and order.
     */
    int[] pnlIds = new int[]{
            R.id.pnl_seat1,
            R.id.pnl_seat2,
            R.id.pnl_seat3,
            R.id.pnl_seat4,
            R.id.pnl_seat5,
            R.id.pnl_seat6,
            R.id.pnl_seat7,
            R.id.pnl_seat8,
            R.id.pnl_seat9,
            R.id.pnl_seat10,
    };

    int[] tvIds = new int[]{
            R.id.tv_seat1,
            R.id.tv_seat2,
            R.id.tv_seat3,
            R.id.tv_seat4,
            R.id.tv_seat5,
            R.id.tv_seat6,
            R.id.tv_seat7,
            R.id.tv_seat8,
            R.id.tv_seat9,
            R.id.tv_seat10,
    };

    int[] ivIds = new int[]{
            R.id.img_seat1,
            R.id.img_seat2,
            R.id.img_seat3,
            R.id.img_seat4,
            R.id.img_seat5,
            R.id.img_seat6,
            R.id.img_seat7,
            R.id.img_seat8,
            R.id.img_seat9,
            R.id.img_seat10,
    };

    int[] flagIds = new int[]{
            R.id.img_flag1,
            R.id.img_flag2,
            R.id.img_flag3,
            R.id.img_flag4,
            R.id.img_flag5,
            R.id.img_flag6,
            R.id.img_flag7,
            R.id.img_flag8,
            R.id.img_flag9,
            R.id.img_flag10,
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_seat_row,
                    null);
            holder = new ViewHolder();
            // Only the row root is cached; the child views are looked up again on every bind.
            holder.panels = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArrayList<Seat> seatList = mArrays.get(position);

        for (int i = 0; i < pnlIds.length; i++) {
            View view = holder.panels.findViewById(pnlIds[i]);
            //有座位数据时显示，否则隐藏
            if (i < seatList.size()) {
                Seat seat = seatList.get(i);
                TextView tvTitle = view.findViewById(tvIds[i]);
                ImageView imgSeat = view.findViewById(ivIds[i]);
                ImageView imgFlag = view.findViewById(flagIds[i]);

                makeView(seat, tvTitle, imgSeat);

                // For row 3 and the seat at index 2 the key is "3-2", which must match the keys
                // stored in itemStates.
                String key = String.format("%d-%d", position, i);
                view.setTag(key);
                // Both calls run for every shown panel because a recycled panel may still carry a
                // listener from a selectable seat bound earlier.
                view.setClickable(seat.getType() == 1);
                view.setOnClickListener(seat.getType() == 1 ? getSeatClickListener() : null);

                // Flag visibility is set both ways on each bind so a recycled panel does not keep
                // another row's flag.
                imgFlag.setVisibility(getItemStates().containsKey(key) ? View.VISIBLE : View.GONE);

                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Types 0 and 2 make the icon INVISIBLE rather than GONE, so it still takes its space and
     * titles stay aligned with selectable seats.
     */
    public void makeView(Seat seat, TextView title, ImageView mark) {
        switch (seat.getType()) {
            case 0:
                mark.setVisibility(View.INVISIBLE);
                title.setText(seat.getTitle());
                break;
            case 1://可选座位
                mark.setImageResource(R.drawable.seat);
                mark.setVisibility(View.VISIBLE);
                title.setText(seat.getTitle());
                break;
            case 2:
                mark.setVisibility(View.INVISIBLE);
                title.setText(seat.getTitle());
                break;
        }
    }

    public class ViewHolder {
        View panels;
    }

    public View.OnClickListener getSeatClickListener() {
        return seatClickListener;
    }

    public void setSeatClickListener(View.OnClickListener seatClickListener) {
        this.seatClickListener = seatClickListener;
    }

    /**
     * Created lazily, so it never returns null; after setItemStates(null) the next call starts a
     * fresh empty map.
     */
    public HashMap<String, String> getItemStates() {
        if (itemStates == null) {
            itemStates = new HashMap<String, String>();
        }
        return itemStates;
    }

    public void setItemStates(HashMap<String, String> itemStates) {
        this.itemStates = itemStates;
    }
}
