/*
 * Renders a list of BuPiao entries, one row per ticket segment, with a progress marker at
 * currentIndex. getView binds each row through a cached ViewHolder and resets every optional
 * panel. It then shows the spinner or the tickets panel depending on where the row lies relative
 * to currentIndex. Row 0 shows only a description, while later rows show boarding and alighting
 * stations plus any nonzero extra-station counts. setCurrentIndex only stores the value, so
 * callers must refresh the list for rows to rebind.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.BuPiao;

public class BuPiaoAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<BuPiao> mArrays;
    /**
     * Rows before this index show the tickets panel, the row at it shows a spinner, and rows after
     * it show neither; it defaults to 0.
     */
    int currentIndex;

    public BuPiaoAdapter(Context context, ArrayList<BuPiao> arrayList) {
        this.mContext = context;
        this.mArrays = arrayList;
    }


    @Override
    public int getCount() {
        // A null list yields -1 rather than 0.
        return mArrays != null ? mArrays.size() : -1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the BuPiao, so code that needs the entry has to
        // read mArrays.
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
            // Inflated without a parent, so the root's layout params from the XML are not applied;
            // the holder is stored as the tag for later reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bupiao, null);
            holder = new ViewHolder();
            holder.tvMaiPiao = convertView.findViewById(R.id.tv_mp);
            holder.tvFz = convertView.findViewById(R.id.tv_fz);
            holder.tvDz = convertView.findViewById(R.id.tv_dz);
            holder.tvBpBefore = convertView.findViewById(R.id.tv_bp_before);
            holder.tvBpMid = convertView.findViewById(R.id.tv_bp_mid);
            holder.tvBpAfter = convertView.findViewById(R.id.tv_bp_after);
            holder.tvDiscri = convertView.findViewById(R.id.tv_discri);
            holder.tvSite = convertView.findViewById(R.id.tv_site);
            holder.tvLeftTickets = convertView.findViewById(R.id.tv_tickets);

            holder.pnlLine = convertView.findViewById(R.id.pnl_line);
            holder.pnlBpBefore = convertView.findViewById(R.id.pnl_bq_before);
            holder.pnlBpMid = convertView.findViewById(R.id.pnl_bq_mid);
            holder.pnlBpAfter = convertView.findViewById(R.id.pnl_bq_after);
            holder.pnlTickets = convertView.findViewById(R.id.pnl_tickets);
            holder.progressBar = convertView.findViewById(R.id.pb_loading);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BuPiao buPiao = mArrays.get(position);

        // Recycled rows may carry state from another position, so each optional panel is hidden
        // before this row decides what to show.
        holder.pnlBpBefore.setVisibility(View.GONE);
        holder.pnlBpMid.setVisibility(View.GONE);
        holder.pnlBpAfter.setVisibility(View.GONE);

        holder.progressBar.setVisibility(View.GONE);
        holder.pnlTickets.setVisibility(View.GONE);

        holder.tvMaiPiao.setText(String.format("买票：%s - %s", buPiao.getMaiPiaoFz(), buPiao.getMaiPiaoDz()));
        // Example with currentIndex 2: rows 0 and 1 show the tickets panel, row 2 shows the
        // spinner, and rows 3 onward show neither.
        if (position == getCurrentIndex()) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (position < getCurrentIndex()) {
            holder.pnlTickets.setVisibility(View.VISIBLE);
        }
        //第一条为买票起始
        if (position == 0) {
            holder.pnlLine.setVisibility(View.GONE);
            holder.tvDiscri.setVisibility(View.VISIBLE);
        } else {
            holder.pnlLine.setVisibility(View.VISIBLE);
            holder.tvDiscri.setVisibility(View.GONE);

            holder.tvFz.setText(String.format("%s上车", buPiao.getShangChhe()));
            holder.tvDz.setText(String.format("%s下车", buPiao.getXiaChe()));
            // Each extra-station panel appears only for a count above 0, e.g. 3 produces 补3站; a
            // zero or negative count keeps it hidden.
            if (buPiao.getBzBefore() > 0) {
                holder.tvBpBefore.setText(String.format("补%d站", buPiao.getBzBefore()));
                holder.pnlBpBefore.setVisibility(View.VISIBLE);
            }
            if (buPiao.getBzMiddle() > 0) {
                holder.tvBpMid.setText(String.format("补%d站", buPiao.getBzMiddle()));
                holder.pnlBpMid.setVisibility(View.VISIBLE);
            }
            if (buPiao.getBzAfter() > 0) {
                holder.tvBpAfter.setText(String.format("补%d站", buPiao.getBzAfter()));
                holder.pnlBpAfter.setVisibility(View.VISIBLE);
            }
        }
        holder.tvSite.setText(buPiao.getSite());
        holder.tvLeftTickets.setText(buPiao.getLeftTickets());
        // Grey when the ticket text is empty or reads 无票, orange otherwise.
        holder.tvLeftTickets.setTextColor(TextUtils.isEmpty(buPiao.getLeftTickets()) || "无票".equals(buPiao.getLeftTickets()) ? 0XFFBFBFBF : 0XFFFF9900);
        // Once the current row has ticket text, the tickets panel replaces the spinner, overriding
        // the earlier choice for that row.
        if (getCurrentIndex() == position && !TextUtils.isEmpty(buPiao.getLeftTickets())) {
            holder.pnlTickets.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);

        }

        return convertView;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    public class ViewHolder {
        TextView tvMaiPiao;
        TextView tvFz;
        TextView tvDz;

        TextView tvBpBefore;
        TextView tvBpMid;
        TextView tvBpAfter;
        TextView tvDiscri;
        TextView tvSite;
        TextView tvLeftTickets;

        View pnlBpBefore;
        View pnlBpMid;
        View pnlBpAfter;
        View pnlLine;
        View pnlTickets;
        View progressBar;
    }

}
