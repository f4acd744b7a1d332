/*
 * Shows a ticket's QR code as an e-ticket screen and refreshes it about once a minute. A refresh
 * message starts eTicket, which sends the stored ticket payload on a background thread through the
 * app's shared H12306 client. The client reports back through mINetWorkHandler, which turns
 * callbacks into handler messages: a progress dialog, an error dialog, or the finished result. The
 * result is routed by the tag set in getActionTag. showETicket decodes the Base64 QR image and
 * restarts a one-second tick loop, and after 60 ticks that loop requests the ticket again.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import org.apache.http.HttpResponse;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.ETicket;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;

public class ActivityETicket extends BaseActivity {

	TitleBarView titleBarView;
	TextView tvTip;
	ImageView ivQR;

	/**
	 * Counts one-second ticks since the last QR was shown; showETicket resets it to 0 and
	 * MSG_RESET_DJS raises it.
	 */
	int ticketCounter;

	final int MSG_12306_E_TICKET = 0x628;
	final int MSG_12306_E_TICKET_OK = 0x629;

	final int MSG_Open_Progress = 0x190;
	final int MSG_Close_Progress = 0x191;
	final int MSG_SHOW_MESSAGE = 0x192;

	final int MSG_RESET_DJS = 0x403;

	Dialog dlgWaitting = null;

	String mTips;

	String ETicketstring;
	String CC;

	ActionTag actionTag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eticket);
		setETicketstring(getIntent().getStringExtra("eticket"));
		setCC(getIntent().getStringExtra("cc"));
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		titleBarView.setMidText(String.format("%s电子客票",
				(TextUtils.isEmpty(getCC()) ? "" : getCC())));
		tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTip.setVisibility(View.GONE);
		ivQR = (ImageView) findViewById(R.id.iv_qr);

		handler.sendEmptyMessage(MSG_12306_E_TICKET);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The H12306 client holds a single callback, so this screen takes it back on every resume,
		// in case another screen installed its own.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pnl_btn_rigth:
		case R.id.iv_qr:
			handler.sendEmptyMessage(MSG_12306_E_TICKET);
			break;
		}
	}

	private android.os.Handler handler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_12306_E_TICKET_OK:
				// The result can arrive after the activity is destroyed, so views are touched only
				// while it is alive.
				if (!isDestroyed()) {
					ETicket eTicket = H12306Constructor
							.getETicket((ActionMsg) msg.obj);
					showETicket(eTicket);
				}
				break;
			case MSG_12306_E_TICKET:
				// Drops any queued refresh so that a tap and a timer firing close together lead to
				// one request, not two.
				handler.removeMessages(MSG_12306_E_TICKET);
				if (!isDestroyed()) {
					eTicket(getETicketstring());
					
				}
				break;

			case MSG_Open_Progress:
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(getContext(),
							R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String msgStr = msg.getData().getString("msg");
				if (msgStr == null || TextUtils.isEmpty(msgStr)) {
					dlgWaitting.<TextView> findViewById(R.id.message)
							.setVisibility(View.GONE);
				} else {
					dlgWaitting.<TextView> findViewById(R.id.message).setText(
							msgStr);
					dlgWaitting.<TextView> findViewById(R.id.message)
							.setVisibility(View.VISIBLE);
				}

				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null && dlgWaitting.isShowing()) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_SHOW_MESSAGE:
				Common.showDialog(getContext(), null, (String) (msg.obj),
						null, null, null);
				break;
			
			case MSG_RESET_DJS:
				if (!isDestroyed()) {
					handler.removeMessages(MSG_RESET_DJS);
					// Worked example: the first tick runs at once with the counter at 0 and raises
					// it to 1. Ticks then follow 1000 ms apart, so the tick that sees 60 comes
					// about 60 s later and requests a new ticket. That branch posts no further
					// tick, so counting stops until showETicket succeeds again.
					if (ticketCounter >= 60){
						tvTip.setText("");
						handler.sendEmptyMessage(MSG_12306_E_TICKET);
					}else{
						ticketCounter ++ ;
						tvTip.setText("");
						if (tvTip.getVisibility() == View.GONE){
							tvTip.setVisibility(View.VISIBLE);
						}
						handler.removeMessages(MSG_RESET_DJS);
						handler.sendEmptyMessageDelayed(MSG_RESET_DJS, 1000);
					}
				}
				break;
			
			}
		}
	};

	public void showETicket(ETicket eTicket) {
		// Only a result of type "json" updates the image and restarts the countdown; any other
		// type leaves the old QR and the timer as they are.
		if ("json".equals(eTicket.getType())){
			ivQR.setImageBitmap(stringToBitmap(eTicket.getTicketInfo().getQrString()));
			ticketCounter =0;
			handler.removeMessages(MSG_RESET_DJS);
			handler.sendEmptyMessage(MSG_RESET_DJS);
		}
	}
	
	/**
	 * Any exception, such as bad Base64 or a null input, is caught and gives null, and
	 * decodeByteArray also gives null for bytes that are not an image. A null result clears the
	 * ImageView.
	 */
	public Bitmap stringToBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onSuccess(HttpResponse result) {
		}

		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg",
					mTips));
		}

		@Override
		public void onPause() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onResume() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg",
					mTips));
		}

		@Override
		public void onFailure(Exception ex) {
			// Clearing mTips keeps a stale tip out of the next progress dialog.
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
			String msg = null;
			// A UException supplies its own localized text; for other exceptions the message is
			// followed by the exception class name.
			if (ex instanceof UException) {
				msg = ex.getLocalizedMessage();
			} else {
				msg = ex.getMessage() + "\n" + ex.getClass().toString();
			}
			if (msg != null && msg.contains("")) {
				msg = "网络繁忙,请稍后重试~";
			}
			handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE, msg));
		}

		@Override
		public void onFinish(ActionMsg actionInfo) {
			if (actionInfo.getState() == ActionMsg.ActionState.DONE) {
				// The tag set in eTicket decides which message gets the result; only E_TICKET is
				// forwarded, and the dialog closes in every case.
				switch (getActionTag().getTag()) {
				case E_TICKET:
					handler.sendMessage(Common.nMessage(
							MSG_12306_E_TICKET_OK, actionInfo));
					break;
				}
			}
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onCancel() {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};

	public void eTicket(final String ticket_info_payload) {
		// Set before the request starts, so onStart and onResume show it in the progress dialog.
		mTips = "电子客票";
		new Thread() {
			public void run() {
				String url = Keys.URL_SERVER + "/12306/orderprint";
				// The tag must be set before execute, because onFinish reads it to route the
				// result.
				getActionTag().setTag(ActionTag.Tag.E_TICKET);
				getApp().getH12306().execute(
						url,
						new String[] {
								"ticket_info_payload" }, // 取票二维码
						new String[] { ticket_info_payload });
			}
		}.start();
	}
	
	public String getETicketstring() {
		return ETicketstring;
	}

	public void setETicketstring(String eTicketstring) {
		ETicketstring = eTicketstring;
	}

	public ActionTag getActionTag() {
		// Created lazily, so the background thread in eTicket and onFinish always get the same
		// non-null instance.
		if (actionTag == null) {
			actionTag = new ActionTag();
		}
		return actionTag;
	}

	public void setActionTag(ActionTag actionTag) {
		this.actionTag = actionTag;
	}

	public String getCC() {
		return CC;
	}

	public void setCC(String cC) {
		CC = cC;
	}
}
