/*
 * Lets the user enter a mobile number and a verification code, then sends them through the shared
 * H12306 network client. In change mode the number is first sent as a modify request, and a code
 * check follows; otherwise only the code check is sent. Clicks and network callbacks do no work
 * directly: they post message codes to handler, which starts one background thread per request,
 * shows or cancels the waiting dialog, and finishes with the new number once the check succeeds.
 * aTag records which request is in flight, so that the single shared onFinish callback can route
 * the result.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import org.apache.http.HttpResponse;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;

public class ActivityChangeMobile extends BaseActivity implements View.OnClickListener {

	TitleBarView titleBarView;
	EditText edMobile, edRcode;
	/**
	 * mobile and Rcode hold the values last accepted by the confirm button, while password and
	 * defaultMobile come from the launching intent's extras.
	 */
	String mobile, password, defaultMobile, Rcode;
	/**
	 * True only when the logged-in user's verify state is "Y"; it decides whether confirm starts
	 * with a number change or goes straight to the code check.
	 */
	boolean changeMobileMode;

	final int RCODE_DATEPICKER = 0x0901;
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_12306_RECEIVE_VERFIY = 0x1007;
	final int MSG_12306_RECEIVE_VERFIY_OK = 0x1008;
	final int MSG_12306_CHANGE_MOBILE = 0x1009;
	final int MSG_12306_CHANGE_MOBILE_OK = 0x1010;
	final int MSG_JUMP_TO_SMS = 0x1011;

	/**
	 * Set on the worker thread just before execute, so that onFinish can pick the success message
	 * that matches the running request.
	 */
	ActionTag aTag;
	/**
	 * Tip shown in the waiting dialog. Only receiveVerfiy sets it and onFinish clears it, so a
	 * changeMobile request shows the dialog with its message hidden.
	 */
	String mTips;
	Dialog dlgWaitting = null;

	/**
	 * Dismiss-only listener used for the hint dialog from the get-code button.
	 */
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		setDefaultMobile(getIntent().getStringExtra("mobile"));
		setPassword(getIntent().getStringExtra("password"));
		// A null verify state means plain verification rather than change mode.
		setChangeMobileMode(getApp().getLoginUser().getVerfiyState() == null ? false : "Y".equals(getApp().getLoginUser().getVerfiyState().getState()));
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		titleBarView.setLeftText(isChangeMobileMode() ? "修改手机号" : "手机核验");
		edMobile = (EditText) findViewById(R.id.ed_mobile);
		edRcode = (EditText) findViewById(R.id.ed_rcode);
		if (!TextUtils.isEmpty(getDefaultMobile())) {
			edMobile.setText(getDefaultMobile());
		}
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		aTag = new ActionTag();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume, so that callbacks come back here after another screen
		// has set its own handler on the same client.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// The number is validated with Common.isMobileNO before the code is checked, so an
			// invalid number shows its toast first even when the code is also empty.
			String rcode = edRcode.getText().toString().trim();
			String mobile = edMobile.getText().toString().trim();
			if (Common.isMobileNO(mobile)) {
				if (!TextUtils.isEmpty(rcode)) {
					// Stored in fields because the posted message carries no data; the handler
					// reads them back through getMobile and getRCode.
					setMobile(mobile);
					setRCode(rcode);
					if (isChangeMobileMode()) {
						handler.sendEmptyMessage(MSG_12306_CHANGE_MOBILE);
					} else {
						handler.sendEmptyMessage(MSG_12306_RECEIVE_VERFIY);
					}
				} else {
					Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "请正确输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;

		// Sends no request: it only formats the entered number into a string resource and shows
		// the result in a dialog.
		case R.id.btn_get_rcode:
			String info = Common.getAppStringById(getContext(), R.string.info_12306_receive_verfiy_short);
			String tmpMobile = edMobile.getText().toString().trim();
			Common.showDialog(getContext(), "提示", String.format(info, tmpMobile), "确定", null, mOnClickListener);
			break;
		}
	}

	/**
	 * Posts the number and code to mobileverifycodecheck on a new thread, and the outcome arrives
	 * through mINetWorkHandler. mTips is set first so that onStart can show it.
	 */
	public void receiveVerfiy(final String mobile, final String rcode) {
		mTips = "正在验证手机号";
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/passenger/mobileverifycodecheck";
				// Must be set before execute, because onFinish switches on this tag to choose the
				// success message.
				aTag.setTag(ActionTag.Tag.USER_RECEIVE_VERFIY);
				getApp().getH12306().execute(url, new String[] { "mobile_no", "rand_code" }, new String[] { mobile, rcode });
			}
		}.start();
	}

	/**
	 * Posts the new number with the intent's password to mobilemodify. On DONE the handler follows
	 * with the code check, so in change mode two requests run one after the other.
	 */
	public void changeMobile(final String mobile, final String password) {
		new Thread() {
			@Override
			public void run() {
				String url = Keys.URL_SERVER + "/12306/passenger/mobilemodify";
				aTag.setTag(ActionTag.Tag.USER_CHANGE_MOBILE);
				getApp().getH12306().execute(url, new String[] { "mobile_no", "pwd" }, new String[] { mobile, password });
			}
		}.start();
	}

	public void onBackClick(View v) {
		finish();
	}

	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onSuccess(HttpResponse response) {
		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// Only a DONE state advances the flow; any other state just closes the dialog and
			// tells the user nothing.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				switch (aTag.getTag()) {
				case USER_RECEIVE_VERFIY:
					handler.sendMessage(Common.nMessage(MSG_12306_RECEIVE_VERFIY_OK, actionMsg));
					break;
				case USER_CHANGE_MOBILE:
					handler.sendMessage(Common.nMessage(MSG_12306_CHANGE_MOBILE_OK, actionMsg));
					break;
				default:
					break;
				}
			}
			// The tip is cleared whatever the state. For a change request, the follow-up code
			// check sets a new tip in receiveVerfiy.
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(MSG_Close_Progress);
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", e.getMessage()));
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Built with the no-arg constructor while the activity is constructed, so it runs on the main
	 * thread's looper; every dialog and toast update goes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				// The dialog is created lazily once and reused for later requests.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityChangeMobile.this, R.style.dialog_transfer_dim);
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
				if (dlgWaitting != null)
					dlgWaitting.cancel();
				break;

			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				Toast toast = Toast.makeText(ActivityChangeMobile.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;

			case MSG_12306_RECEIVE_VERFIY:
				receiveVerfiy(getMobile(), getRCode());
				break;

			case MSG_12306_RECEIVE_VERFIY_OK:
				Toast.makeText(getContext(), "手机号核验成功", Toast.LENGTH_SHORT).show();
				// -1 equals Activity.RESULT_OK, and the caller reads the verified number from the
				// "newMobile" extra.
				setResult(-1, Common.nIntent("newMobile", getMobile()));
				finish();
				break;

			case MSG_12306_CHANGE_MOBILE:
				changeMobile(getMobile(), getPassword());
				break;

			case MSG_12306_CHANGE_MOBILE_OK:
				// After a successful change, the stored mobile and Rcode are checked with the same
				// flow as plain verification.
				handler.sendEmptyMessage(MSG_12306_RECEIVE_VERFIY);
				break;
			}
		}
	};

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDefaultMobile() {
		return defaultMobile;
	}

	public void setDefaultMobile(String defaultMobile) {
		this.defaultMobile = defaultMobile;
	}

	public String getRCode() {
		return Rcode;
	}

	public void setRCode(String RCode) {
		Rcode = RCode;
	}

	public boolean isChangeMobileMode() {
		return changeMobileMode;
	}

	public void setChangeMobileMode(boolean changeMobileMode) {
		this.changeMobileMode = changeMobileMode;
	}
}
