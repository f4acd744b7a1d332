// Stand-in for the times-square CalendarPickerView widget: a list of the days from init's first
// date (inclusive) to its last date (exclusive), one row a day, with one selected day. A tap on
// a day selects it and tells the listener (the day it replaces is reported unselected first);
// selectDate selects without telling.
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {SINGLE}

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }
    }

    private final List<Date> days = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private Date selected;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels);
        setAdapter(adapter);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> {
            Date day = days.get(position);
            Date old = selected;
            select(position);
            if (listener == null) return;
            if (old != null && !old.equals(day)) listener.onDateUnselected(old);
            listener.onDateSelected(day);
        });
    }

    private static Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        days.clear();
        labels.clear();
        selected = null;
        clearChoices();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault());
        Date end = dayOf(maxDate).getTime();
        for (Calendar c = dayOf(minDate); c.getTime().before(end); c.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(c.getTime());
            labels.add(format.format(c.getTime()));
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    private void select(int position) {
        selected = days.get(position);
        setItemChecked(position, true);
    }

    /** Selects the day of the date; false (nothing changes) when it is not listed. */
    public boolean selectDate(Date date) {
        int position = days.indexOf(dayOf(date).getTime());
        if (position < 0) return false;
        select(position);
        setSelection(position);
        return true;
    }

    public Date getSelectedDate() {
        return selected;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
