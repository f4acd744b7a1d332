/*
 * Shows a seat grid and optional checkboxes, then hands the user's choice back to the shared
 * H12306 client by calling its setChooseSeats or onChooseSeatsCancel through reflection. The
 * caller must fill the static list, checkOptions and limitCount before starting the activity.
 * Tapping a cell toggles a "row-col" key in the adapter's item-state map, up to limitCount keys.
 * Confirm turns the picks and checkbox values into JSON, and cancel sends an empty string. Leaving
 * by any other route makes onDestroy send the cancel call.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.ChooseSeatAdapter;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.Seat;
import solvinix.com.pojo.SeatCheckOptions;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.H12306;

public class ActivityChooseSeat extends BaseActivity implements View.OnClickListener {

	/**
	 * These are static, so they outlive the activity and a later launch sees the old values unless
	 * the caller replaces them. Seats are indexed as list.get(row).get(col).
	 */
	public static ArrayList<ArrayList<Seat>> list;
	public static ArrayList<SeatCheckOptions> checkOptions;
	public static int limitCount;

	TitleBarView titleBarView;
	ListView lv;
	TextView btnConfirm;
	ChooseSeatAdapter adapter;
	/**
	 * Generated checkbox ids, kept in the same order as checkOptions, so index i in both lists
	 * refers to the same option.
	 */
	ArrayList<Integer> checkOptionIds;
	LinearLayout pnlOptions;
	/**
	 * Set by confirm and cancel before finish, so that onDestroy does not also send the cancel
	 * call.
	 */
	boolean setChooseSeatOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_seat);
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		lv = (ListView) findViewById(R.id.listview);
		titleBarView.setMidText("座位选择");
		btnConfirm = (TextView) findViewById(R.id.btn_confirm);
		pnlOptions = (LinearLayout) findViewById(R.id.pnl_options);
		ini();
	}

	@Override
	protected void onDestroy() {
		if (!setChooseSeatOk) {
			postCancel(getApp().getH12306());
		}
		super.onDestroy();
	}

	public void ini() {
		adapter = new ChooseSeatAdapter(getContext(), getList(), onItemClickListener);
		lv.setAdapter(adapter);
		if (checkOptions != null && checkOptions.size() > 0) {
			pnlOptions.removeAllViews();
			for (int i = 0; i < checkOptions.size(); i++) {
				// Each option gets a fresh generated id so that getSelectedSeats can find its
				// checkbox again with findViewById.
				getCheckOptionIds().add(View.generateViewId());
				CheckBox chkTicket = new CheckBox(getContext());
				chkTicket.setId(getCheckOptionIds().get(getCheckOptionIds().size() - 1));
				chkTicket.setText(checkOptions.get(i).getTitle());
				if ("N".equals(checkOptions.get(i).getDefault_value())) {
					chkTicket.setChecked(true);
				}
				// The alert text is kept in the tag and shown the first time the box is checked.
				// The tag is then cleared, so the alert appears only once per screen.
				chkTicket.setTag(checkOptions.get(i).getAlert());
				chkTicket.setTextColor(0xFF333333);
				chkTicket.setButtonDrawable(R.drawable.my_checkbox);
				chkTicket.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox chkbox = (CheckBox) v;
						if (chkbox.isChecked() && !TextUtils.isEmpty((String) chkbox.getTag())) {
							Common.showDialog(getContext(), (String) chkbox.getTag(), Common.nMessage(-1), null, handler);
							chkbox.setTag(null);
						}
					}
				});
				pnlOptions.addView(chkTicket, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			pnlOptions.setVisibility(View.VISIBLE);
		} else {
			pnlOptions.setVisibility(View.GONE);
		}
		btnConfirm.setText(String.format("确定(%d/%d)", 0, limitCount));
	}

	View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Cell tags are "row-col" strings, and the same string serves as both key and value in
			// the state map. Re-formatting the parsed ints normalises the key, so "02-3" becomes
			// "2-3".
			String[] ids = ((String) arg0.getTag()).split("-");
			int row = Integer.parseInt(ids[0]);
			int col = Integer.parseInt(ids[1]);
			String k = String.format("%d-%d", row, col);
			boolean t = adapter.getItemStates().containsKey(k);
			if (!t) {
				// Adding is refused once the map already holds limitCount entries, while removal
				// is always allowed; a limitCount of 0 therefore blocks every pick.
				if (adapter.getItemStates().size() >= limitCount) {
					Toast.makeText(getContext(), String.format("最多只能选择%d个座位", limitCount), Toast.LENGTH_SHORT).show();
				} else {
					adapter.getItemStates().put(k, k);
				}
			} else {
				adapter.getItemStates().remove(k);
			}
			adapter.notifyDataSetChanged();
			btnConfirm.setText(String.format("确定(%d/%d)", adapter.getItemStates().size(), limitCount));
		}
	};

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Confirm sends the JSON string, while cancel below sends an empty string instead of
			// JSON.
			postChooseSeats(getSelectedSeats(), getApp().getH12306());
			setChooseSeatOk = true;
			finish();
			break;
		case R.id.btn_cancel:
			postChooseSeats("", getApp().getH12306());
			setChooseSeatOk = true;
			finish();
			break;
		}
	}

	/**
	 * Builds {"choose_seats": joined seat values, "check_options": {option_key: checked or
	 * unchecked value}}. Seat values are joined in HashMap iteration order, not in tap or grid
	 * order. An exception stops the build and returns whatever JSON exists so far.
	 */
	private String getSelectedSeats() {
		String ret = "";
		HashMap<String, String> map = adapter.getItemStates();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			String[] ids = entry.getKey().split("-");
			int row = Integer.parseInt(ids[0]);
			int col = Integer.parseInt(ids[1]);
			ret += getList().get(row).get(col).getValue();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("choose_seats", ret);

			JSONObject jsonOptions = new JSONObject();
			for (int i = 0; i < getCheckOptionIds().size(); i++) {
				CheckBox checkbox = (CheckBox) findViewById(getCheckOptionIds().get(i));
				SeatCheckOptions ticketCheckOptions = checkOptions.get(i);
				jsonOptions.put(ticketCheckOptions.getOption_key(), checkbox.isChecked() ? ticketCheckOptions.getChecked_value() : ticketCheckOptions.getUnchecked_value());
			}
			json.put("check_options", jsonOptions);

		} catch (Exception e) {
		}
		LogPrint.v("fuck", "seats info：" + json.toString());
		return json.toString();
	}

	/**
	 * Looks up setChooseSeats(String) on H12306 and makes it accessible, so the call works even
	 * though the method is not public. Any failure, including an argument that is not an H12306,
	 * is ignored.
	 */
	public void postChooseSeats(String result, Object h12306) {
		try {
			Class<?> cls = Class.forName(H12306.class.getName());
			Method m = cls.getDeclaredMethod("setChooseSeats", String.class);
			m.setAccessible(true);
			m.invoke(h12306, result);
		} catch (Exception e) {
		}
	}

	/**
	 * Same reflective call for the cancel hook; a failure here is only logged.
	 */
	public void postCancel(Object h12306) {
		try {
			Class<?> cls = Class.forName(H12306.class.getName());
			Method m = cls.getDeclaredMethod("onChooseSeatsCancel");
			m.setAccessible(true);
			m.invoke(h12306);
		} catch (Exception e) {
			LogPrint.v("fuck", e.toString());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Lazily creates an empty list, so the adapter never receives null when the caller set no
	 * seats.
	 */
	public ArrayList<ArrayList<Seat>> getList() {
		if (list == null) {
			list = new ArrayList<ArrayList<Seat>>();
		}
		return list;
	}

	public void setList(ArrayList<ArrayList<Seat>> list) {
		ActivityChooseSeat.list = list;
	}

	public ArrayList<Integer> getCheckOptionIds() {
		if (checkOptionIds == null) {
			checkOptionIds = new ArrayList<Integer>();
		}
		return checkOptionIds;
	}

	public void setCheckOptionIds(ArrayList<Integer> checkOptionIds) {
		this.checkOptionIds = checkOptionIds;
	}
}
