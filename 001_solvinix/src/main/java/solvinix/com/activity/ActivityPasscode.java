/*
 * Shows a verification-code image passed in by Intent and hands the code the user types to the
 * app's shared H12306 object. The code goes through reflection to setPasscode(String) when OK is
 * pressed; leaving any other way calls onPasscodeCancel from onDestroy. setPasscodeOk decides
 * which path runs.
 */
package solvinix.com.activity;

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

public class ActivityPasscode extends BaseActivity  implements View.OnClickListener{
	final int MSG_GET_VERFIYCODE=1;
	ZWDRequest mGetZWDInfo=null;
	
	ImageView imgVerfiyCode;
	EditText edVerfiyCode;
	
	String mTrain,mURL;
	String[] mStations;
	Bitmap mBitmap;
	
	/**
	 * Set only when OK is pressed, just before finish, so onDestroy can tell a submit from a
	 * cancel; showing a new image resets it.
	 */
	boolean setPasscodeOk;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_verfiy_code);
		imgVerfiyCode=(ImageView) findViewById(R.id.iv_verfiy_code);
		edVerfiyCode=(EditText) findViewById(R.id.ed_verfiy_code);
		
		getIntentInformation(getIntent());
		handler.sendEmptyMessage(MSG_GET_VERFIYCODE);
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentInformation(intent);
		// A new intent replaces the url and bitmap and redisplays the image through the same
		// handler message as onCreate.
		handler.sendEmptyMessage(MSG_GET_VERFIYCODE);
	}
	
	@Override
	protected void onDestroy() {
		if(!setPasscodeOk){
			postCancel(getApp().getH12306());
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.tv_cancel:
			finish();		
			break;
		case R.id.tv_ok:
			String verfiyCode=edVerfiyCode.getText().toString().trim();
			postPasscode(verfiyCode,getApp().getH12306());
			setPasscodeOk=true;
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The literal 1 is MSG_GET_VERFIYCODE; the bitmap shown comes from the intent, not
        	// from a network fetch.
        	if (msg.what == 1) {
        		imgVerfiyCode.setImageBitmap(mBitmap);
        		setPasscodeOk=false;
        	}
        }
	};
	
	
	public void requestImage(){
		new Thread() {
			@Override
			public void run() {
				// A random suffix makes each request URL distinct, so a cached image is not
				// reused.
				String randCodeUrl=mURL+"&"+Math.random();
				getApp().getH12306().execute(randCodeUrl);
			}
		}.start();
	}
	
	public void getIntentInformation(Intent data){
		mURL=data.getStringExtra("url");
		mBitmap = (Bitmap) data.getParcelableExtra("bitmap");
	}
	
	/**
	 * Looks up setPasscode(String) by reflection and forces it accessible; any failure is
	 * swallowed, leaving the user no sign of it.
	 */
	public void postPasscode(String passcode,Object obj){
		try {
			Class<?> clazz = Class.forName(H12306.class.getName());
			Method method = clazz.getDeclaredMethod("setPasscode", String.class);
			method.setAccessible(true);
			method.invoke(obj,passcode);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same reflection approach for onPasscodeCancel, except that failures are logged.
	 */
	public void postCancel(Object obj){
		try {
			Class<?> clazz = Class.forName(H12306.class.getName());
			Method method = clazz.getDeclaredMethod("onPasscodeCancel");
			method.setAccessible(true);
			method.invoke(obj);
		} catch (Exception e) {
			Log.v("fuck", e.toString());
		}
	}
}
