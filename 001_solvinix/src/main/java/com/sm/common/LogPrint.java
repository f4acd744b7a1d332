/*
 * Forwards verbose log messages to Android's Log only while the static debug flag is true.
 */
package com.sm.common;

import android.util.Log;

public class LogPrint {

	public static boolean debug = false;

	public static void v(String tag, String msg) {
		if (debug) {
			Log.v(tag, msg);
		}
	}

}
