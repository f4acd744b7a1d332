/*
 * Minimal BaseAdapter that reports no rows and holds state for list adapters: an FFlag, a scroll
 * callback and a begin/end region.
 */
package solvinix.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import solvinix.com.pojo.FFlag;

public class BaseCCCXAdapter extends BaseAdapter {

    /**
     * Callback that receives the current region number; this class only stores it and never calls
     * it.
     */
    public interface OnScrollListener{
        void onScroll(int currentRegion);
    }
    private FFlag flag;
    private OnScrollListener onScrollListener;

    public FFlag getFlag() {
        return flag;
    }

    public void setFlag(FFlag flag) {
        this.flag = flag;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Both region bounds default to 0 until setRegion or the single setters change them.
     */
    int regionBegin,regionEnd;

    public void setRegion(int begin,int end){
        this.regionBegin = begin;
        this.regionEnd = end;
    }

    public int[] getRegion(){
        // A new array is built on each call, so changing it does not alter the stored bounds.
        return new int[]{regionBegin,regionEnd};
    }

    public int getRegionBegin() {
        return regionBegin;
    }

    public void setRegionBegin(int regionBegin) {
        this.regionBegin = regionBegin;
    }

    public int getRegionEnd() {
        return regionEnd;
    }

    public void setRegionEnd(int regionEnd) {
        this.regionEnd = regionEnd;
    }

    @Override
    public int getCount() {
        // With a count of 0 the list has no rows to request, so the null from getView comes into
        // play only if a subclass reports more rows.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
