/*
 * Lets the user pick one day from a list that starts today and runs for the server's railway
 * presale day count, then hands that day back to the caller. onCreate stores an optional "date"
 * extra as the default. makeDateAdapter then builds one DateInfo per day, marks the row whose
 * yyyy-MM-dd string equals that default, and attaches the tap handler. A tap returns the row's
 * date string under "date" and closes the screen.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;
import com.squareup.timessquare.lunar.CalendarUtil;

import java.util.ArrayList;
import java.util.Date;

import solvinix.com.R;
import solvinix.com.adapter.DateSelectorAdapter;
import solvinix.com.pojo.DateInfo;
import solvinix.com.utils.Common;

public class DateSelectorActivity extends BaseActivity implements View.OnClickListener {
    ListView listView;
    DateSelectorAdapter adapter;
    ArrayList<DateInfo> list;
    String defaultDate;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_date_selector);
        listView = (ListView) findViewById(R.id.listview);

        // The extra must be in yyyy-MM-dd form, because it is matched by string equality against
        // each row's date; any other format, or a day outside the list, leaves no row preselected.
        if (getIntent().hasExtra("date")) {
            setDefaultDate(getIntent().getStringExtra("date"));

        }
        makeDateAdapter();
    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    private void makeDateAdapter() {
        long currentTimeMillis = System.currentTimeMillis();
        // ystsNet is the row count; zero or a negative value skips the loop and leaves the list
        // empty.
        int ystsNet = getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet();
        int defaultSelect = -1;// 默认选中
        for (int i = 0; i < ystsNet; i++) {
            // The long literal makes the last multiplication run in long arithmetic. For i = 2 the
            // offset is 2 * 86,400,000 = 172,800,000 ms, so each row is a whole 24-hour step after
            // the current moment.
            long l = i * 24 * 60 * 60 * 1000l;
            long newTime = currentTimeMillis + l;
            String week2 = DateUtils.getCurrentDateTime(newTime, "yyyy-MM-dd");
            String week = DateUtils.getCurrentDateTime(newTime, "EEEE");
            String jieRi = getJieRi(new Date(newTime));

            String res = "";
            // Only the first three rows get a relative label, and a festival name is added in
            // parentheses. Day 1 with a festival reads 明天(name), while day 5 shows only the
            // festival name, or an empty label when it has none.
            if (i == 0) {

                res = "今天";
            } else if (i == 1) {

                res = "明天";
            } else if (i == 2) {

                res = "后天";
            }
            if (!TextUtils.isEmpty(jieRi)) {
                if (res.length() > 0) {
                    res = res + "(" + jieRi + ")";
                } else {
                    res = jieRi;
                }
            }

            if (getDefaultDate() != null) {
                if (getDefaultDate().equals(week2)) {

                    defaultSelect = i;

                }
            }

            getList().add(new DateInfo(week2, res, week));
        }

        adapter = new DateSelectorAdapter(getContext(), getList());
        listView.setAdapter(adapter);
        if (defaultSelect >= 0) {
            adapter.setCurrentIndex(defaultSelect);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, Common.nIntent("date", getList().get(position).getDate()));
                finish();
            }
        });
    }

    CalendarUtil lunar;

    /**
     * Creates the CalendarUtil once and afterwards only resets its date, so the loop reuses one
     * instance for every day.
     */
    public String getJieRi(Date date) {
        if (lunar == null) {
            lunar = new CalendarUtil(date);
        } else {
            lunar.setDate(date);
        }
        return lunar.getLunarFestival();
    }

    /**
     * Created lazily, so makeDateAdapter and the click handler share the same list.
     */
    public ArrayList<DateInfo> getList() {
        if (list == null) {
            list = new ArrayList<DateInfo>();
        }
        return list;
    }

    public void setList(ArrayList<DateInfo> list) {
        this.list = list;
    }

    public String getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultDate(String defaultDate) {
        this.defaultDate = defaultDate;
    }
}
