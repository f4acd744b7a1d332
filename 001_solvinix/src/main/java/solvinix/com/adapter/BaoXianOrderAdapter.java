/*
 * Shows order records from a BaoXianOrderBasicInfo list, one adapter_baoxian_order row each.
 * getView inflates a row only when no recycled view is passed. It builds that row's ViewHolder
 * once through newViewHolder and stores it as the view tag, then calls bindData2View to fill the
 * three text fields. The adapter holds the list by reference through setList rather than copying
 * it.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.BaoXianOrderBasicInfo;

public class BaoXianOrderAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BaoXianOrderBasicInfo> list; // 被保险人相关信息

    public BaoXianOrderAdapter(Context context,
                             ArrayList<BaoXianOrderBasicInfo> list) {
        this.setContext(context);
        this.setList(list);
    }

    public int getCount() {
        return this.getList() != null ? this.list.size() : -1;
    }

    public Object getItem(int position) {
        // Returns the position, not the record; callers wanting the data read getList() at that
        // position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        BaoXianOrderBasicInfo data = (BaoXianOrderBasicInfo) this.getList().get(position);

        ViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(getContext(),
                    R.layout.adapter_baoxian_order, null);
            // A holder is created only for a freshly inflated row, and a recycled row brings its
            // holder back through getTag, so findViewById runs once per inflated view.
            holder = newViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData2View(data, holder, position);
        return convertView;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return the list
     */
    public ArrayList<BaoXianOrderBasicInfo> getList() {
        return list;
    }

    /**
     * @param list
     *            the list to set
     */
    public void setList(ArrayList<BaoXianOrderBasicInfo> list) {
        this.list = list;
    }

    private class ViewHolder {
        TextView name;
        TextView sfzId;
        TextView orderId;
    }

    /**
     * 创建ViewHolder
     */
    private ViewHolder newViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.sfzId = (TextView) convertView.findViewById(R.id.tv_sfz_id);
        holder.orderId = (TextView) convertView.findViewById(R.id.tv_order_id);
        return holder;
    }

    /**
     * 数据绑定
     */
    private void bindData2View(BaoXianOrderBasicInfo dataORI, ViewHolder holder,
                               int position) {

        BaoXianOrderBasicInfo data = (BaoXianOrderBasicInfo) this.getList().get(position);
        // Each field is a fixed label followed by the value; a null value shows as the text "null"
        // through string concatenation.
        holder.name.setText("被保险人："+data.getName());
        holder.sfzId.setText("身份证号："+data.getSfzId());
        holder.orderId.setText("保险单号："+data.getOrderId());
    }
}
