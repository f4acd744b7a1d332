/*
 * Binds TrainInfo rows to the item_zzcx_classic layout as fixed columns: train number, stations
 * and times, four raw fare values and a ypInfo text line. The constructor captures today's date
 * and, when overflow settings are enabled, a cut-off date. getView uses both to turn the row's Ex1
 * flag into a run-status text. For flags other than 1 that text replaces the duration, coloured by
 * the flag. Row views are recycled through a ViewHolder stored as the view tag.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.utils.DateUtils;
import com.sm.view.ScrollForeverTextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;

public class ZZCXClassicAdapter extends BasicAdapter
{
    /**
     * Reassigned on every getView call, so it only refers to the row being bound.
     */
    private ViewHolder holder;
    ArrayList<TrainInfo> Realdata;
    TrainInfo data;
    SimpleYPInfo ypInfo = null;
    LayoutInflater mInflater = null;
    /**
     * Index 0 colours rows whose flag is 1, and index 1 colours all others.
     */
    int[] txtColors = new int[]
    { 0xFF08088A, 0xFFFF0000 };
    String mToday;
    String mYz = "硬座", mRz = "软座", mEd = "二等";
    int lytID = R.layout.item_zzcx_classic;
    OverflowTrainSettings overflowTrainSettings;
    /**
     * Cut-off as a yyyyMMdd integer. It is set only when overflow is enabled, and it is read only
     * behind the same isEnable() check.
     */
    int overflowDate;
    public ZZCXClassicAdapter(Context context, ArrayList<TrainInfo> Realdata, FFlag flag)
    {
        this.Realdata = Realdata;
        mInflater = LayoutInflater.from(context);
        mToday = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
        setFlag(flag);
        overflowTrainSettings = SmApplication.getOverflowTrainSettings();
        if (overflowTrainSettings.isEnable()) {
            overflowDate = DateUtils.dayOfTomorrow(Integer.valueOf(mToday), overflowTrainSettings.getDays());
        }
    }

    @Override
    public int getCount()
    {
        // Returns -1 instead of 0 when the list is null.
        return (Realdata != null ? Realdata.size() : -1);
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position rather than the TrainInfo.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated without a parent, so root layout parameters from the XML are not applied.
            convertView = mInflater.inflate(lytID, null);
            holder = new ViewHolder();
            holder.Sys_CC = (TextView) convertView.findViewById(R.id.Sys_CC);
            holder.Sys_CCDJ = (TextView) convertView.findViewById(R.id.Sys_CCDJ);
            holder.Sys_kz = (TextView) convertView.findViewById(R.id.Sys_kz);
            holder.Sys_kd = (TextView) convertView.findViewById(R.id.Sys_kd);
            holder.Sys_dz = (TextView) convertView.findViewById(R.id.Sys_dz);
            holder.Sys_dd = (TextView) convertView.findViewById(R.id.Sys_dd);
            holder.Sys_sit1 = (TextView) convertView.findViewById(R.id.Sys_sit1);
            holder.Sys_sit2 = (TextView) convertView.findViewById(R.id.Sys_sit2);
            holder.Sys_sit3 = (TextView) convertView.findViewById(R.id.Sys_sit3);
            holder.Sys_sit4 = (TextView) convertView.findViewById(R.id.Sys_sit4);
            holder.Sys_ls = (TextView) convertView.findViewById(R.id.Sys_ls);
            holder.tv_yp = (ScrollForeverTextView) convertView.findViewById(R.id.tv_yp);
            holder.tvBooking = (View) convertView.findViewById(R.id.tv_direct_book);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        data = (TrainInfo) Realdata.get(index);

        if (holder.Sys_CCDJ != null)
        {
            holder.Sys_CCDJ.setEnabled(true);
        }

        // ID赋值
        holder.Sys_CC.setTag(data.ID);
        String cc = Common.removeLastZM(data.CC);
        holder.Sys_CC.setText(cc);
        holder.Sys_CCDJ.setText(data.DJ);
        holder.Sys_kd.setText(data.KD);
        holder.Sys_kz.setText(data.FZ.replace("　", ""));
        holder.Sys_dz.setText(data.DZ.replace("　", ""));
        holder.Sys_dd.setText(data.DD1);
        holder.Sys_ls.setText(Common.time2humanTime_short(data.LS));
        // Requires a non-null PJ, because these lines dereference it with no check. The raw
        // strings, including any "—" placeholder, are shown as they are.
        holder.Sys_sit1.setText(data.PJ.YZ);
        holder.Sys_sit2.setText(data.PJ.RZ);
        holder.Sys_sit3.setText(data.PJ.ED);
        holder.Sys_sit4.setText(data.PJ.YD);

        // Ex1 must hold an Integer. A null value throws while unboxing.
        int nBookflag = (Integer) data.Ex1;

        String sRuntoday = "";

        switch (nBookflag)
        {
            case 0:
                switch (data.kxzq)
                {
                    case 1:
                        sRuntoday = "今日停开";
                        break;
                    case 2:
                        sRuntoday = "隔日开行";
                        break;
                    case 7:
                        // For weekly trains, tkMode changes which date and overload of RunInWeek
                        // are used. The tkMode check after this switch then replaces the text
                        // anyway.
                        if (data.tkMode)
                        {
                            sRuntoday = "周" + Common.RunInWeek(data.kxgl, DateUtils.dayOfTomorrow(data.ksrq, data.yxts), true) + "开行";
                        }
                        else
                        {
                            sRuntoday = "周" + Common.RunInWeek(data.kxgl, data.ksrq) + "开行";
                        }
                        break;
                    default:
                        sRuntoday = "非每日开";
                        break;
                }
                // For flag 0, tkMode replaces whatever the kxzq switch chose. For flag 2, tkMode
                // has no effect here.
                if (data.tkMode)
                {
                    sRuntoday = "今日停运";
                }
                break;
            case 2:
                // The run date is derived from ksrq and yxts and compared as a yyyyMMdd integer.
                // It is marked stopped when it falls after the overflow cut-off or after the JSRQ
                // of the basic run info.
                String rq = String.valueOf( DateUtils.dayOfTomorrow(data.ksrq, data.yxts));
                if (overflowTrainSettings.isEnable() && Integer.valueOf(rq) > overflowDate)
                {
                    sRuntoday = "停运";
                }
                else if (Integer.valueOf(rq) > data.getBasicYunXingInfo().getJsrq())
                    sRuntoday = "停运";
                else
                    sRuntoday = formatKsrq(rq) + "开行";
                break;
            default:
                break;
        }

        // Flag 1 keeps the duration set above. Any other flag replaces it, even with an empty
        // string when the flag matches no case.
        if (nBookflag != 1)
        {
            holder.Sys_ls.setText(sRuntoday);
        }
        // The colour is set on every bind, so recycled views never keep the previous row's colour.
        holder.Sys_ls.setTextColor((nBookflag == 1 ? txtColors[0] : txtColors[1]));

        ypInfo = data.ypInfo;
        // When ypInfo is null the ticket text and booking button are cleared and hidden, so a
        // recycled view does not keep those of its previous row.
        if (ypInfo != null)
        {
            // A space is prepended before the ticket text, and the text's parent container is made
            // visible.
            holder.tv_yp.setText(" " + ypInfo.getYPStr());
            ((View) holder.tv_yp.getParent()).setVisibility(View.VISIBLE);

            // The booking view appears only when ypInfo carries a payload.
            holder.tvBooking.setVisibility(ypInfo.getPayload() == null ? View.GONE : View.VISIBLE);
        }
        else
        {
            holder.tv_yp.setText("");
            ((View) holder.tv_yp.getParent()).setVisibility(View.GONE);
            holder.tvBooking.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder
    {
        TextView Sys_CC = null;// 车次
        TextView Sys_CCDJ = null;// 车次等级
        TextView Sys_kd = null;
        TextView Sys_dd = null;
        TextView Sys_kz = null;
        TextView Sys_dz = null;
        TextView Sys_sit1 = null;// 硬座
        TextView Sys_sit2 = null;// 软座
        TextView Sys_sit3 = null;// 二等
        TextView Sys_sit4 = null;// 一等
        TextView Sys_ls = null;// 历时
        ScrollForeverTextView tv_yp = null;
        View tvBooking = null;
    }
}
