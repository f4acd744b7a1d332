/*
 * Binds each TrainInfo in Realdata to a row view inflated from lytID and caches that row's child
 * views in a ViewHolder stored as the view tag. getView fills in the train number, stations, times
 * and duration. It also picks one seat price through getPrice, sets the start and end flags and
 * alternates the background. It then builds the running-today label from Ex1 and shows or hides
 * the remaining-ticket row. The fields data, holder and ypInfo are overwritten on every getView
 * call with the row being bound. getPreferenceCC reads data, so it only works after getView has
 * assigned it.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.view.ScrollForeverTextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;

public class ZZCXAdapterNormal extends BasicAdapter
{

    /**
     * Keeps the caller's list itself, not a copy. mToday is fixed as a yyyyMMdd string at
     * construction time and is not refreshed later.
     */
    public ZZCXAdapterNormal(Context content, ArrayList<TrainInfo> data, FFlag flag, int defaultFontSize)
    {
        Realdata = data;
        this.mContext = content;
        this.mToday = Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");
        this.setFlag(flag);
        this.fontSize = defaultFontSize;
    }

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

    /**
     * Recycled views keep the font size and paint flags they were given when first inflated, so
     * fontSize only affects rows created after it is set.
     */
    @Override
    public View getView(final int position, View view, ViewGroup group)
    {

        if (view == null)
        {
            view = View.inflate(mContext, lytID, null);
            holder = new ViewHolder();

            holder.Sys_CC = (TextView) view.findViewById(R.id.Sys_CC);//车次，预订用
            holder.Sys_CCDJ = (TextView) view.findViewById(R.id.Sys_CCDJ);//车次等级,预订用
            holder.Sys_sit1 = (TextView) view.findViewById(R.id.Sys_sit1);//座位,也用来显示价格
            holder.Sys_SF = (TextView) view.findViewById(R.id.Sys_SF);//起始站
            holder.Sys_ZD = (TextView) view.findViewById(R.id.Sys_ZD);//终点站
            holder.Sys_kz = (TextView) view.findViewById(R.id.Sys_kz);//发站
            holder.Sys_kd = (TextView) view.findViewById(R.id.Sys_kd);//开点
            holder.Sys_dz = (TextView) view.findViewById(R.id.Sys_dz);//到站
            holder.Sys_dd = (TextView) view.findViewById(R.id.Sys_dd);//到点
            holder.Sys_ls = (TextView) view.findViewById(R.id.Sys_ls);//历时
            holder.Sys_flag_sf = (ImageView) view.findViewById(R.id.Sys_flag_sf);//开点前旗帜
            holder.Sys_flag_zd = (ImageView) view.findViewById(R.id.Sys_flag_zd);//到点前旗帜
            holder.tv_yp = (ScrollForeverTextView) view.findViewById(R.id.tv_yp);
            holder.tv_RunToday = (TextView) view.findViewById(R.id.iv_kx_flag);
            holder.Sys_sit_name = (TextView) view.findViewById(R.id.Sys_sit_name);
            holder.tvBooking = (View) view.findViewById(R.id.tv_direct_book);
            holder.tvExpire = (TextView) view.findViewById(R.id.tv_expire);
            holder.ivFxh = (ImageView) view.findViewById(R.id.iv_fxh);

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
            // setFlags replaces every existing paint flag with bold, underline and anti-alias
            // together.
            holder.Sys_sit1.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Later steps and getPreferenceCC read this shared field rather than a local variable.
        data = Realdata.get(position);

        if (data.CC.contains("G7506"))
        {

            LogPrint.v("fuck", "sssss");

        }

        if (holder.Sys_CCDJ != null) {
            holder.Sys_CCDJ.setEnabled(true);
        }

        holder.Sys_CC.setTag(data.ID);
        // 设置列表里面的文本
        holder.Sys_CC.setText(getPreferenceCC(data.CC,data.trainBJ));
        // Strips full-width spaces (U+3000) from station names before display.
        holder.Sys_SF.setText(data.SFZ.replace("　", ""));
        holder.Sys_ZD.setText(data.ZDZ.replace("　", ""));
        holder.Sys_CCDJ.setText(data.DJ);
        holder.Sys_kd.setText(data.KD);
        holder.Sys_kz.setText(data.FZ.replace("　", ""));

        holder.Sys_dz.setText(data.DZ.replace("　", ""));
        holder.Sys_dd.setText(data.DD1);
        holder.Sys_ls.setText(Common.time2humanTime_short(data.LS));
        // 显示价格
        if (data.PJ != null)
        {
            String[] captions = getPrice(holder, data.PJ);
            holder.Sys_sit_name.setText(captions[0]);
            holder.Sys_sit1.setText(captions[1]);
        }
        else
        {
            holder.Sys_sit_name.setText("");
            holder.Sys_sit1.setText("");
        }
        txtColor = Color.BLACK;

        // 设置起点站，终点站旗帜
        if (holder.Sys_flag_sf != null)
        {

            String sfz = data.SFZ;
            String fz = data.FZ;
            String zdz = data.ZDZ;
            String dz = data.DZ;
            // Both flags are cleared first because a recycled row may still show flags from a
            // different train.
            holder.Sys_flag_sf.setImageDrawable(null);
            holder.Sys_flag_zd.setImageDrawable(null);

            // The end flag appears only when the arrival station is the train's terminus, and the
            // start flag only when the departure station is its origin.
            if (zdz.equals(dz))
            {

                holder.Sys_flag_zd.setImageResource(R.drawable.railway_end);

            }
            if (sfz.equals(fz))
            {
                holder.Sys_flag_sf.setImageResource(R.drawable.railway_begin);

            }

        }
        // 设置列表的背景
        if (position % 2 == 0)
        {
            view.setBackgroundResource(R.drawable.selector_listview_ghs_1);

            holder.tv_RunToday.setBackgroundResource(R.drawable.selector_listview_ghs_1);


        }
        else
        {
            view.setBackgroundResource(R.drawable.selector_listview_ghs_2);

            holder.tv_RunToday.setBackgroundResource(R.drawable.selector_listview_ghs_2);

        }

        if (data.CC.contains("K526"))
        {

            LogPrint.v("fuck", "sssssssssss");

        }
        // The cast and unboxing throw if Ex1 is null or not an Integer. A value of 1 hides both
        // tvExpire and the label, and any other value shows both.
        int mRunToday =  (Integer) data.Ex1;

        // 当日开行时隐藏过期标记
        if (holder.tvExpire != null)
        {
            holder.tvExpire.setVisibility(mRunToday != 1 ? View.VISIBLE : View.GONE);
        }

        // 判断今天到此车次在中国某一天是否运行
        if (mRunToday == 1)
        {
            holder.tv_RunToday.setVisibility(View.GONE);
        }
        else
        {
            String sRunToday = "";
            // tkMode takes priority over the Ex1 value. When Ex1 is neither 0 nor 2, the label is
            // still shown but empty.
            if (data.tkMode) {
                sRunToday = "今日停运";
            }else if (mRunToday == 0) {
                int kxzq = data.kxzq;
                // 每日
                if (kxzq == 1) {
                    sRunToday = "今日停开";
                }else if (kxzq == 2) {
                    sRunToday = "隔日开行";
                }else if (kxzq == 7) {
                    sRunToday = "周" + Common.RunInWeek(data.kxgl, data.ksrq) + "开行";
                }else {
                    sRunToday = "非每日开";
                }
            }else if (mRunToday == 2) {
                sRunToday = Common.dayOfTomorrow(data.ksrq, data.yxts) + "开行";
            }
            holder.tv_RunToday.setText(sRunToday);
            holder.tv_RunToday.setVisibility(View.VISIBLE);
        }
        // 如果有余票信息
        ypInfo = data.ypInfo;
        // When ypInfo is null, tv_yp's parent and tvBooking are hidden so a recycled row does not
        // keep the tickets it showed before.
        if (ypInfo != null)
        {
            // The leading and middle spaces separate the ticket summary from ZDL in the scrolling
            // text.
            holder.tv_yp.setText(" " + ypInfo.getYPStr() + " " + data.ZDL);
            ((View) holder.tv_yp.getParent()).setVisibility(View.VISIBLE);

            // The row position is kept as the booking view's tag, and it is reset to null when the
            // row has no ticket info.
            holder.tvBooking.setTag((Integer)position);
            holder.tvBooking.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.tv_yp.setText("");
            ((View) holder.tv_yp.getParent()).setVisibility(View.GONE);
            holder.tvBooking.setTag(null);
            holder.tvBooking.setVisibility(View.GONE);
        }

        // trainBJ 8 also triggers the padding in getPreferenceCC.
        holder.ivFxh.setVisibility(data.trainBJ == 8 ? View.VISIBLE : View.GONE);

        if (getOnScrollListener() != null)
        {
            // Fires on every bind, including re-binds of recycled rows.
            getOnScrollListener().onScroll(position);
        }
        return view;
    }


    private String getPreferenceCC(String preference_CC,int trainBJ) {

        String tmpCC = Common.removeLastZM(data.CC);

        if (trainBJ == 8 && tmpCC.length() >= 4 && tmpCC.length() <= 5) {
            tmpCC = tmpCC + "　";
        }
        return tmpCC;
    }

    // 根据价格显示座位信息和价格信息
    private String[] getPrice(ViewHolder mHolder, PJInfo PJ)
    {
        String[] capAndpj = new String[2];
        String yz, rz, ed, yw, rw;
        yz = PJ.YZ;
        rz = PJ.RZ;
        ed = PJ.ED;
        yw = PJ.YWs;
        rw = PJ.RWs;
        capAndpj[0] = mYz;
        capAndpj[1] = yz;
        if (!yz.equals("—"))
        {
            // 如果有时，优先用硬座显示
            capAndpj[0] = mYz;
            capAndpj[1] = yz;
        }
        else if (!rz.equals("—"))
        {
            // 有时，优先用软座显示
            capAndpj[0] = mRz;
            capAndpj[1] = rz;
        }
        else if (!ed.equals("—"))
        {
            // 有时，优先用二等显示
            capAndpj[0] = mEd;
            capAndpj[1] = ed;
        }
        else if (!yw.equals("—"))
        {
            // 有时，优先用硬卧显示
            capAndpj[0] = mYw;
            capAndpj[1] = yw;
        }
        else if (!rw.equals("—"))
        {
            // 有时，用软卧显示
            capAndpj[0] = mRw;
            capAndpj[1] = rw;
        }
        return capAndpj;
    }

    @Override
    public int getCount()
    {


        return Realdata != null ? Realdata.size() : -1;
    }

    @Override
    public Object getItem(int position)
    {


        // Returns the boxed position, not the TrainInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int id)
    {


        // The id is the position itself.
        return id;
    }

    /**
     * Holds the row being bound and is replaced on every getView call.
     */
    TrainInfo data;
    ViewHolder holder;

    SimpleYPInfo ypInfo = null;

    int[] bkgColors = new int[] { 0xffBDC3C7, 0x00000000, 0xffBDC3C7 };

    int txtColor = Color.BLACK;

    /**
     * Captions that getPrice pairs with the chosen price.
     */
    String mYz = "硬座";
    String mRz = "软座";
    String mEd = "二等";
    String mYw = "硬卧";
    String mRw = "软卧";


    /**
     * One instance per inflated row view, reached again through view.getTag().
     */
    static class ViewHolder
    {
        TextView Sys_CC = null;
        TextView Sys_CCDJ = null;
        TextView Sys_kd = null;
        TextView Sys_dd = null;
        TextView Sys_SF = null;
        TextView Sys_ZD = null;
        TextView Sys_kz = null;
        TextView Sys_dz = null;
        TextView Sys_sit1 = null;// 在预定界面中也显示票价信息
        TextView Sys_sit_name = null;//座位名称
        TextView Sys_ls = null;
        ScrollForeverTextView tv_yp = null;
        ImageView Sys_flag_sf = null;
        ImageView Sys_flag_zd = null;
        TextView tv_RunToday = null;
        TextView tv_AirPlant = null;
        View tvBooking = null;
        TextView tvExpire = null;
        ImageView ivFxh = null;
    }


    Context mContext;
    public String mToday;

    ArrayList<TrainInfo> Realdata;
    int fontSize = 0;
    //预订列表项布局ID
    int lytID = R.layout.item_zzcx;

}
