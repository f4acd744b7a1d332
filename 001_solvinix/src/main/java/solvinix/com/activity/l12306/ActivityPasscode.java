/*
 * Shows a verification image handed in through the intent and sends the typed code to the app's
 * H12306 object. The OK button passes the trimmed text to H12306.setPasscode and marks success
 * before finishing. Leaving any other way makes onDestroy call onPasscodeCancel instead. Both
 * methods are reached by reflection with setAccessible, so they need not be public. A new intent
 * replaces the URL and image, and showing an image clears the success flag.
 */
package solvinix.com.activity.l12306;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sm.view.BaseActivity;

import java.lang.reflect.Method;

import solvinix.com.R;
import solvinix.com.utils.h12306.H12306;
import solvinix.com.utils.h12306.ZWDRequest;

public class ActivityPasscode extends BaseActivity implements View.OnClickListener {
	final int MSG_GET_VERFIYCODE = 1;
	Bitmap mBitmap;
	String mURL;

	String mTrain;
	String[] mStations;

	EditText edVerfiyCode;
	ImageView imgVerfiyCode;

	boolean setPasscodeOk;

	ZWDRequest mGetZWDInfo = null;

	/**
	 * Showing a fresh image resets setPasscodeOk, so only an OK press after the latest image
	 * counts as success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_GET_VERFIYCODE) {
				imgVerfiyCode.setImageBitmap(mBitmap);
				setPasscodeOk = false;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verfiy_code);
		imgVerfiyCode = (ImageView) findViewById(R.id.iv_verfiy_code);
		edVerfiyCode = (EditText) findViewById(R.id.ed_verfiy_code);
		getIntentInformation(getIntent());
		handler.sendEmptyMessage(MSG_GET_VERFIYCODE);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentInformation(intent);
		handler.sendEmptyMessage(MSG_GET_VERFIYCODE);

	}

	@Override
	protected void onDestroy() {
		// Without the OK flag, H12306 is told the passcode step was cancelled; this covers the
		// cancel button and any other exit.
		if (!setPasscodeOk) {
			postCancel(getApp().getH12306());
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			postPasscode(edVerfiyCode.getText().toString().trim(), getApp()
					.getH12306());
			// The flag is set before finish, so onDestroy, which follows finish, skips the cancel
			// call.
			setPasscodeOk = true;
			finish();
			break;
		case R.id.tv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	public void requestImage() {
		new Thread() {
			public void run() {
				// Math.random() is appended as an extra query part so that each fetch has a
				// distinct URL.
				String url = mURL + "&" + Math.random();
				getApp().getH12306().execute(url);
			}
		}.start();

	}

	public void getIntentInformation(Intent intent) {
		mURL = intent.getStringExtra("url");
		mBitmap = intent.getParcelableExtra("bitmap");

	}

	/**
	 * Any exception from looking up or invoking the method is caught, so the call returns normally
	 * whether or not the passcode was delivered.
	 */
	public void postPasscode(String passcode, Object objH12306) {
		// 通过反射调用 H12306.setPasscode
		try {
			Class<?> claInner = Class.forName(H12306.class.getName());
			Method setPasscode = claInner.getDeclaredMethod("setPasscode",
					String.class);
			setPasscode.setAccessible(true);
			setPasscode.invoke(objH12306, passcode);
		} catch (Exception e) {
		}
	}

	public void postCancel(Object objH12306) {
		// 通过反射调用 H12306.onPasscodeCancel
		try {
			Class<?> claInner = Class.forName(H12306.class.getName());
			Method setPasscode = claInner.getDeclaredMethod("onPasscodeCancel");
			setPasscode.setAccessible(true);
			setPasscode.invoke(objH12306);
		} catch (Exception e) {
			Log.v("fuck", e.toString());
		}
	}

}
