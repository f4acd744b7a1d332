/*
 * Binds a list of timed stops to rows, showing each stop's index, name, code, distance, day, speed
 * and two HH:mm times, and highlights the stop that matches the current time. getView fills a
 * recycled ViewHolder, then compares the current time with this row's times and the previous row's
 * departure-side time. It marks the row as either at this stop or on its way here. The minute
 * helpers turn "HH:mm" strings into minutes since midnight and handle ranges that cross midnight
 * by adding 1440.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import solvinix.com.R;
import solvinix.com.pojo.CCAdapterInfo;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;

public class CCCXAdapterxxx extends BaseCCCXAdapter {
    Context mContext = null;
    LayoutInflater mInflater = null;

    ArrayList<CCAdapterInfo> arrayList;
    int justInTime = 0;
    /**
     * currentTime is captured once in the constructor, so row highlighting reflects construction
     * time until a new adapter is built.
     */
    String currentTime,start;

    public class ViewHolder {
        TextView tvXH = null;
        TextView tvZM = null;
        TextView tvDD = null;
        TextView tvKD = null;
        TextView tvLC = null;
        TextView tvDay = null;
        TextView tvSpeed = null;
        TextView tvJustHere = null;
        View tvRolate = null;
        View lytParent = null;
        TextView tvCC = null;
        TextView tvHc = null;
        /**
         * Mode panels and the code panel are looked up but never changed in getView.
         */
        View pnlMode0 = null, pnlMode1 = null, pnlCC = null;
        View ivCurrent;
    }

    public CCCXAdapterxxx(Context context, ArrayList<CCAdapterInfo> ccList, LocalSettings localSettings) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.arrayList = ccList;
        currentTime = getCurrentDateTime("HH:mm", System.currentTimeMillis());
    }

    @Override
    public int getCount() {
        return arrayList != null ? arrayList.size() : -1;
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
    public View getView(int index, View view, ViewGroup vg) {
        ViewHolder holder = null;
        if (view == null) {
            // Rows are inflated once and reused through the tag holder, so every field set below
            // must also be reset in the other branch to avoid stale values.
            view = mInflater.inflate(R.layout.adapter_cccx_big, null);
            holder = new ViewHolder();
            holder.lytParent = view.findViewById(R.id.BJ_CCCX_Scr2_content);
            holder.tvXH = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_zx);
            holder.tvZM = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_cz);
            holder.tvDD = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_ds);
            holder.tvKD = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_fs);
            holder.tvLC = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_lc);
            holder.tvDay = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_ls);
            holder.tvSpeed = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_ss);
            holder.tvRolate = view.findViewById(R.id.flag_inTheTime);
            holder.tvJustHere = (TextView) view.findViewById(R.id.flag_timesRemain);
            holder.tvCC = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_cc);
            holder.tvHc = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_hc);
            holder.pnlMode0 = view.findViewById(R.id.pnl_mode_0);
            holder.pnlMode1 = view.findViewById(R.id.pnl_mode_1);
            holder.pnlCC = view.findViewById(R.id.pnl_czcc);
            holder.ivCurrent = view.findViewById(R.id.iv_current);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CCAdapterInfo itemData = arrayList.get(index);
        justInTime = 0; // 0：不在当前区间；1：正在本站；2：正驶向本站
        holder.tvXH.setText(String.format("%d", index + 1));
        holder.tvXH.setTag(index);
        // Paint flag 1 is ANTI_ALIAS_FLAG alone; setFlags replaces all flags, which also clears
        // the underline from a recycled highlighted row.
        holder.tvZM.getPaint().setFlags(1);
        // Strips full-width spaces (U+3000) from the name.
        holder.tvZM.setText(itemData.getZm().replace("　", ""));
        holder.tvCC.setText(String.format("(%s)", itemData.getCc()));
        holder.tvLC.setText(String.format("%s公里",itemData.getLc()));
        holder.tvDay.setText(itemData.getDay());
        holder.tvSpeed.setText(String.format("%skm/h", itemData.getSpeed()));
        holder.tvHc.setText("—".equals(itemData.getHcInfo())?"":itemData.getHcInfo());

            String tmpDs = itemData.getDd(), tmpFs = itemData.getKd();
            // The first row shows no arrival-side time and the last row no departure-side time;
            // the time strings themselves stay available for the range checks.
            if(index == 0){
                holder.tvDD.setText("");
                holder.tvKD.setText(tmpFs);
            }else if(index == arrayList.size()-1){
                holder.tvDD.setText(tmpDs);
                holder.tvKD.setText("");
            }else{
                holder.tvDD.setText(tmpDs);
                holder.tvKD.setText(tmpFs);
            }

        holder.tvZM.setTextColor(Color.BLUE);
        holder.tvCC.setTextColor(Color.BLUE);
        holder.tvLC.setTextColor(Color.rgb(0x33, 0x99, 0xFF));
        // Row 0 is never highlighted. For other rows, state 1 is now within [dd, kd] of this row.
        // State 2 is now within [previous kd, this dd].
        if(index>0) { // in last time ?
            start = itemData.getDd();
            if(inThisTime(start, itemData.getKd(), currentTime)){justInTime = 1;}
            else{
                CCAdapterInfo prevData = arrayList.get(index-1);
                if(inThisTime(prevData.getKd(), start, currentTime)){
                    justInTime = 2;
                }
            }
        }
        if(justInTime > 0) {
            // Flags 9 = ANTI_ALIAS_FLAG (1) | UNDERLINE_TEXT_FLAG (8), underlining the highlighted
            // name.
            holder.tvZM.getPaint().setFlags(9);
            holder.tvZM.setText(itemData.getZm().replace("　", "") + "←");
            holder.tvZM.setTextColor(Color.RED);
            holder.tvCC.setTextColor(Color.RED);
            holder.tvLC.setTextColor(Color.RED);
            if(justInTime==1){
                holder.tvJustHere.setText("进站");
            }else{
                // Reads back the dd text set above; unlike the range test, this uses a fresh clock
                // reading.
                int myMinutes = timesRemain(holder.tvDD.getText().toString(), getCurrentDateTime("HH:mm", System.currentTimeMillis()));
                holder.tvJustHere.setText(myMinutes + "分钟");
            }
            holder.tvJustHere.setVisibility(View.VISIBLE);
            holder.tvRolate.setVisibility(View.VISIBLE);
        }else{
            holder.tvZM.setText(itemData.getZm().replace("　", ""));
            holder.tvRolate.setVisibility(View.GONE);
            holder.tvJustHere.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns fs minus ds in minutes as text, or "" when the difference is zero or negative or
     * when either parse throws.
     */
    private String getStopMinutes(String ds, String fs){
        String discri = "";
        try{
            int t1 = Common.getMinutes(ds), t2 = Common.getMinutes(fs), fz = t2 - t1;
            if(fz>0) discri = String.valueOf(fz);
        }catch (Exception ignored){}

        return discri;
    }
    /**
     *
     * 时间格式：1234
     *
     */
    private String formatTime_direct(String time) {
        // Requires "HH:mm" of at least 5 characters, otherwise substring throws; "01:23" becomes
        // "0123", which parses to 123 for ordering comparisons.
        return time.substring(0,2)+ time.substring(3,5);
    }
    /**
     * 时间格式：01:23
     */
    private int minCount(String startTime) {
        // "01:23" gives 1*60+23 = 83; same length requirement as formatTime_direct.
        return Integer.parseInt(startTime.substring(0, 2))*60 + Integer.parseInt(startTime.substring(3, 5));
    }


    private boolean firstBig(String str0, String str1){
        return Integer.parseInt(str0)>=Integer.parseInt(str1);
    }
    private boolean inThisTime(String ds, String fs, String nowTime){
        int min_now, min_ds, min_fs;
        // fs < ds as HHmm means the range crosses midnight. Example with ds 23:50 and fs 00:05:
        // now 23:55 passes the first inner branch, now 00:03 gives 1443 ≤ 1445, and now 12:00
        // gives 2640 > 1445 and fails.
        if(firstBig(formatTime_direct(fs), formatTime_direct(ds))){
            min_now = minCount(nowTime);
            min_ds = minCount(ds);
            min_fs = minCount(fs);
            return min_now>=min_ds && min_now<=min_fs;
        }else{ // 跨天
            if(firstBig(formatTime_direct(nowTime),formatTime_direct(ds))){
                min_now = minCount(nowTime);
                min_fs = minCount(fs) + 24*60;
                // now is below 1440 and fs+1440 is at least 1440, so any time at or after ds
                // returns true here.
                return min_now<=min_fs;
            }else{
                min_now = minCount(nowTime) + 24*60;
                min_fs = minCount(fs) + 24*60;
                return min_now>=minCount(ds) && min_now<=min_fs;
            }
        }
    }
    private int timesRemain(String ds, String nowTime) {
        int myds = minCount(ds);
        // If now is at or after ds, the arrival is taken as the next day. Example: now 23:50, ds
        // 00:10 gives 10+1440-1430 = 20 minutes. Now 07:55, ds 08:10 gives 490-475 = 15.
        if(firstBig(formatTime_direct(nowTime), formatTime_direct(ds))) myds += 24*60;
        return myds - minCount(nowTime);
    }

    /**
     * 按给定格式格式化时间
     */
    private String getCurrentDateTime(String outDateForm, long currenttime) {
        // Builds a new formatter per call using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(outDateForm);
        Date curDate = new Date(currenttime);
        String str = formatter.format(curDate);
        return str;
    }
}
