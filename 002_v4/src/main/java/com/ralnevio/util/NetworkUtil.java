package com.ralnevio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and request time. The library's static helpers take no Context, so they read the
 * running application's.
 */
public class NetworkUtil {

	/**
	 * True when the active network is connected; false without one or outside an application.
	 */
	public static boolean isNetworkAvailable() {
		Context context = appContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Milliseconds since the epoch, as sent in the "time" parameter.
	 */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The running application (ActivityThread.currentApplication), or null outside one.
	 */
	static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			PBLog.w("CoCoAdSDK-NetworkUtil", "no application: " + e);
			return null;
		}
	}
}
