/*
 * Shows a month calendar for choosing one day and returns it to the caller as epoch millis,
 * together with a start and end hour. onCreate reads the intent extras, sets the selectable
 * window, and preselects the start date when it falls inside that window. In remix mode it also
 * shows an hour-range seek bar and a confirm button. Without remix mode a date tap ends the screen
 * at once. In remix mode a tap only updates the static calBroSelected, and onClick sends the same
 * three-key bundle.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;
import com.squareup.timessquare.CalendarPickerView;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.Calendar;
import java.util.Date;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class DateWidget extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;// 列表顶部标题展示view
    /**
     * Static, so it is shared by every instance of this activity. onCreate resets it to the start
     * date, each tap overwrites it, and both result paths read it.
     */
    public static Calendar calBroSelected;
    private CalendarPickerView calendar;
    public static String KEY_TIME_MILLIS = "timeMillis";
    public static String KEY_TIME_START = "timeStart";
    public static String KEY_TIME_END = "timeEnd";
    private Date defaultDate;

    TextView tvFilterTimeDiscri;// 时间描述
    RangeSeekBar seekBarPressure;
    int timeStart;// 开始时间
    int timeEnd;// 结束时间
    boolean remixMode;// 混合模式,可设置时间和日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        setRemixMode(getIntent().getBooleanExtra("remixMode", false));
        long startTimeMillis = getIntent().getLongExtra(KEY_TIME_MILLIS, System.currentTimeMillis());
        defaultDate = new Date(startTimeMillis);

        calBroSelected = Calendar.getInstance();
        calBroSelected.setTime(defaultDate);
        int ystsNet = getSVRSettings().getRailwaySettings().getYushou().getYstsNet();
        // By default the window runs from 30 days back to the presale days plus 30 ahead.
        // afterDays replaces the forward count. beforeDays is read only when afterDays is present,
        // and it is added as given, so days in the past need a negative number.
        ystsNet += 30;
        int before = -30;
        if (getIntent().hasExtra("afterDays")) {
            ystsNet = getIntent().getIntExtra("afterDays", ystsNet);
            before = getIntent().getIntExtra("beforeDays", before);
        }
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.DAY_OF_MONTH, ystsNet);
        Calendar lastYear = Calendar.getInstance();

        lastYear.add(Calendar.DAY_OF_MONTH, before);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendar.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        // Parsing yyyyMMdd as an integer keeps calendar order, because year outranks month and
        // month outranks day. The end day is excluded, and a start date outside the window is
        // simply not preselected.
        int selectDateTemp = Integer.parseInt(DateUtils.getCurrentDateTime(calBroSelected.getTimeInMillis(), "yyyyMMdd"));
        int startDate = Integer.parseInt(DateUtils.getCurrentDateTime(lastYear.getTimeInMillis(), "yyyyMMdd"));
        int endDate = Integer.parseInt(DateUtils.getCurrentDateTime(nextYear.getTimeInMillis(), "yyyyMMdd"));
        if (selectDateTemp >= startDate && selectDateTemp < endDate) {
            calendar.selectDate(defaultDate);
        }
        // The listener is attached after the preselection above, so that preselection cannot end
        // the screen.
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                calBroSelected.setTime(calendar.getSelectedDate());
                // Outside remix mode the hours are still returned: the extras, or the defaults 0
                // and 24 set below.
                if (!isRemixMode()) {
                    setResult(RESULT_OK,
                            Common.nIntent(Common.nBundle(new String[]{KEY_TIME_MILLIS, KEY_TIME_START, KEY_TIME_END},
                                    new Object[]{calBroSelected.getTimeInMillis(), getTimeStart(), getTimeEnd()})));
                    finish();
                }

            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });

        setTimeStart(getIntent().getIntExtra(KEY_TIME_START, 0));
        setTimeEnd(getIntent().getIntExtra(KEY_TIME_END, 24));
        if (isRemixMode()) {
            tvFilterTimeDiscri = (TextView) findViewById(R.id.tv_time_filter);
            seekBarPressure = (RangeSeekBar) findViewById(R.id.seekBar_time);
            // The seek bar starts at the incoming hours. Each move copies the bounds into
            // timeStart and timeEnd and redraws the label, so 8 and 18 show as 08:00--18:00.
            seekBarPressure.setSelectedMinValue(getTimeStart());
            seekBarPressure.setSelectedMaxValue(getTimeEnd());

            seekBarPressure.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // handle changed range values
                    tvFilterTimeDiscri.setText(String.format("%02d:00--%02d:00", minValue, maxValue));
                    setTimeStart(minValue);
                    setTimeEnd(maxValue);
                }
            });
            tvFilterTimeDiscri.setText(String.format("%02d:00--%02d:00", getTimeStart(), getTimeEnd()));
            findViewById(R.id.pnl_remix).setVisibility(View.VISIBLE);
            // Makes this activity the listener of the title bar's confirm button, which onClick
            // handles.
            titleBarView.getRightImageButton().setImageButton(0, "确定", this);
        } else {
            findViewById(R.id.pnl_remix).setVisibility(View.GONE);
        }
    }

    public void onBackClick(android.view.View v) {
        finish();
    }

    public int getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(int timeStart) {
        this.timeStart = timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }

    public boolean isRemixMode() {
        return remixMode;
    }

    public void setRemixMode(boolean remixMode) {
        this.remixMode = remixMode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the date last held in calBroSelected with the current hours. If the user never
            // tapped a day, that date is still the incoming start date.
            case R.id.pnl_btn_rigth:
                setResult(RESULT_OK,
                        Common.nIntent(Common.nBundle(new String[]{KEY_TIME_MILLIS, KEY_TIME_START, KEY_TIME_END},
                                new Object[]{calBroSelected.getTimeInMillis(), getTimeStart(), getTimeEnd()})));
                finish();
                break;
        }
    }
}
