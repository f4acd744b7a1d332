/*
 * Base for request types whose parameters become a GET query string. A subclass supplies its own
 * parameters through getParams, its endpoint through getUrl and a request body through getEntity.
 * getGetMethodUrl merges the subclass parameters with the shared device fields from commonParams,
 * adds a "bt" value that A.gbt computes over the whole bundle, and encodes the result as a query
 * string starting with "?". The PARAMETER_ constants are the query keys, and UrlBuilder uses them
 * too. startTime is set when the object is created and is read back through getRequestTime.
 */
package com.ralnevio.v4.request;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralnevio.secure.A;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.NetworkUtil;
import com.ralnevio.util.PBLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.HttpEntity;

public abstract class RequestBase {
	/**
	 * These strings are the exact keys sent in the query, so changing a value changes what the
	 * server receives.
	 */
	public static final String PARAMETER_EGRET = "egret";
	public static final String PARAMETER_END = "ep";
	public static final String PARAMETER_ERR = "err";
	public static final String PARAMETER_ERRS = "errs";
	public static final String PARAMETER_EVENT_TYPE = "evt";
	public static final String PARAMETER_DURATION = "dur";
	public static final String PARAMETER_FORMATE = "fmt";
	public static final String PARAMETER_NETWORK_TYPE = "net";
	public static final String PARAMETER_TASK_STATS = "taskstat";
	public static final String PARAMETER_TEST = "test";
	public static final String PARAMETER_TOTAL = "tt";
	public static final String PARAMETER_CLICK_TYPE = "clicktype";
	public static final String PARAMETER_START = "sp";
	public static final String PARAMETER_USER_AGENT = "ua";
	public static final String PARAMETER_APP_VERSION = "appv";
	public static final String PARAMETER_SOURCE_FROM = "sf";
	public static final String PARAMETER_WAKEUP_OPEN = "open";
	public static final String PARAMETER_WAKEUP_CLOSE = "close";
	public static final String PARAMETER_CACHE_TYPE = "ctp";
	public static final String PARAMETER_TRIGGER_CACHE_TYPE = "thp";
	public static final String PARAMETER_IS_PREDOWNLOAD = "pred";

	public static final String PARAMETER_APPID = "appid";
	public static final String PARAMETER_PUBLISHER_ID = "pid";
	public static final String PARAMETER_SID = "sid";
	public static final String PARAMETER_DEVICE_KEY = "dkey";
	public static final String PARAMETER_BT = "bt";
	public static final String PARAMETER_BUNDLE_SDK_VERSION = "bsdk";
	public static final String PARAMETER_ALL_SDK_VERSION = "asdk";
	public static final String PARAMETER_BUNDLEID = "hostpkg";
	public static final String PARAMETER_DEVICE_TYPE = "dt";
	public static final String PARAMETER_ANDROID_OS_VERSION = "androidosv";
	public static final String PARAMETER_OS_VERSION = "osv";
	public static final String PARAMETER_OS = "os";
	public static final String PARAMETER_WMAC = "wmac";
	public static final String PARAMETER_UNIQID = "uniqid";
	public static final String PARAMETER_SDK_VERSION = "sdkv";
	public static final String PARAMETER_CLIENT_VERSION = "cvr";
	public static final String PARAMETER_PACKAGENAME = "pkg";
	public static final String PARAMETER_IMEI = "imei";
	public static final String PARAMETER_IMSI = "imsi";
	public static final String PARAMETER_SDK_NAME = "sdkn";
	public static final String PARAMETER_ANDROID_ID = "anid";
	public static final String PARAMETER_OFFLINE = "ofl";
	public static final String PARAMETER_MODEL = "model";
	public static final String PARAMETER_BRAND = "brand";
	public static final String PARAMETER_MANUFACTURER = "mft";
	public static final String PARAMETER_ROOT = "jb";
	public static final String PARAMETER_SUPPORT_INTERACT = "siact";
	public static final String PARAMETER_DENSITY = "den";
	public static final String PARAMETER_SCREEN_WIDTH = "srw";
	public static final String PARAMETER_SCREEN_HEIGHT = "srh";
	public static final String PARAMETER_CELL_ID = "cell";
	public static final String PARAMETER_LAC = "lac";
	public static final String PARAMETER_MOBILE_TECH = "mt";
	public static final String PARAMETER_LANGUAGE = "lang";
	public static final String PARAMETER_COUNTRY_CODE = "cc";
	public static final String PARAMETER_BOOT_TIME = "kst";
	public static final String PARAMETER_ROUTER_MAC = "rm";
	public static final String PARAMETER_ROUTER_SSID = "rs";
	public static final String PARAMETER_CARRIER = "ca";
	public static final String PARAMETER_DEVICE_NAME = "dn";
	public static final String PARAMETER_ISP = "isp";
	public static final String PARAMETER_MOTION_X = "motionx";
	public static final String PARAMETER_MOTION_Y = "motiony";
	public static final String PARAMETER_MOTION_Z = "motionz";
	public static final String PARAMETER_ACRATION_X = "acrationx";
	public static final String PARAMETER_ACRATION_Y = "acrationy";
	public static final String PARAMETER_ACRATION_Z = "acrationz";
	public static final String PARAMETER_TIME = "time";
	public static final String PARAMETER_RANDOM = "rnd";
	public static final String PARAMETER_MCC = "mcc";
	public static final String PARAMETER_MNC = "mnc";

