/*
 * Binds TrainInfo rows to item_zzcx views. Each row shows the train code, stations, times,
 * duration, one representative price and a run-day label. When availability data is present, it
 * also shows an availability line and a booking button. The constructor records today's date as
 * yyyyMMdd and, if the overflow setting is enabled, a cutoff date that many days ahead. Both are
 * used only when labelling rows whose Ex1 flag is 2. The current holder and row are held in fields
 * that each getView call overwrites, and binding ends by passing the position to the scroll
 * listener.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.DateUtils;
import com.sm.view.ScrollForeverTextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;

/**
 * <pre>
 *     desc   : 车次查询、订票 适配器
 * </pre>
 */

public class ZZCXAdapter extends BasicAdapter {
    /**
     * Held by reference; the adapter never copies or edits the list.
     */
    ArrayList<TrainInfo> Realdata = null;
    /**
     * The row bound by the latest getView call. getPreferenceCC reads its CC from here, so data
     * must be assigned before that method is called.
     */
    TrainInfo data = null;
    Context mContext = null;
    ViewHolder holder;
    public String mToday;
    SimpleYPInfo ypInfo = null;
    int[] bkgColors = new int[] {0xFFBDC3C7, 0x000000, 0xFFBDC3C7};
    int txtColor = 0xff000000;
    /**
     * Seat-class labels that getPrice returns as the first element, paired with the matching
     * price.
     */
    String mYz = "硬座";
    String mRz = "软座";
    String mEd = "二等";
    String mYw = "硬卧";
    String mRw = "软卧";
    /**
     * Text size in sp, applied to the text views only when a row is first inflated.
     */
    int fontSize = 0;
    int lytID = R.layout.item_zzcx;

    /**
     * A yyyyMMdd-style int, set only when the overflow setting is enabled. Its use in getView is
     * guarded by the same isEnable check.
     */
    int overflowDate;//非本地车次，停运查询标准时间
    OverflowTrainSettings overflowTrainSettings;


    public ZZCXAdapter(Context context, ArrayList<TrainInfo> data,
                       FFlag flag, int fontFlag) {
        Realdata = data;
        mContext = context;

        mToday = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
        setFlag(flag);

        fontSize = fontFlag;

        overflowTrainSettings = SmApplication.getOverflowTrainSettings();
        if(overflowTrainSettings.isEnable()) {
            // mToday is parsed as an int so DateUtils.dayOfTomorrow can add the configured number
            // of days to it.
            overflowDate = DateUtils.dayOfTomorrow(Integer.valueOf(mToday), overflowTrainSettings.getDays());
        }
    }

    public FFlag getFlag() {
        return super.getFlag();
    }

