/*
 * Collects a train ticket query: departure and arrival stations with autocomplete, a travel date
 * chosen through DateWidget, and a ticket type. Intent extras fz, dz and rq can prefill the form.
 * The query button checks the input and starts ActivityLeftTickets with fz, dz, rq and ticketType.
 * UI feedback goes through the handler: toasts, a waiting dialog, and results from list selection.
 * Student tickets are accepted only inside the windows tested by canQueryStudentTicket.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import solvinix.com.R;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.utils.Common;
import solvinix.com.view.SDToast;

public class ActivityLeftTicketsPre extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to pick up the chosen date.
	 */
	final int RCODE_DATEPICKER = 0x901;
	TextView tvTicketType, tvDate;
	String mFz, mDz, mRq;
	EditText edFz, edDz;

	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_AUTOCOMPELETE = 0x1006;
	final int MSG_SELECTED_ITEM_OK = 0x1007;

	CityAdapter cAdapter;
	Dialog dlgWaitting = null;
	/**
	 * The selected travel date; it is read when querying and when opening the date picker.
	 */
	Calendar calToday = null;
	/**
	 * 0 means a normal ticket and 1 means a student ticket, the value passed on as ticketType.
	 */
	int mPassengerType = 0;
	/**
	 * Order matters: index 1 is the student entry that the handler compares against.
	 */
	String[] ticketTypes = new String[] { "普通票", "学生票" };

	String defaultFz, defaultDz;
	String defaultRq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_tickets_pre);
		setDefaultFz(getIntent().getStringExtra("fz"));
		setDefaultDz(getIntent().getStringExtra("dz"));
		setDefaultRq(getIntent().getStringExtra("rq"));

		calToday = Calendar.getInstance();
		tvTicketType = (TextView) findViewById(R.id.tv_ticket_type);
		tvDate = (TextView) findViewById(R.id.tv_date);
		edFz = (EditText) findViewById(R.id.ed_from);
		edDz = (EditText) findViewById(R.id.ed_to);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("火车票预订");

		tvDate.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd"));
		tvTicketType.setText(ticketTypes[0]);
		// Defaults are applied only when fz is non-empty; rq then sets both the label and
		// calToday, so it is expected in yyyy-MM-dd form.
		if (!TextUtils.isEmpty(getDefaultFz())) {
			edFz.setText(getDefaultFz());
			edDz.setText(getDefaultDz());
			tvDate.setText(getDefaultRq());
			calToday.setTimeInMillis(Common.getDateLng(getDefaultRq(), "yyyy-MM-dd"));
		}
		// 绑定自动列出
		bindAutoComplete(R.id.ed_from, true);
		bindAutoComplete(R.id.ed_to, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RCODE_DATEPICKER:
				// The chosen date is read from the static DateWidget.calBroSelected, not from the
				// result intent, and the same Calendar object is kept.
				calToday = DateWidget.calBroSelected;
				tvDate.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd"));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_12306_query:
			mFz = edFz.getText().toString();
			mDz = edDz.getText().toString();
			mRq = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyy-MM-dd");
			// The type is taken from the label text, so any label other than 普通票 counts as a
			// student ticket.
			mPassengerType = ("普通票".equals(tvTicketType.getText().toString())) ? 0 : 1;
			if (!TextUtils.isEmpty(mFz) && !TextUtils.isEmpty(mDz)) {
				// Here the student window is checked against the travel date, whereas the selector
				// checks the current time.
				if (mPassengerType == 1 && !canQueryStudentTicket(calToday.getTimeInMillis())) {
					Common.showDialog(ActivityLeftTicketsPre.this, "提示", "寒暑假期间才能查询学生票", "知道了", null, null);
					return;
				}
				// Keys and values are parallel arrays, matched by index.
				String[] paramsKey = new String[] { "fz", "dz", "rq", "ticketType" };
				String[] paramsValue = new String[] { mFz, mDz, mRq, Integer.toString(mPassengerType) };
				Common.startActivity(ActivityLeftTicketsPre.this, ActivityLeftTickets.class, paramsKey, paramsValue);
			} else {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "发站和到站都不能为空!"));
			}
			break;
		case R.id.tv_date:
			// The picker starts at the current selection; afterDays comes from the server railway
			// settings and beforeDays is 0.
			Common.startActivityForResult(ActivityLeftTicketsPre.this, DateWidget.class,
					Common.nBundle(new String[] { DateWidget.KEY_TIME_MILLIS, "afterDays", "beforeDays" },
							new Object[] { this.getCalToday().getTimeInMillis(), getApp().getSVRSettings().getRailwaySettings().getYushou().getYstsNet(), 0 }),
					RCODE_DATEPICKER);
			break;
		case R.id.tv_ticket_type:
			// msgObj 0 routes the selection to case 0 of MSG_SELECTED_ITEM_OK.
			selectOnItem("车票类型", ticketTypes, tvTicketType.getText().toString(), 0);
			break;
		}
	}

	/**
	 * The adapter is built once from the data center's station lists and reused. A threshold of 1
	 * shows suggestions after one typed character. Passing false only clears the list selection.
	 */
	private void bindAutoComplete(int autoCompleteTextViewId, boolean isBind) {
		AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) findViewById(autoCompleteTextViewId);
		if (isBind) {
			if (cAdapter == null) {
				cAdapter = new CityAdapter(ActivityLeftTicketsPre.this, R.layout.dropdown_item,
						getDataCenter().getAutoCompleteHZ(), getDataCenter().getAutoCompleteZM(),
						getDataCenter().getPinYinStart(), getDataCenter().getPinYinEnd());
			}
			mAutoCompleteTextView.setAdapter(cAdapter);
			mAutoCompleteTextView.setThreshold(1);
		} else {
			mAutoCompleteTextView.clearListSelection();
		}
	}

	/**
	 * Raising the threshold to 100 before setText keeps the programmatic text from triggering the
	 * suggestion dropdown; it is then restored to 1.
	 */
	private void setAutoCompleteText(int autoCompleteTextViewId, String station) {
		int threshold = 100;
		AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) findViewById(autoCompleteTextViewId);
		mAutoCompleteTextView.setThreshold(threshold);
		mAutoCompleteTextView.setText(station);
		mAutoCompleteTextView.setThreshold(1);

	}

	public void onBackClick(View view) {
		this.finish();
	}

	private int getPassengerType() {
		return (tvTicketType.getText().equals(ticketTypes[1])) ? 1 : 0;
	}

	/**
	 * 获取calToday
	 * 
	 * @return the calToday
	 */
	public Calendar getCalToday() {
		// Lazily creates a calendar set to now if none has been assigned yet.
		if (calToday == null) {
			calToday = Calendar.getInstance();
			return calToday;
		} else
			return calToday;
	}

	/**
	 * @param calToday
	 *            the calToday to set
	 */
	public void setCalToday(Calendar calToday) {
		this.calToday = calToday;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				// The dialog is created once and reused; its message line is shown only for
				// non-empty text.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityLeftTicketsPre.this, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String strMessage = msg.getData().getString("msg");
				if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}
				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				// Does nothing if the progress dialog was never opened.
				if (dlgWaitting != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivityLeftTicketsPre.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_AUTOCOMPELETE:
				bindAutoComplete(R.id.ed_from, true);
				bindAutoComplete(R.id.ed_to, true);
				break;
			case MSG_SELECTED_ITEM_OK:
				// obj is the boxed msgObj passed to selectOnItem; type 0 is the ticket-type
				// selector.
				int type = (Integer) msg.obj;
				String value = msg.getData().getString("value");
				switch (type) {
				case 0:
					if (value.equals(ticketTypes[1])) {
						// Choosing the student type is refused outside the allowed windows, with
						// the current label left unchanged.
						if (canQueryStudentTicket(System.currentTimeMillis())) {
							tvTicketType.setText(value);
						} else {
							Common.showDialog(ActivityLeftTicketsPre.this, "提示", "寒暑假期间才能查询学生票", "知道了", null, null);
						}
					} else {
						tvTicketType.setText(value);
					}
					break;
				}
				break;
			}
		}
	};

	/**
	 * Preselects the last entry equal to currentItem, or index 0 when none matches. A tap posts
	 * MSG_SELECTED_ITEM_OK carrying the chosen string and msgObj back to the handler.
	 */
	public void selectOnItem(final String title, final String[] items, final String currentItem, final Object msgObj) {
		int index = 0;
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			list.add(items[i]);
			if (items[i].equals(currentItem)) {
				index = i;
			}
		}

		Common.showListSelector(getContext(), list, index, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = new Message();
				msg.what = MSG_SELECTED_ITEM_OK;
				msg.obj = msgObj;
				msg.setData(Common.nBundle("value", items[position]));
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * The MMdd text is parsed as an integer, so 0715 becomes 715. The accepted ranges are 601 to
	 * 930, plus 1201 and above or 331 and below, which covers December through March. For example,
	 * 1015 gives false and 0315 (315) gives true.
	 */
	public boolean canQueryStudentTicket(long time) {
		int mmdd = Integer.parseInt(Common.getCurrentDateTime(time, "MMdd"));
		if (mmdd >= 601 && mmdd <= 930 || mmdd >= 1201 || mmdd <= 331) {
			return true;
		} else {
			return false;
		}
	}

	public String getDefaultFz() {
		return defaultFz;
	}

	public void setDefaultFz(String defaultFz) {
		this.defaultFz = defaultFz;
	}

	public String getDefaultDz() {
		return defaultDz;
	}

	public void setDefaultDz(String defaultDz) {
		this.defaultDz = defaultDz;
	}

	public String getDefaultRq() {
		return defaultRq;
	}

	public void setDefaultRq(String defaultRq) {
		this.defaultRq = defaultRq;
	}
}