	// ad params
	public static final String PARAMETER_AD_TYPE = "adtype";
	public static final String PARAMETER_CURRENT_AD_TYPE = "cadtype";
	public static final String PARAMETER_AD_IS_FULLSCREEN = "isfullscreen";
	public static final String PARAMETER_PLACEMENT_ID = "placeid";

	// app monitor
	public static final int PARAMETER_APP_OPEN = 1;
	/**
	 * This and PARAMETER_APP_OPEN above are integer flag values (1 open, 0 close), not query keys.
	 */
	public static final int PARAMETER_APP_CLOSE = 0;
	public static final String PARAMETER_SDK_TYPE = "sdktype";

	// monitor type flag (parameter's value)
	public static final int EVENT_TYPE_UNKNOWN = 0;
	/**
	 * Values for the "evt" key; 0 means unknown.
	 */
	public static final int EVENT_TYPE_REQUEST = 1;
	public static final int EVENT_TYPE_REQUEST_ERROR = 2;

	// ad type
	/**
	 * 视频类型
	 */
	public static final int ADTYPE_VIDEO = 40;
	/**
	 * 全屏
	 */
	public static final int ADTYPE_FULL = 2;

	/**
	 * 推荐位
	 */
	public static final int ADTYPE_RECOMMEND = 3;

	/**
	 * 唤醒
	 */
	public static final int ADTYPE_VWAKEUP = 60;

	private static int counter = 0;
	/**
	 * Wall-clock milliseconds, set by the initializer block below.
	 */
	protected long startTime = 0;
	{
		// Instance initializers run before any subclass constructor body, so startTime records the
		// moment the object was created.
		startTime = System.currentTimeMillis();
	}

	/**
	 * A subclass that returns false sends only its own parameters, because getGetMethodUrl then
	 * skips commonParams.
	 */
	public boolean needCommonParams() {
		return true;
	}

	/**
	 * Called after commonParams, so a key put here under the same name replaces the common value.
	 */
	public abstract void getParams(Bundle args);

	public abstract String getUrl();

	public long getRequestTime() {
		return startTime;
	}

	public abstract HttpEntity getEntity(Context context)
			throws UnsupportedEncodingException;