    public void setFlag(FFlag flag) {
        super.setFlag(flag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = View.inflate(mContext, lytID, null);
            holder = new ViewHolder();

            holder.Sys_CC = convertView.findViewById(R.id.Sys_CC);
            holder.Sys_CCDJ = convertView.findViewById(R.id.Sys_CCDJ);
            holder.Sys_sit1 = convertView.findViewById(R.id.Sys_sit1);
            holder.Sys_SF = convertView.findViewById(R.id.Sys_SF);
            holder.Sys_ZD = convertView.findViewById(R.id.Sys_ZD);
            holder.Sys_kz = convertView.findViewById(R.id.Sys_kz);
            holder.Sys_kd = convertView.findViewById(R.id.Sys_kd);
            holder.Sys_dz = convertView.findViewById(R.id.Sys_dz);
            holder.Sys_dd = convertView.findViewById(R.id.Sys_dd);
            holder.Sys_ls = convertView.findViewById(R.id.Sys_ls);
            holder.Sys_flag_sf = convertView.findViewById(R.id.Sys_flag_sf);
            holder.Sys_flag_zd = convertView.findViewById(R.id.Sys_flag_zd);
            holder.tv_yp = convertView.findViewById(R.id.tv_yp);
            holder.tv_RunToday = convertView.findViewById(R.id.iv_kx_flag);
            holder.Sys_sit_name = convertView.findViewById(R.id.Sys_sit_name);
            holder.tvBooking = convertView.findViewById(R.id.tv_direct_book);
            holder.tvExpire = convertView.findViewById(R.id.tv_expire);
            holder.ivFxh = convertView.findViewById(R.id.iv_fxh);
            holder.ivZz = convertView.findViewById(R.id.iv_zzz);

            holder.Sys_CC.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_CCDJ.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_sit1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_sit_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_SF.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_ZD.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_kz.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_kd.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_dz.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_dd.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.Sys_ls.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.tv_yp.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.tv_RunToday.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // setFlags replaces the paint's existing flags. The price text is therefore drawn
            // anti-aliased, underlined and fake-bold, and any flag not listed here is dropped.
            holder.Sys_sit1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sets the shared data field; getPreferenceCC on the next line depends on it.
        data = Realdata.get(position);
        if (holder.Sys_CCDJ != null)
            holder.Sys_CCDJ.setEnabled(true);
        holder.Sys_CC.setTag(data.ID);
        holder.Sys_CC.setText(getPreferenceCC(data.CC, data.trainBJ));
        // The ideographic space U+3000 is stripped from station names before display.
        holder.Sys_SF.setText(data.SFZ.replace("\u3000", ""));
        holder.Sys_ZD.setText(data.ZDZ.replace("\u3000", ""));
        holder.Sys_CCDJ.setText(data.DJ);
        holder.Sys_kd.setText(data.KD);
        holder.Sys_kz.setText(data.FZ.replace("\u3000", ""));
        holder.Sys_dz.setText(data.DZ.replace("\u3000", ""));
        holder.Sys_dd.setText(data.DD1);
        holder.Sys_ls.setText(Common.time2humanTime_short(data.LS));
        // When PJ is null the price views are cleared.
        if (data.PJ != null) {
            // The price pair is chosen by getPrice. A missing PJ clears both views, so a recycled
            // row shows no stale price.
            String[] arr = getPrice(holder, data.PJ);
            holder.Sys_sit_name.setText(arr[0]);
            holder.Sys_sit1.setText(arr[1]);
        } else {
            holder.Sys_sit_name.setText("");
            holder.Sys_sit1.setText("");
        }
        txtColor = 0xff000000;

        // Both flag icons are cleared first. The end icon is then set when ZDZ equals DZ, and the
        // begin icon when SFZ equals FZ. Only Sys_flag_sf is null-checked, so the layout must also
        // contain Sys_flag_zd whenever it contains Sys_flag_sf.
        if (holder.Sys_flag_sf != null) {
            String SFZ = data.SFZ;
            String FZ = data.FZ;
            String ZDZ = data.ZDZ;
            String DZ = data.DZ;
            holder.Sys_flag_sf.setImageDrawable(null);
            holder.Sys_flag_zd.setImageDrawable(null);
            if (ZDZ.equals(DZ)) {
                holder.Sys_flag_zd.setImageResource(R.drawable.railway_end);
            }
            if (SFZ.equals(FZ)) {
                holder.Sys_flag_sf.setImageResource(R.drawable.railway_begin);
            }
        }

        // Even and odd positions use two different selector backgrounds, and the run label matches
        // its row.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.selector_listview_ghs_1);
            holder.tv_RunToday.setBackgroundResource(R.drawable.selector_listview_ghs_1);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_listview_ghs_2);
            holder.tv_RunToday.setBackgroundResource(R.drawable.selector_listview_ghs_2);
        }

        // Ex1 must hold an Integer: a null would throw when unboxed. A flag of 1 hides the run
        // label and shows no expiry notice. Any other value shows both.
        int flag = (Integer) data.Ex1;

        if(holder.tvExpire != null){
            holder.tvExpire.setVisibility(flag != 1 ? View.VISIBLE : View.GONE);
        }

        if (flag == 1) {
            holder.tv_RunToday.setVisibility(View.GONE);
        } else {
            // The label is chosen in this order. A true tkMode gives "今日停运". Flag 0 maps kxzq: 1
            // gives "今日停开", 2 gives "隔日开行", 7 gives a weekday text from Common.RunInWeek, and
            // anything else gives "非每日开". Flag 2 uses the date check below. Any other flag leaves
            // the label visible but empty.
            String txt = "";
            if (data.tkMode)
                txt = "今日停运";
            else if (flag == 0) {
                int mode = data.kxzq;
                if (mode == 1) {
                    txt = "今日停开";
                } else if (mode == 2) {
                    txt = "隔日开行";
                } else if (mode == 7) {
                    txt = "周" + Common.RunInWeek(data.kxgl, data.ksrq) + "开行";
                } else
                    txt = "非每日开";
            } else if (flag == 2) {
                // 当前班次是否已经停运
                int dayOfTomorrow = DateUtils.dayOfTomorrow(data.ksrq, data.yxts);
                // A computed date past the overflow cutoff is labelled "停运" only while the
                // overflow setting is enabled.
                if(overflowTrainSettings.isEnable() && dayOfTomorrow > overflowDate)
                    txt = "停运";
                // Otherwise the date is compared with the train's jsrq. A later date is "停运", and
                // an earlier or equal one shows the formatted date followed by "开行".
                if (TextUtils.isEmpty(txt)) {
                    if(dayOfTomorrow > data.getBasicYunXingInfo().getJsrq())
                        txt = "停运";
                    else
                        txt = formatKsrq(String.valueOf(dayOfTomorrow)) + "开行";
                }
            }
            holder.tv_RunToday.setText(txt);

            holder.tv_RunToday.setVisibility(View.VISIBLE);
        }

