/*
 * Shows a locally configured splash image, picked by the "kpindex" intent extra, for at least five
 * seconds while dictionary data loads on a background thread, then opens the main screen and
 * finishes. A Handler sequences the load, image display and countdown, and the countdown or the
 * loader asks for the main screen once data is ready. Tapping the image opens it in a browser for
 * a result and blocks automatic navigation until that browser returns.
 */
package com.sm.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sm.beans.KPInfo;
import com.sm.common.Common;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import solvinix.com.ActivityIEBrowser;
import solvinix.com.R;
import solvinix.com.solvinix_2;

public class ActivitySplashOwn extends BaseActivity {

	final int RCODE_KP_BROWSER = 101;

	final int MSG_INI = 1793;
	final int MSG_LOAD_DATA = 4097;
	final int PRE_SHOW_MAIN_ACTIVITY = 258;
	final int SHOW_MAIN_ACTIVITY = 259;
	final int MSG_SHOW_SPLASH = 260;
	final int MSG_TIMER_COUNTER = 261;

	/**
	 * Entry shown now; its id labels both the show and click analytics events.
	 */
	KPInfo kpInfo;

	/** 最少显示多少秒 */
	int minLoadTime;

	/** 记录页面显示秒 */
	int counter;

	/** 标识数据装载完成 */
	boolean dataLoaded;
	boolean mainStarted;

	/** 页面打开时间 */
	long startTime;

	boolean interrupted;

	/**
	 * Position in the configured splash list, 0 when the intent has no "kpindex" extra.
	 */
	int kpIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_own);
		
		setKpIndex(getIntent().getIntExtra("kpindex", 0));
		startTime = System.currentTimeMillis();
		minLoadTime = 5;

		tvCounter = (TextView) findViewById(R.id.tv_counter);
		ivSplash = (ImageView) findViewById(R.id.iv_splash);
		iniUMeng();
		
		handler.sendEmptyMessage(MSG_LOAD_DATA);
		handler.sendEmptyMessage(MSG_SHOW_SPLASH);
		// Here the countdown is started from onCreate rather than after the splash is shown.
		handler.sendEmptyMessage(MSG_TIMER_COUNTER);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RCODE_KP_BROWSER) {
			// Reached when the browser opened by an image tap returns; this bypasses the
			// interrupted gate.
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
				// The first caller that finds data loaded and no image tap wins; interrupted set
				// by a tap keeps the user in the browser flow.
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
				// Five ticks one second apart, then a request for the main screen; the label text
				// stays fixed.
				if (counter >= minLoadTime) {
					handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
				} else {
					tvCounter.setText(String.format("点击跳过", (minLoadTime - counter)));
					counter++;
					handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 1 * 1000);
				}
				break;
			}
		}
	};

	TextView tvCounter;

	ImageView ivSplash;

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
				dataLoaded = true;
				long endTime = System.currentTimeMillis();
				int minLoadTimeMillis = minLoadTime * 1000;
				// Covers loading that ends after the countdown already asked and was refused;
				// earlier loads rely on the timer.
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
		// getKpIndex must be a valid index into the configured list, or get throws.
		kpInfo = getApp().getLocalSettings().getKpUserDefine().getData().get(getKpIndex());
		ImageLoader.getInstance().displayImage(kpInfo.getImg(), ivSplash);
		tvCounter.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getContext(), "tg_kaiping", kpInfo.getId());

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_counter:
			// Unlike the image tap, this skips without checking dataLoaded.
			mainStarted = true;
			handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
			break;
		case R.id.iv_splash:
            MobclickAgent.onEvent(getContext(), "tg_kaiping_click", kpInfo.getId());
			// Stops the countdown and loader from leaving the screen while the browser is open.
			interrupted = true;
			// Looks the entry up again by index rather than using kpInfo, giving the same entry
			// unless the settings list changed.
			String url = getApp().getLocalSettings().getKpUserDefine().getData().get(getKpIndex()).getUrl();
			String title = getApp().getLocalSettings().getKpUserDefine().getData().get(getKpIndex()).getTitle();
			Common.startActivityForResult(getContext(), ActivityIEBrowser.class,
					Common.nBundle(new String[] { "title", "url" }, new String[] { title, url }), RCODE_KP_BROWSER);
			break;
		}
	}

	public int getKpIndex() {
		return kpIndex;
	}

	public void setKpIndex(int kpIndex) {
		this.kpIndex = kpIndex;
	}

}