	/**
	 * Writes device and SDK fields into args. Nothing is written when DeviceInfo.getInstance
	 * returns null. The set is smaller than UrlBuilder.fillCommonParams: it has no model, brand,
	 * screen, cell, language, country or carrier fields.
	 */
	public static final void commonParams(Bundle args) {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(); // device info
		if (deviceInfo != null) {
			args.putString(PARAMETER_UNIQID, deviceInfo.getUniqueId());
			args.putString(PARAMETER_WMAC, deviceInfo.getWifiMac());
			args.putString(PARAMETER_IMEI, deviceInfo.getImei());
			// The "dt" value depends on isPad: "Android_Pad" for a pad, otherwise "Android".
			String deviceType = deviceInfo.isPad() ? "Android_Pad" : "Android";
			args.putString(PARAMETER_DEVICE_TYPE, deviceType);
			args.putString(PARAMETER_OS_VERSION, deviceInfo.getOsVersion());
			args.putString(PARAMETER_ANDROID_OS_VERSION, deviceInfo.getOsVersion());
			args.putString(PARAMETER_OS, "Android");
			// Concatenating with "" stores the network type as text.
			args.putString(PARAMETER_NETWORK_TYPE, deviceInfo.getNetworkType() + "");
			args.putString(PARAMETER_SDK_VERSION, "5.1.4");
			args.putString(PARAMETER_SDK_NAME, "11");
			args.putString(PARAMETER_ALL_SDK_VERSION, "1.0.3");
			args.putString(PARAMETER_SDK_TYPE, "1");
			args.putString(PARAMETER_CLIENT_VERSION, "5.1.4");
			args.putString(PARAMETER_ISP, deviceInfo.getIsp());
			// One call supplies both time and rnd, so the two keys always carry the same string.
			String time = NetworkUtil.getCurrentTime();
			args.putString(PARAMETER_TIME, time);
			args.putString(PARAMETER_RANDOM, time);
			args.putString(PARAMETER_IMSI, deviceInfo.getImsi());
			args.putString(PARAMETER_ANDROID_ID, deviceInfo.getAndroidId());
			args.putString(PARAMETER_OFFLINE, "0");
			args.putString(PARAMETER_SUPPORT_INTERACT, "1");
			// elapsedRealtime counts milliseconds since boot, including deep sleep, and is sent as
			// text.
			args.putString(PARAMETER_BOOT_TIME, SystemClock.elapsedRealtime()
					+ ""); // boot time
			String[] odrInfos = deviceInfo.getRouterInfo();
			// Both router keys are always present: empty strings when getRouterInfo returns null,
			// otherwise the first element as the router MAC and the second as the SSID.
			if (odrInfos == null) {
				args.putString(PARAMETER_ROUTER_MAC, "");
				args.putString(PARAMETER_ROUTER_SSID, "");
			} else {
				args.putString(PARAMETER_ROUTER_MAC, odrInfos[0]);
				args.putString(PARAMETER_ROUTER_SSID, odrInfos[1]);
			}
			args.putString(PARAMETER_MOTION_X, deviceInfo.getMotionX());
			args.putString(PARAMETER_MOTION_Y, deviceInfo.getMotionY());
			args.putString(PARAMETER_MOTION_Z, deviceInfo.getMotionZ());
			args.putString(PARAMETER_ACRATION_X, deviceInfo.getAccelerationX());
			args.putString(PARAMETER_ACRATION_Y, deviceInfo.getAccelerationY());
			args.putString(PARAMETER_ACRATION_Z, deviceInfo.getAccelerationZ());
		}
	}

	public String getGetMethodUrl(Context context) {
		Bundle args = new Bundle();
		// Common fields go in first, so getParams can override them.
		if (this.needCommonParams()) {
			commonParams(args);
		}
		this.getParams(args);
		// fill bt info
		if (args != null && args.size() > 0) {
			// bt is computed from the bundle contents as they stand here, so it has to be put
			// after every other parameter.
			args.putString(PARAMETER_BT, A.gbt(context, args));
		}
		// Parameters are written in the bundle's key iteration order, which this code does not
		// set, so do not rely on a fixed order.
		Set<String> keySet = args.keySet();
		StringBuilder urlBuilder = new StringBuilder();
		for (String key : keySet) {
			// getString returns null for a key that holds a non-string value. Null and empty
			// values are both written as "key=".
			String value = args.getString(key);
			if (!TextUtils.isEmpty(value)) {
				// Only values are URL-encoded; keys are appended as they are. The one-argument
				// URLEncoder.encode uses the platform default charset and turns a space into "+".
				urlBuilder.append("&").append(key).append("=")
						.append(URLEncoder.encode(value));
			} else {
				urlBuilder.append("&").append(key).append("=").append("");
			}
		}
		String url = urlBuilder.toString();
		if (!TextUtils.isEmpty(url)) {
			// Changes only the first "&", so "&a=1&b=2" becomes "?a=1&b=2". The result is just the
			// query, with no host or path; with no parameters it stays empty.
			url = url.replaceFirst("&", "?");
		}
		PBLog.i("RequestBase", "[[request]]:" + url);
		return url;
	}

}
