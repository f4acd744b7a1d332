/*
 * Lists ZWDAdapterInfo rows in item_zwd views, each with a query button tagged with its row
 * position. The button runs the caller's listener, which can use the tag to find the row clicked.
 * The row at currentIndex shows "正在查询..." with a progress bar. A row with no zwdInfo shows only
 * the query button. A row that has zwdInfo shows a formatted time and an on-time, late or early
 * label derived through ZWDConvertor. Font scaling is applied to newly inflated rows, and rows
 * alternate between two background colours.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.ZWDAdapterInfo;
import solvinix.com.utils.h12306.ZWDConvertor;

public class ZWDAdapter extends BasicAdapter {
    private ArrayList<ZWDAdapterInfo> list;
    private int mCount;
    private Context mContext;
    /**
     * -1 means no row is being queried, because positions start at 0.
     */
    int currentIndex = -1;
    int mode;
    /**
     * When true, the time text shows the converted time or "—". When false, it shows the raw
     * zwdInfo string.
     */
    boolean formatZWD;
    int fontSize;
    View.OnClickListener onQueryClickListener;

    public ZWDAdapter(Context context, ArrayList<ZWDAdapterInfo> disruptinfos, boolean formatZwd, int fontScale) {
        mContext = context;
        list = disruptinfos;
        mCount = disruptinfos.size();
        this.formatZWD = formatZwd;
        setFontSize(fontScale);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : -1;
    }

    class ViewHolder {
        TextView tvTrain;   //车次
        TextView tvDk;
        TextView tvYJDD;    //预计到达
        TextView tvZWD;     //晚点
        TextView tvQuery;

        View mProgressBar;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    public void setCount(int p) {
        mCount = p;
    }

    /**
     * Forwards a click to whatever listener is set at click time and does nothing while none is
     * set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getOnQueryClickListener() != null) {
                getOnQueryClickListener().onClick(v);
            }

        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zwd, null);
            // Font scaling happens only when a view is first inflated. Recycled views keep the
            // size they were created with, so a later change to the font size affects only newly
            // inflated rows.
            if (getFontSize() > 0) {
                applyFontSize((ViewGroup)convertView, getFontSize());
            }
            holder = new ViewHolder();
            holder.tvTrain = (TextView) convertView
                    .findViewById(R.id.tv_train);
            holder.tvDk = (TextView) convertView
                    .findViewById(R.id.tv_dk);

            holder.tvYJDD = (TextView) convertView
                    .findViewById(R.id.tv_yjdd);
            holder.tvZWD = (TextView) convertView
                    .findViewById(R.id.tv_zwd);
            holder.tvQuery = (TextView) convertView.findViewById(R.id.btn_zwd_query);
            holder.mProgressBar = convertView.findViewById(R.id.cb1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets every optional view to GONE, because a recycled row keeps the visibility of its
        // last position.
        holder.mProgressBar.setVisibility(View.GONE);
        holder.tvYJDD.setVisibility(View.GONE);
        holder.tvZWD.setVisibility(View.GONE);
        holder.tvQuery.setVisibility(View.GONE);
        ZWDAdapterInfo train = list.get(position);
        holder.tvTrain.setText(train.getZm());
        holder.tvDk.setText(train.getDd() + "-" + train.getKd());


        // The listener and position tag are set on every bind, since a recycled button may now
        // belong to a different position.
        holder.tvQuery.setOnClickListener(getOnQueryClickListener());
        holder.tvQuery.setTag(position);

        if (position == getCurrentIndex()) {
            holder.tvYJDD.setText("正在查询...");
            holder.tvYJDD.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.tvQuery.setVisibility(View.GONE);
        } else {
            // Outside the row being queried, an empty zwdInfo offers only the query button. A
            // filled one shows the time and status instead.
            if (TextUtils.isEmpty(train.getZwdInfo())) {
                holder.tvQuery.setVisibility(View.VISIBLE);
            } else {
                holder.tvYJDD.setText(formatZWDInfo(train, formatZWD));
                setZWDTextView(train, holder.tvZWD);

                holder.tvYJDD.setVisibility(View.VISIBLE);
                holder.tvZWD.setVisibility(View.VISIBLE);
            }
        }

        // Even positions use 0xFFFFEEDD and odd positions use 0xFFFFE4CA, giving the list
        // alternating bands.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(0xFFFFEEDD);
        } else {
            convertView.setBackgroundColor(0xFFFFE4CA);
        }
        return convertView;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public View.OnClickListener getOnQueryClickListener() {
        return onQueryClickListener;
    }

    public void setOnQueryClickListener(View.OnClickListener onQueryClickListener) {
        this.onQueryClickListener = onQueryClickListener;
    }

    /**
     * With formatZwd set, the result is ZWDConvertor.getTime's result, or "—" if that is empty.
     * Without it, the raw zwdInfo is returned unchanged.
     */
    private String formatZWDInfo(ZWDAdapterInfo train, boolean formatZwd) {
        String zwdInfo = train.getZwdInfo();
        String info = ZWDConvertor.getTime(zwdInfo);
        if (formatZwd) {
            zwdInfo = TextUtils.isEmpty(info) ? "—" : info;
        }

        return zwdInfo;
    }

    /**
     * Colour and typeface are reset to black normal first, so a recycled view does not keep the
     * red, blue or bold style of an earlier row.
     */
    private void setZWDTextView(ZWDAdapterInfo train, TextView tvZwd) {
        String zwdInfo = train.getZwdInfo();
        String info = ZWDConvertor.getTime(zwdInfo);

        tvZwd.setTextColor(Color.BLACK);
        tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        if (TextUtils.isEmpty(info)) {
            // When no time can be extracted, a raw string containing "重试" is shown as a red, bold,
            // two-line failure message. Anything else is shown as "—".
            if (!TextUtils.isEmpty(zwdInfo) && zwdInfo.contains("重试")) {
                tvZwd.setTextColor(Color.RED);
                tvZwd.setText("查询失败\n请重试");
                tvZwd.setSingleLine(false);
                tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tvZwd.setText("—");
            }
        } else {
            // The sign of the difference picks the label. 0 gives "正点". A positive value gives red
            // bold "晚N分钟". A negative value gives blue bold "早N分钟" using the absolute value; for
            // example, -5 shows "早5分钟".
            int lateT = ZWDConvertor.getHowLate(train.getDd(), info);
            if (lateT == 0) {
                tvZwd.setText("正点");
            } else  if (lateT > 0) {
                tvZwd.setTextColor(Color.RED);
                tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                tvZwd.setText(String.format("晚%d%s", lateT, "分钟"));
            } else {
                tvZwd.setTextColor(Color.BLUE);
                tvZwd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                tvZwd.setText(String.format("早%d%s", Math.abs(lateT), "分钟"));
            }
        }
    }
}
