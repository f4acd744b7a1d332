/*
 * Fetches an e-ticket QR image from the server and shows it, then refreshes it about once a
 * minute. The "eticket" intent extra is the payload to send, and "cc" only changes the title. A
 * refresh request leads eTicket to post the payload on a background thread through the app's
 * shared H12306 client. That client reports to the INetWorkHandler registered in onResume, which
 * turns each callback into handler messages. A finished E_TICKET request is parsed into an
 * ETicket, whose base64 QR is decoded into the image view; a one-second countdown then triggers
 * the next fetch.
 */
package solvinix.com.activity;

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
	 * Counts one-second ticks since the last QR was shown; reset to 0 in showETicket.
	 */
	int ticketCounter;
	String ETicketstring;

	final int MSG_12306_E_TICKET = 1576;
	final int MSG_12306_E_TICKET_OK = 1577;

	final int MSG_Open_Progress = 400;
	final int MSG_Close_Progress = 401;
	final int MSG_SHOW_MESSAGE = 402;

	final int MSG_RESET_DJS = 1027;
	String CC;
	ActionTag actionTag;
	Dialog dlgWaitting = null;
	/**
	 * Every view change and dialog goes through this handler, so network callbacks post messages
	 * instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_12306_E_TICKET:
					// Drops any queued duplicate refresh, so a tap and a countdown expiry close
					// together lead to a single fetch.
					handler.removeMessages(MSG_12306_E_TICKET);
					if (!isDestroyed()) {
						eTicket(getETicketstring());
					}
					break;
				case MSG_12306_E_TICKET_OK:
					if (!isDestroyed()) {
						ETicket ticket = H12306Constructor.getETicket((ActionMsg) msg.obj);
						showETicket(ticket);
					}
					break;
				case MSG_Open_Progress:
					// The waiting dialog is created once and reused; its message line is hidden
					// when no text is given.
					if (dlgWaitting == null) {
						dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
					}
					String strMessage = msg.getData().getString("msg");
					if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
						((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
					} else {
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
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
					Common.showDialog(getContext(), null, (String) msg.obj,
							null, null, null);
					break;
				case MSG_RESET_DJS:

					if (!isDestroyed()) {
						handler.removeMessages(MSG_RESET_DJS);
						// showETicket sends the first tick at once with the counter at 0, and each
						// tick adds 1 and reschedules 1000 ms later; the 61st tick, about 60 s on,
						// sees 60 and requests a new ticket.
						if (ticketCounter >= 60) {
							tvTip.setText("");
							handler.sendEmptyMessage(MSG_12306_E_TICKET);
						} else {
							ticketCounter++;
							tvTip.setText("");
							if (tvTip.getVisibility() == View.GONE) {
								tvTip.setVisibility(View.VISIBLE);
							}
							handler.removeMessages(MSG_RESET_DJS);
							handler.sendEmptyMessageDelayed(MSG_RESET_DJS, 1000);
						}
					}
					break;
				default:
					break;
			}

		}

	};
	/**
	 * Progress text set by eTicket before the request starts; onStart and onResume show it, and
	 * finish, failure and cancel clear it.
	 */
	String mTips;
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onFinish(ActionMsg msg) {
			if (msg.getState() == ActionMsg.ActionState.DONE) {
				// The tag is set on the worker thread just before execute, so a finished call is
				// matched to the request type this activity last sent.
				switch (getActionTag().getTag()) {
					case E_TICKET:
						handler.sendMessage(Common.nMessage(
								MSG_12306_E_TICKET_OK, msg));
						break;
					default:
						break;
				}
			}
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onSuccess(HttpResponse response) {
		}

		@Override
		public void onFailure(Exception e) {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
			String message;
			// UException text is used as is; any other exception's message is followed by its
			// class name.
			if (e instanceof UException) {
				message = e.getLocalizedMessage();
			} else {
				message = e.getMessage() + "\n"
						+ e.getClass().toString();
			}
			if (message != null && message.contains("")) {
				message = "网络繁忙,请稍后重试~";
			}
			handler.sendMessage(Common.nMessage(MSG_SHOW_MESSAGE, message));
		}

		@Override
		public void onPause() {
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onResume() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onCancel() {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eticket);
		setETicketstring(getIntent().getStringExtra("eticket"));
		setCC(getIntent().getStringExtra("cc"));
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		ivQR = (ImageView) findViewById(R.id.iv_qr);
		if (TextUtils.isEmpty(getCC())) {
			titleBarView.setMidText("电子客票");
		} else {
			titleBarView.setMidText(getCC() + "电子客票");
		}
		tvTip.setVisibility(View.GONE);
		handler.sendEmptyMessage(MSG_12306_E_TICKET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so the shared client reports to this activity whenever it
		// comes back to the front.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
	}


	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Tapping the QR image or the title bar's right button forces an immediate refresh.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_qr:
				handler.sendEmptyMessage(MSG_12306_E_TICKET);
				break;
			case R.id.pnl_btn_rigth:
				handler.sendEmptyMessage(MSG_12306_E_TICKET);
				break;
			default:
				break;
		}
	}

	public void showETicket(ETicket ticket) {
		String result = ticket.getType();
		// Only a "json" ticket updates the image and restarts the countdown; other types leave the
		// screen unchanged with no further automatic refresh.
		if ("json".equals(result)) {
			Bitmap ticket_bmp = stringToBitmap(ticket.getTicketInfo().getQrString());
			ivQR.setImageBitmap(ticket_bmp);
			ticketCounter = 0;
			handler.removeMessages(MSG_RESET_DJS);
			handler.sendEmptyMessage(MSG_RESET_DJS);
		}
	}

	public Bitmap stringToBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Invalid base64 makes Base64.decode throw, and bytes that are not an image make
			// decodeByteArray return null, so either way the caller may get null.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	public void eTicket(final String e_ticket) {
		mTips = "电子客票";
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/orderprint";
				getActionTag().setTag(ActionTag.Tag.E_TICKET);
				getApp().getH12306().execute(url,
						new String[]{"ticket_info_payload"},
						new String[]{e_ticket});
			}
		}.start();
	}

	public String getETicketstring() {
		return ETicketstring;
	}

	public void setETicketstring(String eTicketstring) {
		this.ETicketstring = eTicketstring;
	}

	/**
	 * Created on first use, so the worker thread and the callback share one tag instance.
	 */
	public ActionTag getActionTag() {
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
		this.CC = cC;
	}


}
