/*
 * Lets the user choose a departure station, arrival station, travel date and ticket type, then
 * starts ActivityLeftTickets with them as string extras. Both station fields share one
 * CityAdapter, built on first use, for suggestions. The date comes back from DateWidget through
 * onActivityResult and is kept in calToday, which the query button reads. List choices and toasts
 * are posted as messages to the main-thread handler, which applies the chosen ticket type.
 * Student-ticket queries are blocked outside the date windows tested by canQueryStudentTicket.
 */
package solvinix.com.activity.l12306;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import solvinix.com.R;
import solvinix.com.activity.DateWidget;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.utils.Common;
import solvinix.com.view.SDToast;

public class ActivityLeftTicketsPre extends BaseActivity implements
		View.OnClickListener {
	TextView tvTicketType;
	TextView tvDate;
	EditText edFz;
	EditText edDz;
	CityAdapter cAdapter;
	String defaultFz;
	String defaultDz;
	String defaultRq;
	/**
	 * Request code that onActivityResult matches to recognise the date picker's reply.
	 */
	final int RCODE_DATEPICKER = 2305;

	final int MSG_Open_Progress = 4097; // 打开一个进度条
	final int MSG_Close_Progress = 4098; // 关闭进度条
	final int MSG_DisplayMessage = 4099; // 显示信息
	// 自动完成
	final int MSG_AUTOCOMPELETE = 4102;
	final int MSG_SELECTED_ITEM_OK = 4103; // 选择某一项

	Dialog dlgWaitting = null; // 等待窗口
	Calendar calToday = null;
	int mPassengerType = 0;
	String mRq;

	String mFz;
	String mDz;

	/**
	 * Index 0 is the ordinary ticket and index 1 the student ticket; the query maps the label to
	 * passenger type 0 or 1, and the handler compares choices against index 1.
	 */
	String[] ticketTypes = { "普通票", "学生票" };

	/**
	 * Handler on the looper of the thread creating the activity; both the list selector callback
	 * and onClick route UI changes through it.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			Bundle b;
			String str;
			switch (msg.what) {
			case MSG_Open_Progress:
				// The wait dialog is built once and reused, so later open messages only update its
				// text and show it again.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityLeftTicketsPre.this,
							R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);

				}
				str = msg.getData().getString("msg");
				// An absent or empty "msg" hides the text line, so the dialog shows only the rest
				// of its layout.
				if (str == null || TextUtils.isEmpty(str)) {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.GONE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setText(str);
					((TextView) dlgWaitting.findViewById(R.id.message))
							.setVisibility(View.VISIBLE);
				}
				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_DisplayMessage:
				b = msg.getData();
				String message = b.getString("msg");
				SDToast.makeText(ActivityLeftTicketsPre.this, message,
						0).show();
				break;
			case MSG_AUTOCOMPELETE: // 自动完成
				bindAutoComplete(R.id.ed_from, true);
				bindAutoComplete(R.id.ed_to, true);
				break;
			case MSG_SELECTED_ITEM_OK:
				int arg = (Integer) msg.obj;
				str = msg.getData().getString("value");
				// msg.obj carries the tag passed to selectOnItem; 0 marks the ticket type selector
				// opened from onClick.
				if (arg == 0) {
					if (str.equals(ticketTypes[1])) {
						// Here the window is tested against the current time; the query button
						// later tests the chosen travel date.
						if (canQueryStudentTicket(System.currentTimeMillis())) {
							tvTicketType.setText(str);
						} else {
							Common.showDialog(ActivityLeftTicketsPre.this,
									"提示", "寒暑假期间才能查询学生票", "知道了", null, null);
						}
					} else {
						tvTicketType.setText(str);
					}
				}

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_tickets_pre);
		// Extras "fz", "dz" and "rq" prefill the form; "dz" and "rq" are applied only when "fz" is
		// non-empty.
		setDefaultFz(getIntent().getStringExtra("fz"));
		setDefaultDz(getIntent().getStringExtra("dz"));
		setDefaultRq(getIntent().getStringExtra("rq"));
		calToday = Calendar.getInstance();
		tvTicketType = (TextView) findViewById(R.id.tv_ticket_type);
		tvDate = (TextView) findViewById(R.id.tv_date);
		edFz = (EditText) findViewById(R.id.ed_from);
		edDz = (EditText) findViewById(R.id.ed_to);
		((TextView) findViewById(R.id.title)).setText("火车票预订");
		tvDate.setText(DateUtils.getCurrentDateTime(
				calToday.getTimeInMillis(), "yyyy-MM-dd"));
		tvTicketType.setText(ticketTypes[0]);

		if (!TextUtils.isEmpty(getDefaultFz())) {
			edFz.setText(getDefaultFz());
			edDz.setText(getDefaultDz());
			tvDate.setText(getDefaultRq());
			// The "rq" extra must be in yyyy-MM-dd form, because it is parsed with that pattern to
			// move calToday to the given date.
			calToday.setTimeInMillis(DateUtils.getDateLng(getDefaultRq(),
					"yyyy-MM-dd"));
		}

		bindAutoComplete(R.id.ed_from, true);
		bindAutoComplete(R.id.ed_to, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && requestCode == RCODE_DATEPICKER) {
			// calBroSelected is a static field of DateWidget; that Calendar object replaces
			// calToday rather than being copied into it.
			setCalToday(DateWidget.calBroSelected);
			tvDate.setText(DateUtils.getCurrentDateTime(calToday
					.getTimeInMillis(), "yyyy-MM-dd"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			// The picker receives the current selection as KEY_TIME_MILLIS, the server's railway
			// presale setting as afterDays, and 0 as beforeDays.
			Common.startActivityForResult(this, DateWidget.class,
					Common.nBundle(new String[] { DateWidget.KEY_TIME_MILLIS,
							"afterDays", "beforeDays" }, new Object[] {
							getCalToday().getTimeInMillis(),
							getApp().getSVRSettings().getRailwaySettings()
									.getYushou().getYstsNet(), 0 }),
					RCODE_DATEPICKER);
			break;
		case R.id.tv_ticket_type:
			selectOnItem("车票类型", ticketTypes, tvTicketType.getText().toString(),
					0);
			break;
		case R.id.btn_12306_query:
			mFz = edFz.getText().toString();
			mDz = edDz.getText().toString();
			mRq = DateUtils.getCurrentDateTime(
					calToday.getTimeInMillis(), "yyyy-MM-dd");
			// Any label other than the ordinary-ticket text counts as student (1); the type
			// travels to ActivityLeftTickets as the string "0" or "1".
			mPassengerType = "普通票".equals(tvTicketType.getText().toString()) ? 0 : 1;
			if (TextUtils.isEmpty(mFz) || TextUtils.isEmpty(mDz)) {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",
						"发站和到站都不能为空!"));
			} else {
				// A student query for a travel date outside the holiday windows is stopped here,
				// and the dialog explains why.
				if (mPassengerType == 1
						&& !canQueryStudentTicket(calToday.getTimeInMillis())) {
					Common.showDialog(ActivityLeftTicketsPre.this, "提示",
							"寒暑假期间才能查询学生票", "知道了", null, null);
					return;
				}
				Common.startActivity(
						this,
						ActivityLeftTickets.class,
						new String[] { "fz", "dz", "rq", "ticketType" },
						new String[] { mFz, mDz, mRq,
								Integer.toString(mPassengerType) });
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With bBind true, both station fields end up on the same CityAdapter instance, built on first
	 * use from the data center's lists; threshold 1 starts suggestions after one typed character.
	 * With bBind false, only the current list selection is cleared.
	 */
	private void bindAutoComplete(int nResID, boolean bBind) {
		AutoCompleteTextView v = (AutoCompleteTextView) findViewById(nResID);
		if (bBind) {
			if (cAdapter == null) {
				cAdapter = new CityAdapter(this, R.layout.dropdown_item,
						getDataCenter().getAutoCompleteHZ(),
						getDataCenter().getAutoCompleteZM(),
						getDataCenter().getPinYinStart(),
						getDataCenter().getPinYinEnd());
			}
			v.setAdapter(cAdapter);
			v.setThreshold(1);
		} else {
			v.clearListSelection();
		}
	}

	private void setAutoCompleteText(int nResID, String strText) {
		AutoCompleteTextView v = (AutoCompleteTextView) findViewById(nResID);
		v.setThreshold(100);
		v.setText(strText);
		v.setThreshold(1);
	}

	/**
	 * Activity返回按钮
	 * 
	 * @param view
	 */
	public void onBackClick(View view) {
		finish();
	}

	private int getPassengerType() {
		return tvTicketType.getText().equals(ticketTypes[1]) ? 1 : 0;
	}

	/**
	 * @return the calToday
	 */
	public Calendar getCalToday() {
		if (calToday == null) {
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	/**
	 * @param calToday
	 *            the calToday to set
	 */
	public void setCalToday(Calendar calToday) {
		this.calToday = calToday;
	}

	public void selectOnItem(final String title, final String[] items,
			final String select, final Object msgObj) {
		ArrayList<String> ls = new ArrayList<String>();
		// pos stays 0 when select matches no item; with duplicate items the last match wins.
		int pos = 0;
		for (int i = 0; i < items.length; i++) {
			ls.add(items[i]);
			if (items[i].equals(select)) {
				pos = i;
			}
		}
		Common.showListSelector(getContext(), ls, pos,
				new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> l, View v,
							int position, long id) {
						// The choice is not applied here but posted to the handler with msgObj as
						// a tag, so one selector can serve several fields.
						Message msg = new Message();
						msg.what = MSG_SELECTED_ITEM_OK;
						msg.obj = msgObj;
						msg.setData(Common.nBundle("value", items[position]));
						handler.sendMessage(msg);
					}
				});

	}

	public boolean canQueryStudentTicket(long millisTime) {
		// Formats the date as month and day and compares it as a number. July 15 gives "0715",
		// i.e. 715, which lies inside 601..930, so the result is true. October 15 gives 1015,
		// which is outside every window, so the result is false. February 1 gives 201, which is at
		// most 331, so the result is true.
		String day = DateUtils.getCurrentDateTime(millisTime, "MMdd");
		int time = Integer.parseInt(day);
		// The windows are June 1 to September 30, and December 1 through March 31; the second
		// spans the year end, so it is written as two separate comparisons.
		return (time >= 601 && time <= 930) || time >= 1201 || time <= 331;

	}

	/**
	 * @return the defaultFz
	 */
	public String getDefaultFz() {
		return defaultFz;
	}

	/**
	 * @param defaultFz
	 *            the defaultFz to set
	 */
	public void setDefaultFz(String defaultFz) {
		this.defaultFz = defaultFz;
	}

	/**
	 * @return the defaultDz
	 */
	public String getDefaultDz() {
		return defaultDz;
	}

	/**
	 * @param defaultDz
	 *            the defaultDz to set
	 */
	public void setDefaultDz(String defaultDz) {
		this.defaultDz = defaultDz;
	}

	/**
	 * @return the defaultRq
	 */
	public String getDefaultRq() {
		return defaultRq;
	}

	/**
	 * @param defaultRq
	 *            the defaultRq to set
	 */
	public void setDefaultRq(String defaultRq) {
		this.defaultRq = defaultRq;
	}

}
