/*
 * Shows a list of BuPiao rows in adapter_bupiao views and marks progress through them with
 * currentIndex. Rows before currentIndex show the tickets panel. The current row shows a progress
 * bar until its left-ticket text arrives. Later rows show neither. Row 0 shows only the
 * description text. Every other row shows its boarding and alighting stations and up to three
 * extra-station badges. currentIndex is read only in getView, so a new value appears only once the
 * rows are rebound.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.BuPiao;

/**
 * <pre>
 *     desc   : 转乘2 适配器
 * </pre>
 */

public class TransferAdapter2 extends BaseAdapter {
    Context mContext;

    ArrayList<BuPiao> mArrays;

    /**
     * Position of the row now in progress. As an int field it starts at 0, so the first row counts
     * as current until setCurrentIndex is called.
     */
    int currentIndex;

    public TransferAdapter2(Context context, ArrayList<BuPiao> arrays) {
        mContext = context;
        // The caller's list is kept by reference, so changes the caller makes to it show up the
        // next time the rows are bound.
        mArrays = arrays;
    }


    @Override
    public int getCount() {
        return mArrays != null ? mArrays.size() : -1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the BuPiao at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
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

            // Storing the holder as the tag lets recycled views skip the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BuPiao piao = mArrays.get(position);

        // A recycled view keeps the visibility it had for the row it showed last. Every optional
        // part is reset to GONE here before this row's state is applied, so a badge or progress
        // bar from another row cannot remain.
        holder.pnlBpBefore.setVisibility(View.GONE);
        holder.pnlBpMid.setVisibility(View.GONE);
        holder.pnlBpAfter.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.pnlTickets.setVisibility(View.GONE);

        holder.tvMaiPiao.setText(String.format("买票：%s - %s", piao.getMaiPiaoFz(), piao.getMaiPiaoDz()));

        // Example with currentIndex 2: row 2 gets the progress bar, rows 0 and 1 get the tickets
        // panel, and rows 3 and up show neither.
        if (position == getCurrentIndex()) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (position < getCurrentIndex()) {
            holder.pnlTickets.setVisibility(View.VISIBLE);
        }
        // Row 0 hides the connecting line and shows tvDiscri. Station names and badges are filled
        // only for later rows, so row 0's station views keep whatever text the layout or a
        // recycled row left in them.
        if (position == 0) {
            holder.pnlLine.setVisibility(View.GONE);
            holder.tvDiscri.setVisibility(View.VISIBLE);
        } else {
            holder.pnlLine.setVisibility(View.VISIBLE);
            holder.tvDiscri.setVisibility(View.GONE);

            holder.tvFz.setText(String.format("%s上车", piao.getShangChhe()));
            holder.tvDz.setText(String.format("%s下车", piao.getXiaChe()));

            // Each badge is shown only for a positive count. For example, getBzBefore() of 3 shows
            // "补3站" before the segment, while 0 or a negative count leaves that panel hidden.
            if (piao.getBzBefore() > 0) {
                holder.tvBpBefore.setText(String.format("补%d站", piao.getBzBefore()));
                holder.pnlBpBefore.setVisibility(View.VISIBLE);
            }
            if (piao.getBzMiddle() > 0) {
                holder.tvBpMid.setText(String.format("补%d站", piao.getBzMiddle()));
                holder.pnlBpMid.setVisibility(View.VISIBLE);
            }
            if (piao.getBzAfter() > 0) {
                holder.tvBpAfter.setText(String.format("补%d站", piao.getBzAfter()));
                holder.pnlBpAfter.setVisibility(View.VISIBLE);
            }
        }

        holder.tvSite.setText(piao.getSite());
        holder.tvLeftTickets.setText(piao.getLeftTickets());
        // The text is orange (ff,99,00) when it is non-empty and not equal to "无票". It is grey
        // (bf,bf,bf) when empty or "无票".
        holder.tvLeftTickets.setTextColor(!TextUtils.isEmpty(piao.getLeftTickets()) && !"无票".equals(piao.getLeftTickets()) ? Color.rgb(0xff, 0x99, 0x00) : Color.rgb(0xbf, 0xbf, 0xbf));

        // Once the current row has left-ticket text, this overrides the earlier branch: the
        // tickets panel replaces the progress bar.
        if (getCurrentIndex() == position && !TextUtils.isEmpty(piao.getLeftTickets())) {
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
     * Caches the child views of one inflated row, held in that row view's tag.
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

        View pnlLine;

        View pnlBpBefore;
        View pnlBpMid;
        View pnlBpAfter;

        View pnlTickets;

        View progressBar;
    }
}