        // Availability and the booking button are shown when ypInfo exists and hidden otherwise.
        if ((ypInfo = data.ypInfo) != null) {
            // The availability text is a leading space, YPStr, a space, then ZDL. The parent view
            // is toggled so the whole availability line hides with it, and the booking button's
            // tag carries the position for its click handler.
            holder.tv_yp.setText(" " + ypInfo.getYPStr() + " " + data.ZDL);
            ((View) holder.tv_yp.getParent()).setVisibility(View.VISIBLE);

            holder.tvBooking.setTag(position);
            holder.tvBooking.setVisibility(View.VISIBLE);
        } else {
            ((View) holder.tv_yp.getParent()).setVisibility(View.GONE);
            holder.tvBooking.setVisibility(View.GONE);
        }

        // trainBJ 8 shows ivFxh, and the same value makes getPreferenceCC pad the train code.
        holder.ivFxh.setVisibility(data.trainBJ == 8 ? View.VISIBLE : View.GONE);
        holder.ivZz.setVisibility(data.isZZH ? View.VISIBLE : View.GONE);

        // Called once for each bound row, so the listener sees every position as it is drawn.
        if (getOnScrollListener() != null) {
            getOnScrollListener().onScroll(position);
        }

        return convertView;
    }

    /**
     * Reads data.CC rather than the cc argument, so the result is for whatever row getView last
     * assigned to data. For trainBJ 8, a code of 4 or 5 characters after Common.removeLastZM gets
     * a full-width space appended.
     */
    private String getPreferenceCC(String cc, int trainBJ) {
        String s = Common.removeLastZM(data.CC);
        if (trainBJ == 8 && s.length() >= 4 && s.length() <= 5) {
            s = s + "　";
        }

        return s;
    }

    /**
     * Prices are checked in the order YZ, RZ, ED, YWs, RWs, and the first that is not "—" wins
     * along with its label. If all five are "—", the result is the YZ label with "—". Every field
     * must be non-null, since equals is called on each one reached.
     */
    private String[] getPrice(ViewHolder holder, PJInfo data) {
        String[] ret = new String[2];
        String s1 = data.YZ;
        String s2 = data.RZ;
        String s3 = data.ED;
        String y1 = data.YWs;
        String y2 = data.RWs;
        ret[0] = mYz;
        ret[1] = s1;

        if (!s1.equals("—")) {
            ret[0] = mYz;
            ret[1] = s1;
        } else if (!s2.equals("—")) {
            ret[0] = mRz;
            ret[1] = s2;
        } else if (!s3.equals("—")) {
            ret[0] = mEd;
            ret[1] = s3;
        } else if (!y1.equals("—")) {
            ret[0] = mYw;
            ret[1] = y1;
        } else if (!y2.equals("—")) {
            ret[0] = mRw;
            ret[1] = y2;
        }
        return ret;
    }

    public int getCount() {
        return Realdata != null ? Realdata.size() : -1;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Static so it holds no reference to the adapter. One instance is stored in each row view's
     * tag.
     */
    static class ViewHolder {
        TextView Sys_CC = null;
        TextView Sys_CCDJ = null;
        TextView Sys_kd = null;
        TextView Sys_dd = null;
        TextView Sys_SF = null;
        TextView Sys_ZD = null;
        TextView Sys_kz = null;
        TextView Sys_dz = null;
        TextView Sys_sit1 = null;
        TextView Sys_sit_name = null;
        TextView Sys_ls = null;
        ScrollForeverTextView tv_yp = null;
        ImageView Sys_flag_sf = null;
        ImageView Sys_flag_zd = null;
        TextView tv_RunToday = null;
        TextView tv_AirPlant = null;
        View tvBooking = null;
        TextView tvExpire = null;
        ImageView ivFxh = null;
        ImageView ivZz = null;
    }
}
