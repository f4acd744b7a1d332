/*
 * Entry screen that picks the next screen and then finishes. A launch within 500 ms of the
 * previous one, tracked on the app object, only finishes. Local checks each open the default
 * splash with its own startReason. These are first run, empty data directory, newer bundled data
 * and disabled ad splash, and the first one that holds wins. Otherwise a remote settings request
 * starts and a worker thread waits for the download flag or one second after onCreate. It then
 * posts a message, and on the main thread ini chooses between the ad screen and the default splash
 * by network state.
 */
package solvinix.com.activity.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sm.utils.AppRunCounterUtils;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;

import java.io.File;

import solvinix.com.activity.splash.ADManagerActivity;
import solvinix.com.activity.splash.ActivitySplashDefault;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;

public class ActivityLauncher extends BaseActivity {

	final int MSG_START_WHAT_EVER = 4097;

	long startTime = 0;

	/**
	 * Both values go through unchanged as the last two arguments of checkRemoteSettings.
	 */
	int connectTimeOutSeconds = 1;
	int readTimeOutSeconds = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getApp().setAdAnalysisTracker(null);
		LogPrinter.v(String.format("初始化adTracker..."));

		AppRunCounterUtils.getRunTimes(getContext(), true);
		startTime = System.currentTimeMillis();
		// Treats a second onCreate within 500 ms of the stored start as a repeat; only a launch
		// that passes updates the stored time.
		if (startTime - getApp().getLauncherStartedTime() > 500) {
			getApp().setLauncherStartedTime(startTime);
			this.checkData();
		} else {
			LogPrinter.v("fuck", "重复调用？？？？");
			this.finish();
		}
	}

	/**
	 * Order matters: each branch starts one screen and finishes, so later checks run only when
	 * earlier ones fail.
	 */
	public void checkData() {
		if (getApp().isFirstRun()) {
			Common.startActivity(getContext(), ActivitySplashDefault.class, Common.nBundle("startReason", 1));
			finish();
		} else if (dataDirIsEmpty()) {
			Common.startActivity(getContext(), ActivitySplashDefault.class, Common.nBundle("startReason", 2));
			finish();
		} else if (assetDataVerBigger()) {
			Common.startActivity(getContext(), ActivitySplashDefault.class, Common.nBundle("startReason", 3));
			finish();
		} else if (!getApp().getSVRSettings().getAdSplash().isEnable()) {
			Common.startActivity(getContext(), ActivitySplashDefault.class, Common.nBundle("startReason", 5));
			finish();
		} else {
			fastRequestSettingFile();
			// Polls without sleeping. The one-second limit counts from startTime set in onCreate,
			// so the earlier checks use up part of it. The message is posted whether or not the
			// download finished.
			new Thread() {
				@Override
				public void run() {
					while (true) {
						boolean finished = getApp().isSettingFileDownloadOk();
						boolean timeOut = false;
						if (System.currentTimeMillis() - startTime > 1000) {
							timeOut = true;
						}

						if (finished || timeOut) {
							LogPrinter.v("fuck", "配置文件下载完成：" + finished + ",加载超时：" + timeOut);
							break;
						}
					}
					handler.sendEmptyMessage(MSG_START_WHAT_EVER);
				}
			}.start();
		}
	}

	/**
	 * True only for an existing directory whose listing is null or empty; a missing path or a
	 * plain file gives false.
	 */
	public boolean dataDirIsEmpty() {
		boolean isEmpty = false;
		File file = new File(getApp().getCacheDir(4098));
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				isEmpty = true;
			}
		}
		return isEmpty;
	}

	/**
	 * Compares the data version in the bundled folder with the local one; equal versions give
	 * false.
	 */
	public boolean assetDataVerBigger() {
		int assetVer = getApp().getDataCenter().getDataVer(true, getApp().getDataFloder(true));
		int localVer = getApp().getDataCenter().getDataVer(false, getApp().getDataFloder(false));

		if(assetVer > localVer)
			return true;
		return false;
	}

	public boolean noPermission(String[] permissions) {
		return !PermissionsUtils.hasPermissions(getContext(), permissions);
	}

	/**
	 * Created with the looper of the thread running field initialisation, so handleMessage runs
	 * there and not on the worker thread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_START_WHAT_EVER:
					handler.removeMessages(MSG_START_WHAT_EVER);
					ini();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A connected network leads to ADManagerActivity with no bundle; otherwise the default splash
	 * opens with startReason 0.
	 */
	private void ini() {
		if (Common.isNetworkConnected(getContext())) {
			Common.startActivity(getContext(), ADManagerActivity.class, null);
		} else {
			Common.startActivity(getContext(), ActivitySplashDefault.class, Common.nBundle("startReason", 0));
		}
		finish();
	}

	private void fastRequestSettingFile() {
		LogPrinter.v("fuck", "ActivityLauncher.java 获取配置文件....");
		// On success, a change reported by needResetRunTimes deletes the "AdSettingManager"
		// preferences so stored run counts start over, and the new settings are then saved either
		// way. onError does nothing, which leaves the waiting thread to its one-second limit.
		getApp().checkRemoteSettings(getContext(), "http://config2.app.example:8081/down/ad-update.xml", "http://cdn.app.example/down/ad-update.xml", new OnSVRSettingListener() {
			@Override
			public void onSuccess(SVRSettings settings) {
				if (getApp().needResetRunTimes(getSVRSettings(), settings)) {
					SharedPreferencesUtils.dbDelete(ActivityLauncher.this, "AdSettingManager");
					LogPrinter.v("fuck", "服务器广告配置已更改，需要重置本地运行次数信息");
				} else {
					LogPrinter.v("fuck", "服务器广告配置无变化");
				}
				getApp().setSVRSettings(settings);
			}
			@Override
			public void onError() {
			}
		}, connectTimeOutSeconds, readTimeOutSeconds);
	}
}
