package com.sm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list of dates to pick one from, like a wheel: the selected date is drawn in the select
 * colour, the others fade (by the alpha gradual per row of distance); a tap selects a date.
 */
public class CycleWheelView extends ListView {

    private List<Date> labels = new ArrayList<>();
    private int selection;
    private float alphaGradual = 1f;
    private int labelColor = 0xff999999, labelSelectColor = 0xff000000;
    private int solidColor, solidSelectColor;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 16, 0, 16);
            tv.setText(DateUtils.getCurrentDateTime(labels.get(position).getTime(), "yyyy-MM-dd E"));
            boolean selected = position == selection;
            tv.setTextColor(selected ? labelSelectColor : labelColor);
            tv.setAlpha(selected ? 1f : (float) Math.pow(alphaGradual, Math.abs(position - selection)));
            tv.setBackgroundColor(selected ? solidSelectColor : solidColor);
            tv.setSelected(selected);
            return tv;
        }
    };

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> setSelection(position));
    }

    public void setLabels(List<Date> labels) {
        this.labels = labels;
        selection = Math.max(0, Math.min(selection, labels.size() - 1));
        adapter.notifyDataSetChanged();
    }

    public List<Date> getLabels() {
        return labels;
    }

    /**
     * Selects the date at position and scrolls to it.
     */
    @Override
    public void setSelection(int position) {
        selection = Math.max(0, Math.min(position, labels.size() - 1));
        adapter.notifyDataSetChanged();
        super.setSelection(selection);
    }

    public Date getSelectLabel() {
        return labels.get(selection);
    }

    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        adapter.notifyDataSetChanged();
    }

    /**
     * The line between dates: its colour and height in pixels.
     */
    public void setDivider(int color, int height) {
        setDivider(new ColorDrawable(color));
        setDividerHeight(height);
    }

    /**
     * The background of the other dates and of the selected one.
     */
    public void setSolid(int unselectedColor, int selectedColor) {
        solidColor = unselectedColor;
        solidSelectColor = selectedColor;
        adapter.notifyDataSetChanged();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        adapter.notifyDataSetChanged();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
        adapter.notifyDataSetChanged();
    }
}
