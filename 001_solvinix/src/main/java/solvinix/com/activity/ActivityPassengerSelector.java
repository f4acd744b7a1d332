/*
 * Lets the user pick which stored passengers a ticket is for, then hands the picks back to the
 * calling screen. The passenger list comes from the app-wide store and is shown through a
 * PassengerAdapter whose per-position state list holds the selection. A click toggles an entry's
 * state through updateItemState. Selecting a passenger whose mobile status is "N" first shows a
 * dialog, which can post either MSG_IGNORE_TIP to toggle anyway or MSG_JUMP_CONTACTS to open
 * ActivityPassengers. Coming back from that page rebuilds the list from the store. The title bar's
 * right button returns the state list as RESULT_OK.
 */
package solvinix.com.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import com.sm.view.TitleBarView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.adapter.PassengerAdapter;
import solvinix.com.log.LogPrint;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.view.SDToast;

public class ActivityPassengerSelector extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed when opening ActivityPassengers, and checked in onActivityResult to know the list
	 * must be rebuilt.
	 */
	final int RCODE_PASSENGER = 0x2001;// 联系人页面请求码
	
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_JUMP_CONTACTS = 0x1004;
	final int MSG_IGNORE_TIP = 0x1005;
	
	ArrayList<Passenger> passengers;
	
	Dialog dlgWaitting = null;
	ListView lvResults = null;
	TitleBarView titleBarView;
	PassengerAdapter adapter;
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
			

			// The waiting dialog is built once and reused. A null or empty "msg" hides the text
			// line instead of showing a blank one.
			case MSG_Open_Progress:
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityPassengerSelector.this, R.style.dialog_transfer);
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
				toast = SDToast.makeText(ActivityPassengerSelector.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_JUMP_CONTACTS:// 跳转到联系人页面
				Common.startActivityForResult(getContext(), ActivityPassengers.class, null, RCODE_PASSENGER);
				break;
			case MSG_IGNORE_TIP:// 忽略提示
				Bundle bundle=msg.getData();
				// The dialog message built in the item click listener carries the clicked position
				// under "index".
				int position=bundle.getInt("index");
				updateItemState(position);
				break;
			default:
				break;
			}
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_selector); 
		
		iniViews(); 
	}

	private void iniViews() {
		// Reads the shared list afresh, so a rebuild after the contacts page shows any passengers
		// added or edited there.
		setPassengers(getApp().getH12306Passenger());
		lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets); 
		titleBarView=(TitleBarView) findViewById(R.id.tb_view);
		titleBarView.setMidText("选择购票人");
		titleBarView.getRightImageButton().setImageButton(0,"确定", this);
		bindData(getPassengers());
	}

	private void bindData(ArrayList<Passenger> passengers) { 
		adapter = new PassengerAdapter(this, passengers);	
		// A selection passed in by the caller is restored while it still fits the list; without it
		// the adapter keeps whatever default selection it builds.
		ArrayList<Integer>  selectedPassengers=this.getIntent().getIntegerArrayListExtra("selectedPassengers");
		// The saved states are positional. For example, three saved flags against a list that now
		// has four passengers are dropped rather than applied to the wrong rows.
		if (selectedPassengers!=null && selectedPassengers.size()==passengers.size()) {
			adapter.setSelected(selectedPassengers);
		}
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers the rebuild, including a cancelled return. The intent's
		// original selection is re-applied only if its size still matches.
		if (requestCode == RCODE_PASSENGER) {
			iniViews();
		}
	}


	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.pnl_btn_rigth:
			Intent intent =new Intent();
			// One state value per list position, in list order, so the caller reads it by the same
			// index as the passenger list.
			intent.putIntegerArrayListExtra("selectedPassengers", adapter.getSelected());
			ActivityPassengerSelector.this.setResult(RESULT_OK, intent);
			ActivityPassengerSelector.this.finish();
		}
	}

	 
 
	AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			// State 0 is the only case that goes through the mobile check. Unselecting a chosen
			// passenger always toggles straight away.
			int state=adapter.getSelected().get(position);
			LogPrint.v("fuck", "状态："+state);
			 if (state==0) {
				 Passenger passenger=getPassengers().get(position);
			     // A status of exactly "N" routes the click through the dialog. Any other value
			     // selects the passenger at once.
			     boolean isMobileUnable =passenger.getPassenger_mobile_status().equals("N")?true:false;
				 if (isMobileUnable) {
					 Common.showDialog(getContext(),
								String.format("%s未通过手机核验,将无法正常购票。建议先去『订火车票』-『常用联系人』核验后再继续购票。", passenger.getName()),"知道了",
								Common.nMessage(MSG_IGNORE_TIP,"index",position),
								null,	
								Common.nMessage(MSG_JUMP_CONTACTS),handler);
					 //去联系人页面
				}
				else {
					updateItemState(position);
				}
			}
			else {
				updateItemState(position);
			}
			
			
		}
	};
	private void updateItemState(int position) {
		 // Flips the flag with |s-1|: 0 gives 1 and 1 gives 0. The refresh makes the list redraw
		 // the new state.
		 adapter.getSelected().set(position,Math.abs(adapter.getSelected().get(position)-1));
		
		adapter.notifyDataSetChanged();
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
