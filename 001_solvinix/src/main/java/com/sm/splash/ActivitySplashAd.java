/*
 * Shows a splash ad for at least five seconds while dictionary data loads on a background thread,
 * then opens the main screen and finishes. Every step is a message on one Handler: onCreate queues
 * the load and the ad, showing the ad starts a one-second countdown, and both the countdown and
 * the loader can ask for the main screen, which is granted only once.
 */
package com.sm.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.sm.common.Common;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import solvinix.com.R;
import solvinix.com.solvinix_2;

/**
 * 只作为展示开屏广告
 * */
public class ActivitySplashAd extends BaseActivity implements SplashADListener {

	/**
	 * Request code whose result in onActivityResult sends the user on to the main screen.
	 */
	final int RCODE_KP_BROWSER = 101;

	final int MSG_INI = 1793;
	final int MSG_LOAD_DATA = 4097;
	final int PRE_SHOW_MAIN_ACTIVITY = 258;
	final int SHOW_MAIN_ACTIVITY = 259;
	final int MSG_SHOW_SPLASH = 260;
	final int MSG_TIMER_COUNTER = 261;

	/** 最少显示多少秒 */
	int minLoadTime;

	/** 记录页面显示秒 */
	int counter;

	/** 标识数据装载完成 */
	boolean dataLoaded;
	/**
	 * Set once navigation is committed, so a later countdown or loader request cannot start the
	 * main screen again.
	 */
	boolean mainStarted;

	/** 页面打开时间 */
	long startTime;

	boolean interrupted;

	private SplashAD splashAD;
	private ViewGroup container;
	private TextView tvCounter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_ad);
		
		startTime = System.currentTimeMillis();
		// Countdown length in seconds; the loader compares elapsed time against it in
		// milliseconds.
		minLoadTime = 5;

		container = (ViewGroup) this.findViewById(R.id.splash_container);
		tvCounter = (TextView) findViewById(R.id.tv_counter);
		iniUMeng();
		
		// Handled in this order on the UI thread, so the loader thread starts before the ad is
		// requested.
		handler.sendEmptyMessage(MSG_LOAD_DATA);
		handler.sendEmptyMessage(MSG_SHOW_SPLASH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RCODE_KP_BROWSER) {
			handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				loadPrimary2Memory();
				break;
			case PRE_SHOW_MAIN_ACTIVITY:
				handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
				// Whichever of countdown and loader finishes last gets through here; removing
				// queued copies first keeps duplicate requests from being handled twice.
				if (dataLoaded && !interrupted && !mainStarted) {
					mainStarted = true;
					handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
				}
				break;
			case SHOW_MAIN_ACTIVITY:
				showMainScr();
				break;
			case MSG_SHOW_SPLASH:
				showSplash();
				break;
			case MSG_TIMER_COUNTER:
				handler.removeMessages(MSG_TIMER_COUNTER);
				// With minLoadTime 5 the label reads 5 down to 1 for counter 0 to 4, and the sixth
				// tick, about five seconds in, asks for the main screen.
				if (counter >= minLoadTime) {
					handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
				} else {
					tvCounter.setText(String.format("%d秒跳过", (minLoadTime - counter)));
					counter++;
					handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 1 * 1000);
				}
				break;
			}
		}
	};
	
	private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
			     String appId, String posId, SplashADListener adListener, int fetchDelay) {
		// Primes the label before the view is handed to SplashAD as its skip view.
		tvCounter.setText(String.format("%d秒跳过", (minLoadTime)));
		tvCounter.setVisibility(View.VISIBLE);
		splashAD = new SplashAD(activity, adContainer, tvCounter, appId, posId, adListener, fetchDelay);
	}

	private void iniUMeng() {
		try {
			// 有统计页面的时候需要关闭页面统计
			MobclickAgent.openActivityDurationTrack(false);
			// 更新网络配置
			MobclickAgent.updateOnlineConfig(this);
		} catch (Exception e) {
		}
	}

	private void loadPrimary2Memory() {
		new Thread() {

			@Override
			public void run() {
				getDataCenter().getCCTK();
				getDataCenter().getAutoCompleteHZ();
				getDataCenter().getAutoCompleteZM();
				// Set on this worker thread and read on the UI thread when PRE_SHOW_MAIN_ACTIVITY
				// is handled.
				dataLoaded = true;
				long endTime = System.currentTimeMillis();
				int minLoadTimeMillis = minLoadTime * 1000;
				// If loading outlasted the countdown, the timer's request was refused for lack of
				// data, so the thread asks again; otherwise the timer's last tick does.
				if (endTime - startTime > minLoadTimeMillis) {
					handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
				}
			}
		}.start();
	}

	private void showMainScr() {
		Common.startActivity(this, solvinix_2.class, null, null);
		finish();
	}

	private void showSplash() {
		fetchSplashAD(this, container, /* skipContainer */tvCounter, "YOUR_APP_ID",
				// 开屏广告位ID
				"YOUR_SPLASH_POS_ID", this, 0);
		// The countdown starts right after the ad request is made.
		handler.sendEmptyMessage(MSG_TIMER_COUNTER);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_counter:
			// Skipping ignores dataLoaded, and mainStarted stops the automatic path from launching
			// a second time.
			mainStarted = true;
			handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
			break;
		}
	}

	/**
	 * These ad callbacks do nothing, so only the countdown, the loader and the skip tap move the
	 * user on.
	 */
	@Override
	public void onADDismissed() {
	}

	@Override
	public void onNoAD(AdError arg0) {
	}

	@Override
	public void onADPresent() {
	}

	@Override
	public void onADClicked() {
	}

	@Override
	public void onADTick(long arg0) {
	}

}
