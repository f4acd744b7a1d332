/*
 * Shows the account's passenger contacts and lets the user open a contact for editing, add one,
 * refresh, or start a mobile check. Each resume registers mINetWorkHandler with the shared H12306
 * client, shows a progress dialog and schedules a fetch three seconds later. getContacts sends the
 * request on a worker thread after setting aTag. The client's callbacks then post messages to
 * handler. A finished CONTACTS request is parsed, stored in the app and rendered by
 * MSG_DISPLAY_PASSENGERS. Both list clicks and button clicks index into the app-wide passenger
 * list, so that list is the shared state every step reads and replaces.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

import solvinix.com.R;
import solvinix.com.adapter.ContactAdapter;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.UserReceiveState;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.view.SDToast;

public class ActivityPassengers extends BaseActivity implements View.OnClickListener {

	final int RCODE_DATEPICKER = 0x0901;
	/**
	 * Request code used when opening the self-edit page from a click on the account holder's own
	 * entry.
	 */
	final int RCODE_12306_BROWSER_MYSELF_INFORMATION = 0x0706;// 编辑本人信息

	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_DISPLAY_PASSENGERS = 0x1004;
	
	final int MSG_12306_GET_CONTACTS = 0x1007;// 获取联系人列表
	final int MSG_12306_GET_CONTACTS_OK = 0x1008;// 获取联系人列表+成功
	final int MSG_12306_GET_CONTACTS_FAILE = 0x1009;// 获取联系人列表+失败

	Dialog dlgWaitting = null;
	ListView lvResults = null;
	/**
	 * Tag of the latest request sent. onFinish routes results by it, so a reply is matched
	 * correctly only while one request runs at a time.
	 */
	ActionTag aTag;
	/**
	 * Text for the progress dialog that onStart shows. Each request method sets it, and onFinish
	 * clears it.
	 */
	String mTips;

	ArrayList<Passenger> passengers;
	/**
	 * 非UI线程更新UI 
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strMessage;
			String toastStr;
			Toast toast;
			switch (msg.what) {

			// The dialog is built lazily and reused. A null or empty "msg" hides the text line.
			case MSG_Open_Progress:
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityPassengers.this, R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				} 
				Bundle data = msg.getData();
				strMessage = data.getString("msg");
				if (strMessage == null || TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				}
				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_DisplayMessage:
				data = msg.getData();
				toastStr = data.getString("msg");
				toast = SDToast.makeText(ActivityPassengers.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_12306_GET_CONTACTS_OK:// 获取联系人列表+成功
				// 保存到本地
				getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg) msg.obj));
				// Display runs as a separate message and reads the list back from the app, so it
				// shows exactly what was just stored.
				handler.sendEmptyMessage(MSG_DISPLAY_PASSENGERS);
				break;
			case MSG_DISPLAY_PASSENGERS:// 显示联系人列表
				// With no stored list the view is emptied and a notice dialog is shown instead.
				if (getApp().getH12306Passenger() != null) {
					ArrayList<Passenger>  mH12306Passenger=getApp().getH12306Passenger();
					// The logged-in user's verification state goes to the adapter along with the
					// passengers.
					UserReceiveState state = getApp().getLoginUser().getVerfiyState(); 
					ContactAdapter passengerAdapter = new ContactAdapter(ActivityPassengers.this, mH12306Passenger,state);
					lvResults.setAdapter(passengerAdapter);
					lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// 点击回调

						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// The click position indexes the app's current list, which is the same
							// list the adapter was built from.
							Passenger passenger=getApp().getH12306Passenger().get(arg2);
							if (passenger.isSelf()) {
								getApp().getLoginUser().setDetails(passenger);
								Common.startActivityForResult(getContext(),
										ActivityPassengerEditSelf.class, Common.nBundle("editModel", 1),
										RCODE_12306_BROWSER_MYSELF_INFORMATION);
							} else {
								// The edit page receives the passenger through this static field,
								// so it must be set before that page starts.
								ActivityPassengerEdit.mPassenger = getApp().getH12306Passenger().get(arg2);
								Common.startActivity(getContext(), ActivityPassengerEdit.class,
										Common.nBundle("editModel", true));
							}

						}
					});
				} else {
					// Clearing the adapter keeps rows from an earlier fetch from staying on screen
					// once the store is empty.
					lvResults.setAdapter(null);
					Common.showDialog(ActivityPassengers.this, null, "没有联系人信息::>_<:: ", null, null, null);
				}
				break;
			case MSG_12306_GET_CONTACTS_FAILE:// 获取联系人列表+失败
				break;
			case MSG_12306_GET_CONTACTS:// 获取联系人列表
				getContacts();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passengers); 
		((TextView)findViewById(R.id.title)).setText("常用联系人");
		// Keeps the list as it was at creation. The display step reads the app's list directly
		// instead.
		setPassengers(getApp().getH12306Passenger());
		lvResults = (ListView) findViewById(R.id.listview_12306_passengers);

		// Also set again in onResume, so this screen becomes the receiver of client callbacks
		// whenever it comes back to the front.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		aTag = new ActionTag();  
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在获取乘客列表"));
		// The progress dialog shows at once, but the fetch starts 3000 ms later.
		handler.sendEmptyMessageDelayed(MSG_12306_GET_CONTACTS, 3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the queued messages stops a delayed fetch or dialog from starting after the
		// screen has been left.
		handler.removeMessages(MSG_Open_Progress);
		handler.removeMessages(MSG_12306_GET_CONTACTS);
		if (dlgWaitting != null) {
			dlgWaitting.cancel();
		}
	}

 

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.pnl_copy: 
			// The clicked view's tag holds the passenger's position as an Integer, which selects
			// the entry from the app list.
			vaildMobile(getApp().getH12306Passenger().get((Integer)arg0.getTag()));
			break;
		case R.id.imageview_12306_passenger_edit:
			Common.startActivity(getContext(), ActivityPassengerEdit.class, Common.nBundle("editModel", true));
			break;
		case R.id.textview_12306_passengers_add:
			Common.startActivity(getContext(), ActivityPassengerEdit.class, Common.nBundle("editModel", false));
			break;
		case R.id.textview_12306_passengers_refresh:
			// A manual refresh fetches at once, with no delay.
			handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
			break;
		default:
			break;
		}
	}

	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		public void onResume() {

		}

		public void onPause() {
			// Posted rather than acting directly, so the dialog is only touched through handler.
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		public void onSuccess(HttpResponse resp) {
		}

		// The dialog is closed first, and the exception text is then shown as a toast when an
		// exception is given.
		public void onFailure(Exception exception) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			if (exception != null)
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", exception.getMessage()));

		}

		public void onCancel() {

		}

		public void onFinish(ActionMsg actionMsg) {

			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				// Only a finished CONTACTS request changes the list. Any other tag, or a state
				// other than DONE, just closes the dialog below.
				switch (aTag.getTag()) {
				case CONTACTS:
					handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, actionMsg));
					break;
				}

			}
			// Cleared so a later onStart without a new request shows the dialog with no text line.
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};

	public void getContacts() {
		mTips = "正在获取乘客列表";
		// The request is sent off the main thread. Its outcome comes back through
		// mINetWorkHandler, which passes it to handler.
		new Thread() {
			public void run() {
				String url = Keys.URL_SERVER + "/12306/passenger";
				// Set on the worker thread just before execute, so onFinish sees the tag of the
				// request it is finishing.
				aTag.setTag(ActionTag.Tag.CONTACTS);
				getApp().getH12306().execute(url);
			};
		}.start();
	}
	public void vaildMobile(final Passenger passenger) {
		mTips = "手机号核验";
		new Thread() {
			public void run() {
				String url = Keys.URL_SERVER + "/12306/passenger/validmobile";
				aTag.setTag(ActionTag.Tag.MOBILE_VAILD);
				// The passenger is sent as its JSON text under the single parameter name
				// "passenger".
				getApp().getH12306().execute(url, new String[] {"passenger"} ,new String[] {passenger.getJsonObject().toString()});
			};
		}.start();
	}

 

	public void onBackClick(View view) {
		finish();
	}

	

	 public ArrayList<Passenger> getPassengers() {
		return passengers;
	}

	public void setPassengers(ArrayList<Passenger> passengers) {
		this.passengers = passengers;
	}
}
