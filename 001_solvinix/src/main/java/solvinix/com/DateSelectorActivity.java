/*
 * Lists a run of upcoming dates starting today and returns the one tapped. makeDateAdapter builds
 * one DateInfo per day for getYstsNet days. It labels the first three days and adds the
 * CalendarUtil festival name, then highlights the row matching the "date" extra. Tapping a row
 * sets RESULT_OK with that date as yyyy-MM-dd and finishes.
 */
package solvinix.com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sm.adapters.DateSelectorAdapter;
import com.sm.beans.DateInfo;
import com.sm.common.Common;
import com.sm.view.BaseActivity;
import com.squareup.timessquare.lunar.CalendarUtil;

import java.util.ArrayList;
import java.util.Date;

public class DateSelectorActivity extends BaseActivity implements View.OnClickListener {
	ListView listView;
	ArrayList<DateInfo> list;
	DateSelectorAdapter adapter;
	String defaultDate;
    CalendarUtil lunar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_date_selector);
		listView = (ListView) findViewById(R.id.listview);
		// Without this extra, defaultDate stays null and no row is highlighted.
		if (getIntent().hasExtra("date")) {
			setDefaultDate(getIntent().getStringExtra("date"));
		}
		makeDateAdapter();
	}
	public void onBackClick(View v){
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

		long currentTime = System.currentTimeMillis();
		int currentIndex = -1;
		int yushouDays = getApp().getSVRSettings().getYushou()
				.getYstsNet();
		// A getYstsNet of zero or less leaves the list empty.
		for (int i = 0; i < yushouDays; i++) {
			// Days are fixed 24-hour steps from the current instant; e.g. i=2 adds 172,800,000 ms.
			// The trailing 1000L makes the last multiplication long.
			long dTime = i * 24 * 60 * 60 * 1000L;
			long lTime = dTime + currentTime;
			String date = Common.getCurrentDateTime(lTime, "yyyy-MM-dd");
			String weekNumberStr = Common.getCurrentDateTime(lTime, "EEEE");
			Date dateVar = new Date(lTime);
			String jieRi = getJieRi(dateVar);
			String dateStr = "";
			if (i == 0) {
				dateStr = "今天";
			} else if (i == 1) {
				dateStr = "明天";
			} else if (i == 2) {
				dateStr = "后天";
			}
			// Example: today with festival X becomes 今天(X), while day 5 with festival X becomes
			// just X.
			if (!TextUtils.isEmpty(jieRi)) {
				if (dateStr.length() > 0) {
					dateStr += "(" + jieRi + ")";
				} else {
					dateStr = jieRi;
				}
			}
			if (getDefaultDate() == null) {
				
			} else if (getDefaultDate().equals(date)) {
				currentIndex = i;
			}
			getList().add(new DateInfo(date, dateStr, weekNumberStr));
		}
		adapter = new DateSelectorAdapter(getContext(), getList());
		listView.setAdapter(adapter);
		if (currentIndex >= 0) {
			adapter.setCurrentIndex(currentIndex);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// position indexes getList directly, since the adapter was built from that same
				// list.
				setResult(RESULT_OK, Common.nIntent("date", getList().get(position).getDate()));
				finish();
			}
		});
	}
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	
        	
        	default:
        		break;
        	}
        }
        };
    /**
     * 获取农历节日
     */
    public String getJieRi(Date date){
        // One CalendarUtil is created on first use and then reused by resetting its date for each
        // day.
        if(lunar== null){
            lunar = new CalendarUtil(date);
        }else {
            lunar.setDate(date);
        }
        String r = lunar.getLunarFestival();
        return r;
    }

    /**
	 * @return the list
	 */
	public ArrayList<DateInfo> getList() {
		// Created on first access, so callers never get null.
		if (list == null) {
			list = new ArrayList<DateInfo>();
		}
		return list;
	}
	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<DateInfo> list) {
		this.list = list;
	}
	/**
	 * @return the defaultDate
	 */
	public String getDefaultDate() {
		return defaultDate;
	}
	/**
	 * @param defaultDate the defaultDate to set
	 */
	public void setDefaultDate(String defaultDate) {
		this.defaultDate = defaultDate;
	}
	

	
}
