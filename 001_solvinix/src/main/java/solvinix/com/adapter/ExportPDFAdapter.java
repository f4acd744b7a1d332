/*
 * Binds TrainInfo records into item_export_pdf rows: train number, station and time fields, the PJ
 * values and a running-status note. The constructor reads today's date and the overflow settings
 * once. getView then stores the current record in trainInfo, and every getter call during that
 * bind reads it, so the field only has meaning inside a single getView. The note depends on the
 * record's Ex1 mode, and the row number adds fromIndex so numbering can continue from an earlier
 * block of trains.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.List;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;

public class ExportPDFAdapter extends BasicAdapter {

    LayoutInflater mInflater = null;
    List<TrainInfo> list = null;

    TrainInfo trainInfo;

    /**
     * Today as a yyyyMMdd string, parsed back to an integer when the overflow date is computed.
     */
    public String mToday = "";
    /**
     * Offset added to row numbers; with fromIndex 20 the first row shows 21.
     */
    int fromIndex;

    public ExportPDFAdapter(Context context, List<TrainInfo> list, int fontSize,
                            int index) {

        setList(list);
        setFontSize(fontSize);
        setFromIndex(index);

        this.mInflater = LayoutInflater.from(context);

        mToday = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");

        // Read once here, so later changes to the application's overflow settings only reach
        // adapters created afterwards.
        overflowTrainSettings = SmApplication.getOverflowTrainSettings();

        if (overflowTrainSettings.isEnable()) {
            // Computed only when the feature is enabled; otherwise overflowDate stays 0, and case
            // 2 in getView reads it only when enabled.
            overflowDate = DateUtils.dayOfTomorrow(
                    Integer.valueOf(mToday), overflowTrainSettings.getDays());
        }
    }

    OverflowTrainSettings overflowTrainSettings;
    /**
     * The last value of d, as produced by DateUtils.dayOfTomorrow from today and the configured
     * days, that case 2 still shows as running.
     */
    int overflowDate;

    @Override
    public FFlag getFlag() {
        return super.getFlag();
    }

    @Override
    public void setFlag(FFlag flag) {
        super.setFlag(flag);

    }

    /**
     * A single field reused by every bind; it always refers to the holder of the view being bound
     * in the current getView call.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_export_pdf, null);// 加载自定义布局
            // The font size is applied to every TextView in the tree only when the row is
            // inflated; recycled rows keep the size they were created with.
            setFontSize((ViewGroup) convertView, getFontSize());

            holder = new ViewHolder();

            holder.pad_cc = convertView.findViewById(R.id.Sys_CC);
            holder.pad_lcdj = convertView.findViewById(R.id.pad_lcdj);
            holder.pad_sfzd = convertView.findViewById(R.id.pad_sfzd);
            holder.pad_fz = convertView.findViewById(R.id.pad_fz);
            holder.pad_fs = convertView.findViewById(R.id.pad_fs);
            holder.pad_dz = convertView.findViewById(R.id.pad_dz);
            holder.pad_ds = convertView.findViewById(R.id.pad_ds);
            holder.pad_lc = convertView.findViewById(R.id.pad_lc);
            holder.pad_ls = convertView.findViewById(R.id.pad_ls);
            holder.pad_yz = convertView.findViewById(R.id.pad_yz);
            holder.pad_rz = convertView.findViewById(R.id.pad_rz);
            holder.pad_ed = convertView.findViewById(R.id.pad_ed);
            holder.pad_yd = convertView.findViewById(R.id.pad_yd);
            holder.pad_yw = convertView.findViewById(R.id.pad_yw);
            holder.pad_rw = convertView.findViewById(R.id.pad_rw);
            holder.pad_state = convertView.findViewById(R.id.pad_kx_flag);
            holder.Sys_flag_sf = convertView.findViewById(R.id.pad_img_sf);
            holder.Sys_flag_zd = convertView.findViewById(R.id.pad_img_zd);

            holder.ivFxh = convertView.findViewById(R.id.iv_fxh);

            holder.tvNo = convertView.findViewById(R.id.pad_number);
            holder.tvDuration = convertView.findViewById(R.id.pad_tlsj);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every read below goes through this field, so it must be set before any of them.
        setTrainInfo((TrainInfo) getList().get(position));

        // Enabled again on each bind in case a recycled view was disabled elsewhere.
        if (holder.pad_lcdj != null)
            holder.pad_lcdj.setEnabled(true);

        holder.pad_cc.setTag(getTrainInfo().ID);
        holder.pad_cc.setText(Common.removeLastZM(getTrainInfo().CC));
        holder.pad_lcdj.setText(getTrainInfo().DJ);
        // Full-width spaces are removed from both station names before they are joined as
        // "start-end".
        holder.pad_sfzd.setText(getTrainInfo().SFZ.replace("　", "") + "-"
                + getTrainInfo().ZDZ.replace("　", ""));
        holder.pad_fz.setText(getTrainInfo().FZ.replace("　", ""));
        holder.pad_fs.setText(getTrainInfo().KD);
        holder.pad_dz.setText(getTrainInfo().DZ.replace("　", ""));
        holder.pad_ds.setText(getTrainInfo().getFzDFInfo().getDs());
        holder.pad_lc.setText(Integer.toString(getTrainInfo().LC));
        holder.pad_ls.setText(getTrainInfo().LS);


        holder.pad_yz.setText(getTrainInfo().PJ.YZ);
        holder.pad_rz.setText(getTrainInfo().PJ.RZ);
        holder.pad_ed.setText(getTrainInfo().PJ.ED);
        holder.pad_yd.setText(getTrainInfo().PJ.YD);
        holder.pad_yw.setText(getTrainInfo().PJ.YWs + "/"
                + getTrainInfo().PJ.YWz + "/" + getTrainInfo().PJ.YWx);
        holder.pad_rw.setText(getTrainInfo().PJ.RWs + "/"
                + getTrainInfo().PJ.RWx);
        if (holder.Sys_flag_sf != null) {
            String SFZ = getTrainInfo().SFZ;
            String FZ = getTrainInfo().FZ;
            String ZDZ = getTrainInfo().ZDZ;
            String DZ = getTrainInfo().DZ;
            holder.Sys_flag_sf.setImageDrawable(null);
            holder.Sys_flag_zd.setImageDrawable(null);
            // Icons are cleared first so a recycled row shows an end or begin marker only when
            // this record's ZDZ equals DZ or its SFZ equals FZ.
            if (ZDZ.equals(DZ))
                holder.Sys_flag_zd.setImageResource(R.drawable.railway_end);
            if (SFZ.equals(FZ))
                holder.Sys_flag_sf.setImageResource(R.drawable.railway_begin);
        }
        String str = "";
        // Ex1 is unboxed as an Integer here, so a null or non-Integer value throws. Mode 0
        // describes the running pattern, mode 1 shows nothing, mode 2 shows a computed date.
        switch ((Integer) getTrainInfo().Ex1) {
            case 0: // 正常显示
                int kxzq = getTrainInfo().kxzq;
                // kxzq 1 and 2 give fixed notes, 7 builds a weekday list from kxgl, and any other
                // value gives the not-daily note.
                if (kxzq == 1)
                    str = "今日停开";
                else if (kxzq == 2)
                    str = "隔日开行";
                else if (kxzq == 7) {
                    if (getTrainInfo().tkMode) {
                        str = "周"
                                + Common.RunInWeek(
                                getTrainInfo().kxgl,
                                DateUtils.dayOfTomorrow(
                                        getTrainInfo().ksrq,
                                        getTrainInfo().yxts), true)
                                + "开行";
                    } else str = "周"
                            + Common.RunInWeek(getTrainInfo().kxgl, getTrainInfo().ksrq) + "开行";
                } else
                    str = "非每日开";

                // Set last, so with tkMode the note is the stopped-today text whatever kxzq
                // produced above.
                if (getTrainInfo().tkMode) {
                    str = "今日停运";
                }
                break;
            case 1:
                str = "";
                break;
            case 2:

                // d comes from DateUtils.dayOfTomorrow applied to ksrq and yxts and is compared
                // below as a plain integer.
                int d = DateUtils.dayOfTomorrow(getTrainInfo().ksrq,
                        getTrainInfo().yxts);

                if (overflowTrainSettings.isEnable()) {

                    // With the overflow limit on, d must pass neither overflowDate nor the end
                    // value from getJsrq; with it off only the end value applies. A d past the
                    // limit shows the stopped note, otherwise d followed by the running note.
                    if (d > overflowDate || d > getTrainInfo().getBasicYunXingInfo().getJsrq()) {

                        str = "停运";
                    } else {

                        str = d + "开行";
                    }
                } else {

                    if (d > getTrainInfo().getBasicYunXingInfo().getJsrq()) {

                        str = "停运";
                    } else {

                        str = d + "开行";
                    }
                }
                break;
            default:
                str = "";
                break;
        }
        holder.pad_state.setText(str);

        // The icon shows only when trainBJ equals 8 and is hidden otherwise, including on recycled
        // rows.
        holder.ivFxh.setVisibility(getTrainInfo().trainBJ == 8 ? View.VISIBLE : View.GONE);

        holder.tvNo.setText(String.format("%d", getFromIndex() + position + 1));
        // ds and fs are passed in that order, so the duration is fs minus ds in minutes.
        String m = getStopMinutes(getTrainInfo().getFzDFInfo().getDs(), getTrainInfo().getFzDFInfo().getFs());
        if (!TextUtils.isEmpty(m)) {
            holder.tvDuration.setText(String.format("%s分", m));
        } else {
            // A dash is shown whenever getStopMinutes returns an empty string.
            holder.tvDuration.setText(String.format("—"));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return getList() != null ? getList().size() : -1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<TrainInfo> getList() {
        return list;
    }

    public void setList(List<TrainInfo> list) {
        this.list = list;
    }

    public TrainInfo getTrainInfo() {
        return trainInfo;
    }

    public void setTrainInfo(TrainInfo trainInfo) {
        this.trainInfo = trainInfo;
    }

    /**
     * Recurses into nested groups so TextViews at any depth get the size; views that are neither a
     * group nor a TextView are left alone.
     */
    public void setFontSize(ViewGroup viewGroup, float textSize) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                setFontSize((ViewGroup) viewGroup.getChildAt(i), textSize);
            } else if (viewGroup.getChildAt(i) instanceof TextView) {
                ((TextView) viewGroup.getChildAt(i)).setTextSize(textSize);
            }
        }
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    static class ViewHolder {
        TextView pad_cc = null, pad_lcdj = null, pad_sfzd = null,
                pad_fz = null, pad_fs = null, pad_dz = null, pad_ds = null,
                pad_lc = null, pad_ls = null, pad_yz = null, pad_rz = null,
                pad_ed = null, pad_yd = null, pad_yw = null, pad_rw = null,
                pad_state = null;
        ImageView Sys_flag_sf = null, Sys_flag_zd = null;
        ImageView ivFxh;
        TextView tvNo, tvDuration;
    }

    /**
     * Both values are turned into minutes by Common.getMinutes; for 600 and 605 the result is "5".
     * A zero or negative difference, or any exception while converting, gives "", which getView
     * shows as a dash.
     */
    private String getStopMinutes(String ds, String fs) {
        String result = "";
        try {
            int start = Common.getMinutes(ds);
            int end = Common.getMinutes(fs);
            int duration = end - start;
            if (duration > 0) {
                result = String.valueOf(duration);
            }

        } catch (Exception e) {

        }
        return result;
    }
}
