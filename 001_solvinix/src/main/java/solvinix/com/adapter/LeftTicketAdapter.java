/*
 * Binds each YPInfo in the list to a row built from the lytID layout, caching the row's widgets in
 * a ViewHolder stored in the view's tag so reused rows skip the lookups. getView fills in the
 * train, stations, duration, left-ticket and lowest-price texts. It then asks canBooking, using
 * bookingDate and the clock, whether to replace the price with a near-departure notice. For the
 * row at queryIndex it shows a progress view until zwdInfo arrives. getZWDFormatedInfo turns that
 * info into on-time, late or early text through ZWDConvertor, reading the row from the shared data
 * field.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.ZWDConvertor;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;
import solvinix.com.utils.h12306.beans.YPInfo;

public class LeftTicketAdapter extends BasicAdapter {

    /**
     * Rows come from this list through getList(), and getView casts each element to YPInfo;
     * setList swaps the reference without copying it.
     */
    ArrayList<YPInfo> list;
    /**
     * Booking date as yyyyMMdd digits. canBooking parses it with Integer.valueOf, so a non-numeric
     * value throws NumberFormatException there.
     */
    String bookingDate;
    /**
     * YPInfo of the row bound most recently by getView. getZWDFormatedInfo reads this field, so it
     * reflects only that row.
     */
    YPInfo data;
    View.OnClickListener onTrainClickListener;

    static class ViewHolder {
        View lytInfo;
        TextView tvTrain;
        TextView tvFz;
        TextView tvDz;
        ImageView ivSf;
        ImageView ivZd;
        TextView tvLs;
        TextView tvLeftTickets;
        TextView tvLowestPrice;
        TextView tvBookIt;
        TextView tvZWD;
        TextView tvTy;
        TextView tvTzyd;
        TextView tvFxh;
        TextView tvJyc;
        View pbLoading;
        View viewSplit;
    }

    Context mContext;

    public LeftTicketAdapter(Context c, ArrayList<YPInfo> list, String date, int fontSize, View.OnClickListener onTrainClickListener) {
        setList(list);
        setBookingDate(date);
        mContext = c;
        this.fontSize = fontSize;
        this.onTrainClickListener = onTrainClickListener;
    }

    SimpleYPInfo ypInfo = null;
    ViewHolder holder;
    String mYz = "硬座";
    String mRz = "软座";
    String mEd = "二等";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when there is none to reuse. Its holder goes into the view's
        // tag so later binds skip findViewById.
        if (convertView == null) {

            convertView = View.inflate(mContext, this.lytID, null);

            holder = new ViewHolder();

            holder.lytInfo = convertView.findViewById(R.id.pnl_info);
            holder.tvTrain = (TextView) convertView.findViewById(R.id.textview_train);
            holder.tvFz = (TextView) convertView.findViewById(R.id.textview_fz);
            holder.tvDz = (TextView) convertView.findViewById(R.id.textview_dz);
            holder.ivSf = (ImageView) convertView.findViewById(R.id.imageview_fz_org);
            holder.ivZd = (ImageView) convertView.findViewById(R.id.imageview_dz_org);

            holder.tvLs = (TextView) convertView.findViewById(R.id.textview_ls);
            holder.tvLowestPrice = (TextView) convertView.findViewById(R.id.textview_price_min);
            holder.tvLeftTickets = (TextView) convertView.findViewById(R.id.textview_left_tickets);
            holder.tvBookIt = (TextView) convertView.findViewById(R.id.textview_book_ticket);
            holder.tvZWD = (TextView) convertView.findViewById(R.id.tv_zwd);
            holder.tvTy = (TextView) convertView.findViewById(R.id.tv_cc_ty);
            holder.tvTzyd = (TextView) convertView.findViewById(R.id.tv_tzyd);
            holder.tvFxh = (TextView) convertView.findViewById(R.id.tv_fxh);
            holder.tvJyc = (TextView) convertView.findViewById(R.id.tv_jyc);

            holder.viewSplit = convertView.findViewById(R.id.view_split);

            holder.pbLoading = convertView.findViewById(R.id.pb_loading);

            // The listener is attached once per inflated view. Which train was tapped is read from
            // the tag that every bind sets on tvTrain.
            if (onTrainClickListener != null) {
                holder.tvTrain.setClickable(true);
                holder.tvTrain.setOnClickListener(onTrainClickListener);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        data = (YPInfo) getList().get(position);

        // The train code is wrapped in an underline tag and parsed by Html.fromHtml, so it shows
        // underlined.
        holder.tvTrain.setText(Html.fromHtml(String.format("<u>%s</u>", data.getTrain())));
        holder.tvTrain.setTag(data.getTrain());

        holder.tvFz.setText(data.getFz() + data.getFs());
        holder.tvDz.setText(data.getDz() + data.getDs());

        // Passing null clears a start or end image left over from a recycled row when isOrgStart()
        // or isOrgEnd() is false.
        holder.ivSf.setImageDrawable(data.isOrgStart() ? Common.getAppDrawableById(mContext, R.drawable.railway_begin) : null);
        holder.ivZd.setImageDrawable(data.isOrgEnd() ? Common.getAppDrawableById(mContext, R.drawable.railway_end) : null);

        // Each colon in getLs() becomes 时 and 分 is appended, so "02:35" shows as "02时35分".
        holder.tvLs.setText(data.getLs().replace(":", "时") + "分");

        boolean isService = data.isTy();
        // When isTy() is true the left-ticket text is blanked and tvTy shows 停运. Otherwise tvTy is
        // cleared so a recycled row loses the marker.
        holder.tvLeftTickets.setText(isService ? "" : Html.fromHtml(data.getYPInfo(true)));
        holder.tvTy.setText(isService ? "停运" : "");

        // Colour and price text are reset on every bind because the check below can turn them into
        // a grey 临近发车 notice on a reused view.
        holder.tvLowestPrice.setTextColor(0xffff6600);
        holder.tvLowestPrice.setText(String.format("¥%s起", Common.subZeroAndDot(data.getPj().getLowestPrice())));

        if (!isService) {
            // Only rows where isTy() is false are checked. canBooking returns false within 30
            // minutes before departure on the booking day itself.
            if (!canBooking(data, System.currentTimeMillis(), getBookingDate())) {
                holder.tvLowestPrice.setTextColor(0xff8a8a8a);
                holder.tvLowestPrice.setText("临近发车");
            }
        }

        holder.tvFxh.setVisibility(data.isFxh() ? View.VISIBLE : View.GONE);
        holder.tvJyc.setVisibility(data.isJyc() ? View.VISIBLE : View.GONE);
        // The separator between the two labels shows only when both labels are visible.
        holder.viewSplit.setVisibility((data.isFxh() && data.isJyc()) ? View.VISIBLE : View.GONE);

        // Runs after the left-ticket text was set, so for history entries it overrides that text
        // with an empty string.
        if (data.isHistoryCC()) {
            holder.tvLeftTickets.setText("");
        }

        // A non-empty message hides the info panel and takes over tvLs, replacing the duration set
        // above.
        if (TextUtils.isEmpty(data.getMsg())) {
            holder.lytInfo.setVisibility(View.VISIBLE);
        } else {

            holder.lytInfo.setVisibility(View.GONE);
            holder.tvLs.setText(data.getMsg());
        }
        // Cleared first so a reused view never keeps another row's ZWD text.
        holder.tvZWD.setText("");
        // The row at queryIndex shows the loading view until getZwdInfo() is non-empty, then swaps
        // it for the formatted text.
        if (getQueryIndex() == position) {

            if (TextUtils.isEmpty(data.getZwdInfo())) {
                holder.pbLoading.setVisibility(View.VISIBLE);
                holder.tvZWD.setVisibility(View.GONE);
            } else {
                getZWDFormatedInfo(holder.tvZWD, data.getZwdInfo());
                holder.tvZWD.setVisibility(View.VISIBLE);
                holder.pbLoading.setVisibility(View.GONE);
            }
        } else {

            // Other rows never show the loading view. They show formatted text when info exists
            // and otherwise the empty text set above.
            if (data.getZwdInfo() != null) {
                getZWDFormatedInfo(holder.tvZWD, data.getZwdInfo());
            }

            holder.pbLoading.setVisibility(View.GONE);
            holder.tvZWD.setVisibility(View.VISIBLE);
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

    /**
     * Picks a time from ZWDConvertor.getTime, falling back to getFs() and then getFz_ds() when it
     * is empty, and compares it with getFs() through getHowLate. A result of 0 gives 正点 in black.
     * A positive value gives red bold 晚N分钟. A negative value gives blue bold 早N分钟 using the
     * absolute value, so -5 shows 早5分钟. With no time at all the text is ???.
     */
    private void getZWDFormatedInfo(TextView tvZwd, String zwdInfo) {
        String zwdTime = ZWDConvertor.getTime(data.getZwdInfo());
        if (TextUtils.isEmpty(zwdTime)) {
            zwdTime = data.getFs();
        }
        if (TextUtils.isEmpty(zwdTime)) {
            zwdTime = data.getFz_ds();
        }

        if (!TextUtils.isEmpty(zwdTime)) {

            int deltaOnTime = ZWDConvertor.getHowLate(data.getFs(), zwdTime);
            if (deltaOnTime == 0) {
                tvZwd.setTextColor(Color.BLACK);
                tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvZwd.setText("正点");
            } else if (deltaOnTime > 0) {
                tvZwd.setTextColor(Color.RED);
                tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvZwd.setText(zwdTime + "," + String.format("晚%d%s", deltaOnTime, "分钟"));
            } else {
                deltaOnTime = Math.abs(deltaOnTime);
                tvZwd.setTextColor(Color.BLUE);
                tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvZwd.setText(zwdTime + "," + String.format("早%d%s", deltaOnTime, "分钟"));
            }
        } else {

            tvZwd.setText("???");
        }
    }

    /**
     * 是否可以下单, 当天临近发车30分钟内不能下单
     */
    private boolean canBooking(YPInfo yp, long currentTimeMillis, String yupiaoDate) {
        // If Common.getMinutes gives 620 for the departure time and 600 for now, delta is 20 and
        // booking is refused. A delta of -10 or of 30 is allowed.
        int yupiao = (int) Integer.valueOf(yupiaoDate);
        int current = (int) Integer.valueOf(DateUtils.getCurrentDateTime(currentTimeMillis, "yyyyMMdd"));

        String fs = yp.getFs();
        String ds = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
        int delta = Common.getMinutes(fs) - Common.getMinutes(ds);

        //是否今天
        if (yupiao != current) {
            return true;
        }

        //发车前30分钟不能下单
        if (delta >= 0 && delta < 30) {
            return false;
        }

        return true;
    }

    int fontSize = 0;
    /**
     * -1 means no row is waiting for ZWD info. A new value set through setQueryIndex takes effect
     * on the next getView.
     */
    int queryIndex = -1;
    /**
     * Row layout inflated in getView. It must contain every id looked up there.
     */
    int lytID = R.layout.adapter_yp;

    public int getQueryIndex() {
        return queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }

    public String mToday;

    public ArrayList<YPInfo> getList() {
        return list;
    }

    public void setList(ArrayList<YPInfo> list) {
        this.list = list;
    }


    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }
}
