/*
 * Runs the splash screen: it loads app data, shows an InMobi native ad with an 8-second skip
 * countdown, then opens solvinix_2 and finishes. onCreate queues three steps on one handler, in
 * order: data loading, ad setup with the first timer tick, and a coarse-location permission
 * request. The main screen normally opens through PRE_SHOW_MAIN_ACTIVITY. Both the countdown's end
 * and a late data load post that message, and it proceeds only once data is loaded, no ad click is
 * pending and the main screen has not yet been started. A skip tap, or a return from request code
 * RCODE_KP_BROWSER, opens the main screen directly.
 */
package com.sm.splash;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.sm.common.Common;
import com.sm.common.IdCard;
import com.sm.interfaces.OnDataCenterListener;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.solvinix_2;

public class ActivitySplashInMobi extends BaseActivity {

	private ViewGroup container;

	/**
	 * Set in onCreate and compared with minLoadTime to tell whether loading finished after the
	 * countdown.
	 */
	long startTime;
	/**
	 * Length of the countdown in seconds.
	 */
	int minLoadTime;
	/**
	 * Number of timer ticks done so far.
	 */
	int counter;
	boolean dataLoaded;
	/**
	 * Set by an ad click; it holds back the main screen until onResume restarts the timer.
	 */
	boolean interrupted;
	/**
	 * Guards against opening the main screen twice.
	 */
	boolean mainStarted;

	final int RCODE_KP_BROWSER = 101;

	final int MSG_INI = 0x700 + 1;
	final int MSG_LOAD_DATA = 0x1000 + 1;
	final int PRE_SHOW_MAIN_ACTIVITY = 0x100 + 2;
	final int SHOW_MAIN_ACTIVITY = 0x100 + 3;
	final int MSG_SHOW_SPLASH = 0x100 + 4;
	final int MSG_TIMER_COUNTER = 0x100 + 5;
	private static final String TAG = "SplashActivity==";

	private TextView tvCounter;

	private LocationManager locationManager;
	private LocationListener locationListener;

