/*
 * Shows a startup screen while three data sets are loaded into memory, then opens the main screen.
 * onCreate sets up analytics and posts a load message to the handler, which starts a worker thread
 * for the data. When loading ends, the worker posts a show-screen message back, and the handler
 * opens solvinix_2 and closes this activity.
 */
package solvinix.com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sm.common.Common;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动流程：
 * 
 * 1， 加载数据：CCTK、自动完成（汉字、字母） 2，显示主界面并关闭启动页
 * 
 */
public class ActivityStartup extends BaseActivity {
	static long minLoadTime;
	final int MSG_INI = 1793;
	final int MSG_LOAD_DATA = 4097;
	final int MSG_SHOW_SCREEN = 4098;
	final int MSG_SHOW_MESSAGE = 4099;

	/**
	 * The handler is created with the activity on the main thread, so every message is handled
	 * there, including those sent from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				loadPrimary2Memory();
				break;
			case MSG_SHOW_MESSAGE:
				Toast.makeText(ActivityStartup.this, msg.getData().getString("msg"),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHOW_SCREEN: // 队列式调用结束
				showMainScr();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iniUMeng();
		handler.sendEmptyMessage(MSG_LOAD_DATA);
	}

	protected void onResume() {
		super.onResume();
		// Analytics errors are ignored so they cannot break the lifecycle call.
		try {
			MobclickAgent.onResume(this);
		} catch (Exception ex) {
		}
	}

	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception ex) {
		}
	}

	// 初始化友盟
	private void iniUMeng() {
		try {
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(this);
		} catch (Exception ex) {
		}
	}

	private void loadPrimary2Memory() {
		// Loading runs off the main thread; the result goes back through the handler so that the
		// screen change happens on the main thread.
		new Thread() {
			public void run() {

				getDataCenter().getCCTK();
				getDataCenter().getAutoCompleteHZ();
				getDataCenter().getAutoCompleteZM();

				handler.sendEmptyMessage(MSG_SHOW_SCREEN);
			}
		}.start();
	}

	private void showMainScr() {
		Common.startActivity(this, solvinix.com.solvinix_2.class, null, null);
		// Closing this activity takes the startup screen off the back stack.
		finish();
	}
}
