/*
 * Fills one row per train result from a list of YPInfo with train number, the two stations and
 * their start or end icons, travel time, the HTML ticket summary and the lowest price. A parallel
 * status list holds one selected flag per row. The constructor seeds it with false, and getView
 * reads it to set the checkbox image, so the two lists must stay index-aligned. The shared field
 * data is overwritten on every getView call, so it only holds the row bound last.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;
import solvinix.com.utils.h12306.beans.YPInfo;

public class QPCCSelectorAdapter extends BasicAdapter {
    YPInfo data;
    ArrayList<YPInfo> Realdata;
    public String mToday;//今天的日期

    SimpleYPInfo ypInfo = null;
    LayoutInflater mInflater = null;
    int bkgColors[] = new int[]{0xFFBDC3C7, 0x00000000, 0xFFBDC3C7};
    int txtColor = 0xFF000000;

    String mYz = "硬座";
    String mRz = "软座";
    String mEd = "二等";

    int lytID = R.layout.adapter_cc_selector;
    ArrayList<Boolean> status;

    /**
     * Seeds one false flag per row so getStatus().get(index) in getView has an entry for every
     * position; with a null list no flags are added and getCount keeps getView from being called.
     */
    public QPCCSelectorAdapter(Context mContext, ArrayList<YPInfo> data) {
        this.Realdata = data;
        mInflater = LayoutInflater.from(mContext);//初始化

        if (Realdata != null) {
            //没有被选中
            for (int i = 0; i < Realdata.size(); i++) {
                getStatus().add(false);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows.
        return Realdata != null ? Realdata.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    /**
     * Lazily creates the flag list, so callers can read or add flags before any list exists.
     */
    public ArrayList<Boolean> getStatus() {
        if (status == null) {
            status = new ArrayList<>();
        }
        return status;
    }

    /**
     * The replacement list needs at least getCount() entries, or getView throws
     * IndexOutOfBoundsException on the first row past its end.
     */
    public void setStatus(ArrayList<Boolean> status) {
        this.status = status;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // The view is inflated without a parent, and its holder is cached in the tag so
            // recycled rows skip the findViewById lookups.
            convertView = mInflater.inflate(lytID, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTrain = (TextView) convertView.findViewById(R.id.textview_train);
            viewHolder.tvFz = (TextView) convertView.findViewById(R.id.textview_fz);
            viewHolder.tvDz = (TextView) convertView.findViewById(R.id.textview_dz);
            viewHolder.ivSf = (ImageView) convertView.findViewById(R.id.imageview_fz_org);//始发站起点
            viewHolder.ivZd = (ImageView) convertView.findViewById(R.id.imageview_dz_org);//终点站终点
            viewHolder.tvLs = (TextView) convertView.findViewById(R.id.textview_ls);
            viewHolder.tvLowestPrice = (TextView) convertView.findViewById(R.id.textview_price_min);
            viewHolder.tvLeftTickets = (TextView) convertView.findViewById(R.id.textview_left_tickets);
            viewHolder.tvBookIt = (TextView) convertView.findViewById(R.id.textview_book_ticket);
            viewHolder.chkBox = (ImageView) convertView.findViewById(R.id.chk_select);
            viewHolder.tvFs = (TextView) convertView.findViewById(R.id.textview_fs);
            viewHolder.tvDs = (TextView) convertView.findViewById(R.id.textview_ds);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field below is set again for each bind, because a recycled view still shows the
        // values of the row it held before.
        data = Realdata.get(index);
        viewHolder.tvTrain.setText(data.getTrain());
        viewHolder.tvFz.setText(data.getFz());
        viewHolder.tvDz.setText(data.getDz());
        // The railway_begin or railway_end icon appears only when the station is the train's
        // origin or terminus; otherwise railway_passing is shown.
        viewHolder.ivSf.setImageResource(data.isOrgStart() ? R.drawable.railway_begin : R.drawable.railway_passing);
        viewHolder.ivZd.setImageResource(data.isOrgEnd() ? R.drawable.railway_end : R.drawable.railway_passing);
        // Turns an "HH:MM" duration into Chinese units, e.g. "05:30" becomes "05时30分"; getLs()
        // must be non-null.
        viewHolder.tvLs.setText(data.getLs().replace(":", "时") + "分");
        String ypinfoString = data.getYPInfo(true);
        // An empty summary sets "" instead of skipping the call, which clears text left by a
        // recycled row.
        viewHolder.tvLeftTickets.setText(!TextUtils.isEmpty(ypinfoString) ? Html.fromHtml(ypinfoString) : "");
        // Builds the price label as "¥" + the result of Common.subZeroAndDot on the lowest price +
        // "起", so a value printed as "100" shows "¥100起".
        viewHolder.tvLowestPrice.setText(String.format("%s起", ("¥" + Common.subZeroAndDot(data.getPj().getLowestPrice()))));
        viewHolder.tvFs.setText(data.getFs());
        viewHolder.tvDs.setText(data.getDs());

        // The selected state drives the checkbox image and is re-applied per row, so recycling
        // does not carry over another row's selection.
        viewHolder.chkBox.setSelected(getStatus().get(index));

        return convertView;
    }

    /**
     * Caches the row's child views, found once at inflate time.
     */
    static class ViewHolder {
        TextView tvTrain;
        TextView tvFz;
        TextView tvDz;
        ImageView ivSf;
        ImageView ivZd;
        TextView tvFs;
        TextView tvDs;
        TextView tvLowestPrice;
        TextView tvLeftTickets;
        TextView tvBookIt;

        TextView tvLs;

        // 选中
        ImageView chkBox;
    }
}