	InMobiNative nativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_inmobi);

		startTime = System.currentTimeMillis();
		minLoadTime = 8;

		container = (ViewGroup) findViewById(R.id.splash_container);

		tvCounter = (TextView) findViewById(R.id.tv_counter);

		iniUMeng();

		handler.sendEmptyMessage(MSG_LOAD_DATA);
		handler.sendEmptyMessage(MSG_SHOW_SPLASH);
		// Message 555 requests coarse location permission; it is handled after MSG_SHOW_SPLASH, so
		// ad setup runs before the permission answer arrives.
		handler.sendEmptyMessage(555);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RCODE_KP_BROWSER:
				// Returning from this request opens the main screen at once, bypassing the
				// PRE_SHOW_MAIN_ACTIVITY checks.
				handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			MobclickAgent.onResume(this);
			// nativeAd is built later from a handler message, so on the first onResume it is
			// normally still null; the catch absorbs that after analytics has already been
			// notified.
			nativeAd.resume();

			if (interrupted) {
				// Restarts ticking one second later without resetting counter, so a return after
				// the countdown's end goes straight to PRE_SHOW_MAIN_ACTIVITY.
				interrupted = false;
				handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 1000);
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
			nativeAd.pause();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a pending tick from starting the main screen after this
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
		nativeAd.destroy();
		nativeAd = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	// InMobi
	public void iniInMobi() {

		tvCounter.setText(String.format("%d秒跳过", minLoadTime));
		tvCounter.setVisibility(View.VISIBLE);

		try {
			InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

			// 定位
			Location location;
			// Passes the last GPS fix to the SDK and listens for network location updates with no
			// time or distance threshold; onDestroy removes the listener. Any failure here, such
			// as a missing permission, is only logged, and ad setup continues.
			String serviceString = LOCATION_SERVICE;
			locationManager = (LocationManager) getSystemService(serviceString);
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			InMobiSdk.setLocation(location);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					Log.v("abc", "asdfasd");
				}

				@Override
				public void onProviderDisabled(String aProvider) {
					Log.v("abc", "onProviderDisabled");
				}

				@Override
				public void onProviderEnabled(String aProvider) {
					Log.v("abc", "onProviderEnabled");
				}

				@Override
				public void onStatusChanged(String string, int aStatus, Bundle b) {
					Log.v("abc", "onStatusChanged");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String idCard = getApp().getLocalSettings().getH12306sfzNumber();
			if (!TextUtils.isEmpty(idCard)) {
				// MALE when 男 ends with the gender string that IdCard returns, otherwise FEMALE.
				InMobiSdk.setGender("男".endsWith(IdCard.getGenderByIdCard(idCard)) ? InMobiSdk.Gender.MALE : InMobiSdk.Gender.FEMALE);

				// Age is the current year minus the birth year, ignoring the birthday; a
				// difference of 40 selects BETWEEN_35_AND_44. An age of 18 matches
				// BETWEEN_18_AND_24 because that branch is tested first, and ages above 65 set no
				// group.
				int age = Integer.parseInt(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyy"))
						- (IdCard.getYearByIdCard(idCard));
				if (age >= 55 && age <= 65)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_55_AND_65);
				else if (age >= 45 && age <= 54)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_45_AND_54);
				else if (age >= 35 && age <= 44)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_35_AND_44);
				else if (age >= 30 && age <= 34)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_30_AND_34);
				else if (age >= 25 && age <= 29)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_25_AND_29);
				else if (age >= 18 && age <= 24)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_18_AND_24);
				else if (age <= 18)
					InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Results arrive through this listener after load(); a success replaces the container's
		// content with the ad view, sized to the container's width.
		nativeAd = new InMobiNative(this, 1524407675714L, new InMobiNative.NativeAdListener() {

			@Override
			public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
				JSONObject content = inMobiNative.getCustomAdContent();
				Log.e(TAG, "onAdLoadSucceeded===" + content.toString());
				container.removeAllViews();
				container.addView(inMobiNative.getPrimaryViewOfWidth(ActivitySplashInMobi.this, container, container, container.getWidth()));
			}

			@Override
			public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
				Log.e(TAG, "onAdFullScreenDismissed===");
			}

			@Override
			public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
				Log.e(TAG, "onAdStatusChanged===");
			}

			@Override
			public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
				Log.e(TAG, "onAdFullScreenDisplayed===");
			}

			@Override
			public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
				Log.e(TAG, "onAdImpressed===");
			}

			@Override
			public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
				Log.e(TAG, "onAdLoadFailed===" + inMobiAdRequestStatus.getMessage());
			}

			@Override
			public void onAdClicked(@NonNull InMobiNative inMobiNative) {
				Log.e(TAG, "onAdClicked===");
				// Holds back the main screen while the user is away from the splash; onResume
				// clears the flag.
				interrupted = true;
			}

			@Override
			public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
				Log.e(TAG, "onAdStatusChanged===");
			}

			@Override
			public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
				Log.e(TAG, "onAdStatusChanged===");
			}

			@Override
			public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
				Log.e(TAG, "onAdFullScreenWillDisplay===");
			}

		});

		Map<String, String> map = new HashMap<String, String>();
		Log.d("da", "" + nativeAd.getCustomAdContent());
		nativeAd.setExtras(map);
		nativeAd.setDownloaderEnabled(true);
		// load() returns immediately; the outcome reaches the listener above.
		nativeAd.load();
		Log.e(TAG, "==onCreate load==");
	}

	// Umeng
	private void iniUMeng() {
		try {
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(this);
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
				case MSG_SHOW_SPLASH:
					showSplash();
					break;
				case PRE_SHOW_MAIN_ACTIVITY:
					// Clearing queued duplicates makes several posts in a row act only once.
					handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
					// Example: the countdown ends at 8 s while data is still loading, so nothing
					// happens; when loading finishes at 9.5 s, 9500 > 8000 posts this message
					// again and the main screen opens.
					if (dataLoaded && !interrupted && !mainStarted) {
						mainStarted = true;
						handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
					}
					break;

				case SHOW_MAIN_ACTIVITY:
					showMainScr();
					break;
				case MSG_TIMER_COUNTER:
					// Removing queued ticks keeps a single countdown chain, even when onResume
					// posts another tick.
					handler.removeMessages(MSG_TIMER_COUNTER);
					// With minLoadTime 8 the label counts down from 8 to 1, and the ninth tick,
					// eight seconds after the first, posts PRE_SHOW_MAIN_ACTIVITY.
					if (counter >= minLoadTime)
						handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
					else {
						tvCounter.setText(String.format("%d秒跳过", minLoadTime - counter));
						counter++;
						handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 1000);
					}
					break;

				case 555:
					ActivityCompat.requestPermissions(ActivitySplashInMobi.this, new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 0);

			}
		};
	};

	private void loadPrimary2Memory() {
		getApp().loadNesseryData(new OnDataCenterListener() {

			@Override
			public void onDataLoadError(Exception e) {
				Log.e(TAG, "onDataLoadError", e);
				// A load error is handled as a success so that it does not hold up the splash
				// screen.
				onDataLoadSuccess();
			}

			@Override
			public void onDataLoadSuccess() {
				dataLoaded = true;
				long endTime = System.currentTimeMillis();
				int startShowMainActivityTime = minLoadTime * 1000;
				// If loading finished within the countdown, nothing is posted here; the
				// countdown's end opens the main screen instead.
				if ((endTime - startTime) > startShowMainActivityTime) {
					handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
				}
			}
		});
	}

	private void showMainScr() {
		Common.startActivity(this, solvinix_2.class, null, null);
		// Finishing removes the splash screen from the back stack.
		finish();
	}

	private void showSplash() {
		iniInMobi();
		// The first tick runs immediately and shows the full count.
		handler.sendEmptyMessage(MSG_TIMER_COUNTER);
	}

	/**
	 * Skip tap: setting mainStarted first stops a later PRE_SHOW_MAIN_ACTIVITY from opening a
	 * second main screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_counter:
				mainStarted = true;
				handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
				break;
		}
	}
}
