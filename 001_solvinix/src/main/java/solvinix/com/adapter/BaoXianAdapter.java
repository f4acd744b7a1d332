package solvinix.com.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.pojo.BaoXian;

/**
 * One row a passenger for the free insurance claim: the name, the ID number and mobile in edit
 * boxes, and a claim button whose tag is the row; the button's parent's parent is the row.
 */
public class BaoXianAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BaoXian> list;
    private View.OnClickListener onClickListener;
    private HashMap<Integer, String> typedIds = new HashMap<Integer, String>();
    private HashMap<Integer, String> typedMobiles = new HashMap<Integer, String>();

    public BaoXianAdapter(Context context, ArrayList<BaoXian> list, View.OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
    }

    public int getCount() {
        return list != null ? list.size() : -1;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_baoxian, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.id = (EditText) convertView.findViewById(R.id.ed_id);
            holder.mobile = (EditText) convertView.findViewById(R.id.ed_mobile);
            holder.pick = convertView.findViewById(R.id.btn_pick);
            holder.pick.setOnClickListener(onClickListener);
            holder.id.addTextChangedListener(saveTo(typedIds, holder));
            holder.mobile.addTextChangedListener(saveTo(typedMobiles, holder));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaoXian data = list.get(position);
        holder.name.setText(data.getName());
        holder.position = position;
        holder.id.setText(typedIds.containsKey(position) ? typedIds.get(position) : data.getId());
        holder.mobile.setText(typedMobiles.containsKey(position) ? typedMobiles.get(position) : data.getMobile());
        holder.pick.setTag(position);
        return convertView;
    }

    private TextWatcher saveTo(final HashMap<Integer, String> map, final ViewHolder holder) {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                map.put(holder.position, s.toString());
            }
        };
    }

    private class ViewHolder {
        int position;
        TextView name;
        EditText id;
        EditText mobile;
        View pick;
    }
}
