package solvinix.com.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.TrainRunStateUntils;

/**
 * A train's run calendar: one month as a grid of days (weeks from Sunday), each day of the run
 * state map marked "开" (runs) or "停" (does not), the queried day selected; the arrows at the
 * top turn the month and tell the listener.
 */
public class KCalendar extends LinearLayout {

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int selectedDate;
    private int calendarYear, calendarMonth;
    private final HashMap<Integer, Boolean> states = new HashMap<>();
    private OnCalendarDateChangedListener listener;
    private final TextView title;
    private final LinearLayout grid;

    /**
     * Shows the month of year/month (1-12), day selected; this month when year is 0.
     */
    public KCalendar(Context context, TrainInfo trainInfo, int year, int month, int day) {
        super(context);
        setOrientation(VERTICAL);
        if (year <= 0) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        calendarYear = year;
        calendarMonth = month;
        selectedDate = year * 10000 + month * 100 + day;

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        TextView pre = cell("<");
        title = cell("");
        TextView next = cell(">");
        pre.setOnClickListener(v -> turn(-1));
        next.setOnClickListener(v -> turn(1));
        header.addView(pre, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);

        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            week.addView(cell(w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        refreshView();
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The days to mark: each state's yyyyMMdd date and whether the train runs then.
     */
    public void setTrainStateMap(ArrayList<TrainRunStateUntils.RunState> runStates) {
        states.clear();
        for (TrainRunStateUntils.RunState s : runStates) {
            states.put(s.getDate(), s.isRun());
        }
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * Draws the shown month again with the current run states.
     */
    public void refreshView() {
        title.setText(String.format(Locale.CHINA, "%d年%d月", calendarYear, calendarMonth));
        grid.removeAllViews();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendarYear, calendarMonth - 1, 1);
        int lead = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            TextView day = cell("");
            if (i >= lead) {
                int d = i - lead + 1;
                int date = calendarYear * 10000 + calendarMonth * 100 + d;
                Boolean runs = states.get(date);
                day.setText(runs == null ? String.valueOf(d) : d + "\n" + (runs ? "开" : "停"));
                day.setTextColor(runs == null ? Color.GRAY : runs ? 0xff1e6fd9 : Color.RED);
                day.setSelected(date == selectedDate);
                day.setTag(date);
            }
            row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = (lead + days) % 7; i > 0 && i < 7; i++) {
            row.addView(cell(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void turn(int months) {
        int m = calendarYear * 12 + calendarMonth - 1 + months;
        calendarYear = m / 12;
        calendarMonth = m % 12 + 1;
        refreshView();
        if (listener != null) {
            listener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 8, 0, 8);
        tv.setText(text);
        return tv;
    }
}
