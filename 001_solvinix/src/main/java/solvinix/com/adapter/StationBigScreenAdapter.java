/*
 * Shows a station's live train board with train number, two station fields, a field filled from
 * getHcs() and a status text. getView inflates a row once, caches its TextViews in a holder
 * through newViewHolder, and bindData2View fills them from the list entry at that position. The
 * status text is colored by its content, and every bind sets a color, so recycled rows never keep
 * a stale color. The click listener passed in is only stored and exposed through its getter.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.TrainRealStates;

public class StationBigScreenAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TrainRealStates> list;
    private View.OnClickListener clickListener;

    public StationBigScreenAdapter(Context context, ArrayList<TrainRealStates> list,View.OnClickListener listner) {
        setContext(context);
        setList(list);
        setClickListener(listner);
    }

    /**
     * The list must be non-null, since size() is called on it directly.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row item is fetched before the view is prepared, but binding re-reads the entry by
        // position.
        TrainRealStates item = getList().get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.adapter_station_big_screen, null);
            vh = newViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bindData2View(item, vh, position);
        return convertView;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<TrainRealStates> getList() {
        return list;
    }

    public void setList(ArrayList<TrainRealStates> list) {
        this.list = list;
    }

    private class ViewHolder {
        TextView train;
        TextView zd;
        TextView fs;
        TextView hc;
        TextView state;
    }

    /**
     * Finds the five TextViews once per inflated row so later binds reuse them.
     */
    private ViewHolder newViewHolder(View convertView) {
        ViewHolder vh = new ViewHolder();
        vh.train = (TextView) convertView.findViewById(R.id.tv_train_no);
        vh.zd = (TextView) convertView.findViewById(R.id.tv_zd);
        vh.fs = (TextView) convertView.findViewById(R.id.tv_fs);
        vh.hc = (TextView) convertView.findViewById(R.id.tv_hc);
        vh.state = (TextView) convertView.findViewById(R.id.tv_zt);
        return vh;
    }

    private void bindData2View(TrainRealStates item, ViewHolder vh, int position) {
        TrainRealStates state= getList().get(position);
        vh.train.setText(state.getTrainNo());
        vh.zd.setText(state.getZd());
        vh.fs.setText(state.getFs());
        vh.hc.setText(state.getHcs());
        vh.state.setText(state.getState());
        // "停止检票" or any status containing "晚点" is shown in red. Because contains() is called on
        // the status, getState() must be non-null unless it equals "停止检票".
        if ("停止检票".equals(state.getState()) || state.getState().contains("晚点")) {
            vh.state.setTextColor(0xFFFF0000);
        } else {
            // "正在检票" is shown in orange (0xFFFF9933). Any other status is reset to black so a
            // recycled row does not keep red or orange.
            if ("正在检票".equals(state.getState())) {
                vh.state.setTextColor(0xFFFF9933);
            } else {
                vh.state.setTextColor(0XFF000000);
            }
        }
        getClickListener();
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
