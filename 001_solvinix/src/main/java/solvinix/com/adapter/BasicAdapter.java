package solvinix.com.adapter;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import solvinix.com.pojo.FFlag;

/**
 * Base of the train list adapters: the list's kind (flag), its font size, and a listener told
 * which row was just drawn.
 */
public abstract class BasicAdapter extends BaseAdapter {

    /**
     * Told the position of each row as it is drawn.
     */
    public interface OnScrollListener {
        void onScroll(int position);
    }

    private FFlag flag;
    private int fontSize;
    private OnScrollListener onScrollListener;

    public FFlag getFlag() {
        return flag;
    }

    public void setFlag(FFlag flag) {
        this.flag = flag;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Sets every TextView in the row (at any depth) to fontSize sp.
     */
    public void applyFontSize(ViewGroup viewGroup, int fontSize) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                applyFontSize((ViewGroup) viewGroup.getChildAt(i), fontSize);
            } else if (viewGroup.getChildAt(i) instanceof TextView) {
                ((TextView) viewGroup.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }
        }
    }

    /**
     * The yyyyMMdd date d as a long Chinese date ("2024年2月3日").
     */
    public String formatKsrq(String d) {
        return DateUtils.getCurrentDateTime(DateUtils.getDateLng(d, "yyyyMMdd"), "yyyy年M月d日");
    }
}
