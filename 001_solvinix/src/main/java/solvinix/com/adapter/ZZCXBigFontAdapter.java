/*
 * Binds a list of TrainInfo rows to the item_zzcx_morden layout and sizes the departure and
 * arrival columns to fit the longest station name. The constructor scans every row once to choose
 * either an em count or a measured pixel width for those two columns. It also computes the
 * overflow cut-off date. getView applies the column size when a row view is first inflated. On
 * every bind it resets the fare slots, terminus icons, expiry label and run label, colours the row
 * from its Ex1 flag, and reports the bound index to the scroll listener.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;

public class ZZCXBigFontAdapter extends BasicAdapter
{
    /**
     * Shared by every getView call and reassigned each time, so it only refers to the row
     * currently being bound.
     */
    ViewHolder holder = null;
    /**
     * The row being bound. Like holder, it is overwritten on each getView call.
     */
    TrainInfo data;
    ArrayList<TrainInfo> Realdata;
    SimpleYPInfo ypInfo = null;
    int lytID;
    boolean clrSeparation;
    int fontSize = 0;
    /**
     * Em count for the station columns. When it stays 0, getView uses the pixel width in
     * textViewWidth instead.
     */
    int maxEms = 0;
    /**
     * Today as a yyyyMMdd string, captured once at construction; the overflow cut-off is derived
     * from it.
     */
    public String mToday = null;
    OverflowTrainSettings overflowTrainSettings;
    /**
     * Cut-off as a yyyyMMdd integer. It is set only when overflow settings are enabled, and it is
     * read only behind the same isEnable() check.
     */
    int overflowDate;

    /**
     * Requires a non-null list whose rows all have non-null FZ and DZ, because getMaxCharLength
     * reads them here.
     */
    public ZZCXBigFontAdapter(Context context, ArrayList<TrainInfo> Realdata, FFlag flag, int fontSize, boolean clrSeparation)
    {
        this.clrSeparation = clrSeparation;
        lytID = R.layout.item_zzcx_morden;
        this.Realdata = Realdata;
        mContext = context;
        mToday = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
        setFlag(flag);
        this.fontSize = fontSize;

        // Worked values: a longest name of 3 or 4 characters ends with maxEms 3 or 4 through the
        // else branch. A longest name of 6 leaves maxEms at 0 and measures textViewWidth instead.
        int charLenght = getMaxCharLength(Realdata);
        if (charLenght <= 3) {
            maxEms = charLenght + 1;
        }
        if (charLenght >= 5)
        {
            // Measures at a fixed 20sp, independent of the fontSize argument. A 6-character name
            // produces a 7-character probe string.
            textViewWidth = calTextViewWidth(context, getMaxCharLength(Realdata), 20);
        }
        else
        {
            maxEms = charLenght;
        }

        // Read once here, so later changes to the overflow settings do not reach an adapter that
        // already exists.
        overflowTrainSettings = SmApplication.getOverflowTrainSettings();
        if (overflowTrainSettings.isEnable())
            overflowDate = DateUtils.dayOfTomorrow(Integer.valueOf(mToday), overflowTrainSettings.getDays());
    }

    int textViewWidth;
    Context mContext;

    @Override
    public FFlag getFlag()
    {
        return super.getFlag();
    }

    @Override
    public void setFlag(FFlag flag)
    {
        super.setFlag(flag);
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
        // Returns the position, not the TrainInfo, so callers must index Realdata themselves.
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
            convertView = View.inflate(mContext, lytID, null);
            holder = new ViewHolder();

            holder.pnlMain = (View) convertView.findViewById(R.id.pnl_newui);
            // 列车车次
            holder.Sys_CC = (TextView) convertView.findViewById(R.id.Sys_CC);

            // 列车等级
            holder.Sys_CCDJ = (TextView) convertView.findViewById(R.id.Sys_CCDJ);

            // 始发site
            holder.Sys_SF = (TextView) convertView.findViewById(R.id.Sys_SF);

            // 终点site
            holder.Sys_ZD = (TextView) convertView.findViewById(R.id.Sys_ZD);

            // 开站，到站
            holder.Sys_kz = (TextView) convertView.findViewById(R.id.Sys_kz);
            holder.Sys_kd = (TextView) convertView.findViewById(R.id.Sys_kd);
            holder.Sys_dz = (TextView) convertView.findViewById(R.id.Sys_dz);
            holder.Sys_dd = (TextView) convertView.findViewById(R.id.Sys_dd);

            // 历时
            holder.Sys_ls = (TextView) convertView.findViewById(R.id.Sys_ls);

            // 里程
            holder.Sys_lc = (TextView) convertView.findViewById(R.id.Sys_lc);


            holder.Sys_flag_sf = (ImageView) convertView.findViewById(R.id.Sys_flag_sf);
            holder.Sys_flag_zd = (ImageView) convertView.findViewById(R.id.Sys_flag_zd);

            holder.tv_RunToday = (TextView) convertView.findViewById(R.id.iv_kx_flag);
            holder.tvBooking = (View) convertView.findViewById(R.id.tv_direct_book);
            holder.tvExpire = (TextView) convertView.findViewById(R.id.tv_expire);

            holder.ivFxh = convertView.findViewById(R.id.iv_fxh);

            holder.tvPriceName1 = convertView.findViewById(R.id.Sys_sit_name);
            holder.tvPriceValue1 = convertView.findViewById(R.id.Sys_sit1);
            holder.tvPriceName2 = convertView.findViewById(R.id.Sys_sit_name_2);
            holder.tvPriceValue2 = convertView.findViewById(R.id.Sys_sit2);
            holder.tvPriceName3 = convertView.findViewById(R.id.Sys_sit_name_3);
            holder.tvPriceValue3 = convertView.findViewById(R.id.Sys_sit3);
            holder.tvPriceName4 = convertView.findViewById(R.id.Sys_sit_name_4);
            holder.tvPriceValue4 = convertView.findViewById(R.id.Sys_sit4);

            // 按最长站名统一开站、到站的宽度
            if (maxEms > 0) {
                // The column size is the same for the whole adapter, so it is set only once, when
                // the view is created, and recycled views keep it.
                holder.Sys_kz.setEms(maxEms);
                holder.Sys_dz.setEms(maxEms);
            } else {
                holder.Sys_kz.setWidth(textViewWidth);
                holder.Sys_dz.setWidth(textViewWidth);
            }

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
        holder.Sys_CC.setText(getPreferenceCC(data.CC, data.trainBJ));
        // Full-width spaces are removed from the names, which are shown as "(origin-terminus)".
        holder.Sys_SF.setText(String.format("(%s-%s)", data.SFZ.replace("　", ""), data.ZDZ.replace("　", "")));
        holder.Sys_ZD.setText(data.ZDZ.replace("　", ""));
        holder.Sys_CCDJ.setText(data.DJ);
        holder.Sys_kd.setText(data.KD);
        holder.Sys_kz.setText(data.FZ.replace("　", ""));
        holder.Sys_dz.setText(data.DZ.replace("　", ""));
        holder.Sys_dd.setText(data.DD1);

        holder.Sys_ls.setText(Common.time2humanTime_short(data.LS));
        holder.Sys_lc.setText(String.format("%s公里", data.LC));

        // With no fare data, setPiaoJia only hides the fare slots, so a recycled view does not
        // keep the fare labels of whatever row it last showed.
        setPiaoJia(data, holder);

        if (holder.Sys_flag_sf != null)
        {
            String customvalue1 = data.SFZ;
            String customvalue2 = data.FZ;
            String customvalue3 = data.ZDZ;
            String customvalue4 = data.DZ;
            // Icons are cleared first, so a recycled row shows no marker unless one of the checks
            // below matches.
            holder.Sys_flag_sf.setImageDrawable(null);
            holder.Sys_flag_zd.setImageDrawable(null);
            // The end icon is shown when the arrival station DZ equals the train's terminus ZDZ. A
            // row can show both icons.
            if (customvalue3.equals(customvalue4))
            {
                holder.Sys_flag_zd.setImageResource(R.drawable.railway_end);
            }
            if (customvalue1.equals(customvalue2))
            {
                holder.Sys_flag_sf.setImageResource(R.drawable.railway_begin);
            }
        }

        // 设置分隔线
        if (clrSeparation)
        {
            // Backgrounds are set only when clrSeparation is true. Otherwise a recycled view keeps
            // whatever background it already had.
            if ((index % 2) == 0) // 偶数
            {
                holder.pnlMain.setBackgroundResource(R.drawable.selector_corner_spical);
            }
            else
            // 奇数
            {
                holder.pnlMain.setBackgroundResource(R.drawable.selector_corner_white_transparent_dark);
            }
        }

        // Ex1 must hold an Integer. A null value throws while unboxing.
        int nBookflag = (Integer) data.Ex1;
        if (nBookflag == 1)
        {
            holder.Sys_CC.setTextColor(0xFF3399FF);// 蓝

            holder.Sys_SF.setTextColor(0xFF3399FF);// 蓝
        }
        else
        {
            holder.Sys_CC.setTextColor(0xFF8A8A8A);// 淡灰

            holder.Sys_SF.setTextColor(0xFF8A8A8A);// 淡灰
        }
        if (holder.tvExpire != null) {
            // The expiry label appears exactly when the run label does, that is, for every flag
            // other than 1.
            holder.tvExpire.setVisibility(nBookflag != 1 ? View.VISIBLE : View.GONE);
        }

        String sRuntoday = "";
        if (nBookflag == 1)
        {
            holder.tv_RunToday.setVisibility(View.GONE);
        }
        else
        {
            // For any flag other than 1, tkMode takes precedence over both the flag and kxzq.
            if (data.tkMode)
            {
                sRuntoday = "今日停运";
            }
            else
                switch (nBookflag)
                {
                    case 0:
                        // Only flag 0 looks at kxzq. Values 1, 2 and 7 have their own texts, and
                        // any other value falls to the generic text.
                        switch (data.kxzq)
                        {
                            case 1:
                                sRuntoday = "今日停开";
                                break;
                            case 2:
                                sRuntoday = "隔日开行";
                                break;
                            case 7:
                                // Weekly running: Common.RunInWeek receives the run pattern kxgl
                                // and the start date ksrq.
                                sRuntoday = "周" + Common.RunInWeek(data.kxgl, data.ksrq) + "开行";
                                break;
                            default:
                                sRuntoday = "非每日开";
                                break;
                        }
                        break;
                    case 2:
                        // The run date is derived from ksrq and yxts and compared as a yyyyMMdd
                        // integer. Numeric order matches calendar order in that format.
                        String rq = String.valueOf( DateUtils.dayOfTomorrow(data.ksrq, data.yxts));
                        // When the run date falls after the overflow cut-off, or after the JSRQ of
                        // the basic run info, the row shows the stop text. Otherwise it shows the
                        // formatted date.
                        if (overflowTrainSettings.isEnable() && Integer.valueOf(rq) > overflowDate)
                        {
                            sRuntoday = "停运";
                        }
                        else if (Integer.valueOf(rq) > data.getBasicYunXingInfo().getJsrq())
                            sRuntoday = "停运";
                        else
                            sRuntoday = formatKsrq(rq) + "开行";
                        break;
                    // Any other flag leaves the text empty, but the label is still made visible
                    // below.
                    default:
                        break;
                }

            holder.tv_RunToday.setText(sRuntoday);
            holder.tv_RunToday.setVisibility(View.VISIBLE);
        }

        // 返乡车添加标识
        int flag = data.trainBJ == 8 ? View.VISIBLE : View.GONE;
        holder.ivFxh.setVisibility(flag);


        // 通知滚动监听当前绑定的位置
        if (getOnScrollListener() != null)
        {
            // The listener is called on every bind, including when views are recycled while
            // scrolling.
            getOnScrollListener().onScroll(index);
        }

        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs only when a view is inflated.
     */
    static class ViewHolder
    {
        TextView Sys_CC = null;// 车次
        TextView Sys_CCDJ = null;// 车次等级
        TextView Sys_kd = null;
        TextView Sys_dd = null;
        TextView Sys_SF = null;// site 开始站点-终点
        TextView Sys_ZD = null;
        TextView Sys_kz = null;
        TextView Sys_dz = null;
        TextView Sys_ls = null;
        TextView Sys_lc = null;
        ImageView Sys_flag_sf = null;
        ImageView Sys_flag_zd = null;

        TextView tv_RunToday = null;
        View tvBooking = null;
        TextView tvExpire = null;

        View ivFxh = null;

        View pnlMain;

        TextView tvPriceName1;
        TextView tvPriceName2;
        TextView tvPriceName3;
        TextView tvPriceName4;

        TextView tvPriceValue1;
        TextView tvPriceValue2;
        TextView tvPriceValue3;
        TextView tvPriceValue4;
    }

    /**
     * Delegates to Common.removeLastZM. The flag argument is not read.
     */
    private String getPreferenceCC(String cc, int flag) {
        return Common.removeLastZM(cc);
    }

    /**
     * Fills up to four name/value slot pairs from info.PJ. A slot pair is shown only when its fare
     * is not the "—" placeholder.
     */
    private void setPiaoJia(TrainInfo info, ViewHolder holder) {
        holder.tvPriceName1.setVisibility(View.GONE);
        holder.tvPriceValue1.setVisibility(View.GONE);
        holder.tvPriceName2.setVisibility(View.GONE);
        holder.tvPriceValue2.setVisibility(View.GONE);
        holder.tvPriceName3.setVisibility(View.GONE);
        holder.tvPriceValue3.setVisibility(View.GONE);
        holder.tvPriceName4.setVisibility(View.GONE);
        holder.tvPriceValue4.setVisibility(View.GONE);
        if (info.PJ == null) {
            return;
        }

        // Trains for which Common.isDC is true use slots 1 to 3 (first class, second class, soft
        // sleeper). Slot 4 stays hidden.
        if (Common.isDC(info.CC)) {
            if (!"—".equals(info.PJ.YD)) {
                holder.tvPriceName1.setText("一等：");
                holder.tvPriceValue1.setText(String.format("¥%s", info.PJ.YD));
                holder.tvPriceName1.setVisibility(View.VISIBLE);
                holder.tvPriceValue1.setVisibility(View.VISIBLE);
            }
            if (!"—".equals(info.PJ.ED)) {
                holder.tvPriceName2.setText("二等：");
                holder.tvPriceValue2.setText(String.format("¥%s", info.PJ.ED));
                holder.tvPriceName2.setVisibility(View.VISIBLE);
                holder.tvPriceValue2.setVisibility(View.VISIBLE);
            }
            if (!"—".equals(info.PJ.RWs)) {
                holder.tvPriceName3.setText("软卧：");
                // Sleeper fares list each berth price, for example RWs 320 and RWx 350 produce
                // "¥320/350".
                holder.tvPriceValue3.setText(String.format("¥%s/%s", info.PJ.RWs, info.PJ.RWx));
                holder.tvPriceName3.setVisibility(View.VISIBLE);
                holder.tvPriceValue3.setVisibility(View.VISIBLE);
            }
        } else {
            // Other trains use slot 1 for hard seat, 4 for soft seat, 2 for soft sleeper and 3 for
            // hard sleeper. The on-screen order is set by the layout, not by this call order.
            if (!"—".equals(info.PJ.YZ)) {
                holder.tvPriceName1.setText("硬座：");
                holder.tvPriceValue1.setText(String.format("¥%s", info.PJ.YZ));
                holder.tvPriceName1.setVisibility(View.VISIBLE);
                holder.tvPriceValue1.setVisibility(View.VISIBLE);
            }

            if (!"—".equals(info.PJ.RZ)) {
                holder.tvPriceName4.setText("软座：");
                holder.tvPriceValue4.setText(String.format("¥%s", info.PJ.RZ));
                holder.tvPriceName4.setVisibility(View.VISIBLE);
                holder.tvPriceValue4.setVisibility(View.VISIBLE);
            }

            if (!"—".equals(info.PJ.RWs)) {
                holder.tvPriceName2.setText("软卧：");
                holder.tvPriceValue2.setText(String.format("¥%s/%s", info.PJ.RWs, info.PJ.RWx));
                holder.tvPriceName2.setVisibility(View.VISIBLE);
                holder.tvPriceValue2.setVisibility(View.VISIBLE);
            }
            if (!"—".equals(info.PJ.YWs)) {
                holder.tvPriceName3.setText("硬卧：");
                // Hard sleeper shows three berth prices separated by slashes.
                holder.tvPriceValue3.setText(
                        String.format("¥%s/%s/%s", info.PJ.YWs, info.PJ.YWz, info.PJ.YWx));
                holder.tvPriceName3.setVisibility(View.VISIBLE);
                holder.tvPriceValue3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the longest departure or arrival name across all rows, with full-width spaces
     * removed. The result is at least 2, even for an empty list.
     */
    private int getMaxCharLength(ArrayList<TrainInfo> Realdata) {
        int max = 2;
        for (int i = 0; i < Realdata.size(); i++) {
            int cur = Realdata.get(i).FZ.replace("　", "").length();
            int cur1 = Realdata.get(i).DZ.replace("　", "").length();
            max = Math.max(Math.max(max, cur), cur1);
        }
        return max;
    }

    /**
     * Builds maxEm copies of one CJK glyph plus a period, so the width covers the widest name with
     * a little slack. For example, maxEm 5 gives a 6-character string.
     */
    private int calTextViewWidth(Context context, int maxEm, int textSize)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < maxEm; i++) {
            builder.append("你");
        }
        builder.append(".");

        return getTextWidthHelper(context, builder.toString(), textSize);
    }

    /**
     * A temporary TextView converts the sp size using the context's display metrics. Its paint
     * then measures the text.
     */
    private int getTextWidthHelper(Context context, String text, int textSize) {
        // 文字宽度
        float textWidth = 0;
        Rect bounds = new Rect();
        // 创建文本提供画笔
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(text);
        // 获取画笔
        TextPaint textPaint = tv.getPaint();
        // getTextBounds returns the tight ink bounds. Their width is truncated to whole pixels.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textWidth = bounds.width();
        return (int) textWidth;
    }
}
