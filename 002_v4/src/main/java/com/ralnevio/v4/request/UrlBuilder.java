/*
 * Rebuilds a full request URL from a base URL that already has a query. buildUrl takes the
 * parameters from that query, adds a wider set of device and SDK fields than
 * RequestBase.commonParams, appends a "bt" value that A.gbt computes over all of them, and joins
 * the re-encoded query back onto the base path. buildUrl overwrites the stored baseUrl with its
 * part before "?".
 */
package com.ralnevio.v4.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralnevio.secure.A;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.NetworkUtil;
import com.ralnevio.util.PBLog;

import java.net.URLEncoder;
import java.util.Set;

public class UrlBuilder {
	private static final String TAG = UrlBuilder.class.getName();
	private Context context;
	private String baseUrl;

	/**
	 * baseUrl must contain a query part, since buildUrl splits it without a null check.
	 */
	public UrlBuilder(String baseUrl, Context context) {
		this.baseUrl = baseUrl;
		this.context = context;
	}

	/**
	 * Writes the full device field set into args, and writes nothing when DeviceInfo.getInstance
	 * returns null. Optional groups such as screen size and cell info are added only when their
	 * arrays have the expected length.
	 */
	public final static void fillCommonParams(Bundle args) {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(); // device info
		if (deviceInfo != null) {
			args.putString(RequestBase.PARAMETER_UNIQID, deviceInfo.getUniqueId());
			args.putString(RequestBase.PARAMETER_WMAC, deviceInfo.getWifiMac());
			args.putString(RequestBase.PARAMETER_IMEI, deviceInfo.getImei());
			args.putString(RequestBase.PARAMETER_DEVICE_TYPE,
					deviceInfo.isPad() ? "Android_Pad" : "Android");
			args.putString(RequestBase.PARAMETER_OS_VERSION, deviceInfo.getOsVersion());
			args.putString(RequestBase.PARAMETER_ANDROID_OS_VERSION,
					deviceInfo.getOsVersion());
			args.putString(RequestBase.PARAMETER_OS, "Android");
			args.putString(RequestBase.PARAMETER_NETWORK_TYPE,
					"" + deviceInfo.getNetworkType());
			args.putString(RequestBase.PARAMETER_SDK_VERSION, "5.1.4");
			args.putString(RequestBase.PARAMETER_ALL_SDK_VERSION, "1.0.3");
			args.putString(RequestBase.PARAMETER_SDK_NAME, "11");
			args.putString(RequestBase.PARAMETER_SDK_TYPE, "1");
			args.putString(RequestBase.PARAMETER_CLIENT_VERSION, "5.1.4");
			args.putString(RequestBase.PARAMETER_ISP, deviceInfo.getIsp());
			String time = NetworkUtil.getCurrentTime();
			args.putString(RequestBase.PARAMETER_TIME, time);
			args.putString(RequestBase.PARAMETER_RANDOM, time);
			args.putString(RequestBase.PARAMETER_IMSI, deviceInfo.getImsi());
			args.putString(RequestBase.PARAMETER_ANDROID_ID, deviceInfo.getAndroidId());
			args.putString(RequestBase.PARAMETER_OFFLINE, "0");
			args.putString(RequestBase.PARAMETER_MODEL, deviceInfo.getModel());
			args.putString(RequestBase.PARAMETER_BRAND, deviceInfo.getBrand());
			args.putString(RequestBase.PARAMETER_MANUFACTURER,
					deviceInfo.getManufacturer());
			args.putString(RequestBase.PARAMETER_ROOT, deviceInfo.getRootStatus());
			args.putString(RequestBase.PARAMETER_SUPPORT_INTERACT, "1");
			args.putString(RequestBase.PARAMETER_DENSITY,
					"" + deviceInfo.getDensity());
			args.putString(RequestBase.PARAMETER_USER_AGENT,
					deviceInfo.getUserAgent());
			// The orientation key is the literal "ori", not one of the RequestBase constants.
			args.putString("ori",
					String.valueOf(deviceInfo.getOrientation()));
			args.putString(RequestBase.PARAMETER_BUNDLEID, deviceInfo.getHostPackage());
			String[] screenSizes = deviceInfo.getScreenSize();
			// Width and height are added only when exactly two values come back. Any other result
			// leaves out both "srw" and "srh".
			if (screenSizes != null && screenSizes.length == 2) {
				args.putString(RequestBase.PARAMETER_SCREEN_WIDTH,
						screenSizes[0]); // width
				args.putString(RequestBase.PARAMETER_SCREEN_HEIGHT,
						screenSizes[1]); // height
			}
			String[] cellInfos = deviceInfo.getCellInfo();
			// Needs exactly five values, read in order as cell id, MCC, MNC, LAC and mobile
			// technology. Any other length leaves out all five keys.
			if (cellInfos != null && cellInfos.length == 5) {
				args.putString(RequestBase.PARAMETER_CELL_ID,
						cellInfos[0]);
				args.putString(RequestBase.PARAMETER_MCC,
						cellInfos[1]);
				args.putString(RequestBase.PARAMETER_MNC,
						cellInfos[2]);
				args.putString(RequestBase.PARAMETER_LAC,
						cellInfos[3]);
				args.putString(RequestBase.PARAMETER_MOBILE_TECH,
						cellInfos[4]);
			}
			args.putString(RequestBase.PARAMETER_LANGUAGE,
					deviceInfo.getLanguage());
			args.putString(RequestBase.PARAMETER_COUNTRY_CODE,
					deviceInfo.getCountryCode());

			args.putString(RequestBase.PARAMETER_BOOT_TIME, ""
					+ SystemClock.elapsedRealtime()); // boot time

			// As in RequestBase, both router keys are always present: empty when no info exists,
			// otherwise the first element is the MAC and the second the SSID.
			String[] odrInfos = deviceInfo.getRouterInfo();
			if (odrInfos == null) {
				args.putString(RequestBase.PARAMETER_ROUTER_MAC, "");
				args.putString(RequestBase.PARAMETER_ROUTER_SSID, "");
			} else {
				args.putString(RequestBase.PARAMETER_ROUTER_MAC,
						odrInfos[0]);
				args.putString(RequestBase.PARAMETER_ROUTER_SSID,
						odrInfos[1]);
			}
			args.putString(RequestBase.PARAMETER_CARRIER,
					deviceInfo.getCarrier());
			// Device name is sent as the fixed text "Android", not read from DeviceInfo.
			args.putString(RequestBase.PARAMETER_DEVICE_NAME, "Android");
			args.putString(RequestBase.PARAMETER_MOTION_X,
					deviceInfo.getMotionX());
			args.putString(RequestBase.PARAMETER_MOTION_Y,
					deviceInfo.getMotionY());
			args.putString(RequestBase.PARAMETER_MOTION_Z,
					deviceInfo.getMotionZ());
			args.putString(RequestBase.PARAMETER_ACRATION_X,
					deviceInfo.getAccelerationX());
			args.putString(RequestBase.PARAMETER_ACRATION_Y,
					deviceInfo.getAccelerationY());
			args.putString(RequestBase.PARAMETER_ACRATION_Z,
					deviceInfo.getAccelerationZ());
		}
	}

	public String buildUrl() {
		Bundle args = new Bundle();
		// Uri.getQuery returns the query already percent-decoded. A value such as "a%20b" is
		// stored as "a b" and re-encoded below as "a+b". Without a query it returns null, and the
		// split below would then throw.
		String query = Uri.parse(baseUrl).getQuery();
		// This overwrites the field with everything before the first "?", so the query is gone
		// from baseUrl after this call.
		baseUrl = baseUrl.split("\\?")[0];
		String[] s = query.split("&");
		for (String param : s) {
			// split drops trailing empty pieces, so "k=" gives one piece and "k=v=w" gives three.
			// Both are stored as key "k" with an empty value. Only a plain "k=v" keeps its value.
			String[] param_s = param.split("=");
			if (param_s.length == 2) {
				args.putString(param_s[0], param_s[1]);
			} else {
				args.putString(param_s[0], "");
			}
		}
		// Device fields go in after the URL's own parameters, so a URL parameter with the same key
		// is replaced by the device value. bt is then computed over the merged bundle and, unlike
		// RequestBase, is always added.
		fillCommonParams(args);
		//fill bt info
		args.putString(RequestBase.PARAMETER_BT,
				A.gbt(context, args));
		// Keys come out in the bundle's iteration order, so the rebuilt query may list parameters
		// in a different order from the input URL.
		Set<String> keySet = args.keySet();

		StringBuilder urlBuilder = new StringBuilder();
		for (String key : keySet) {
			String value = args.getString(key);
			if (!TextUtils.isEmpty(value)) {
				urlBuilder.append("&").append(key).append("=")
						.append(URLEncoder.encode(value));
			} else {
				urlBuilder.append("&").append(key).append("=").append("");
			}
		}
		String url = urlBuilder.toString();
		if (!TextUtils.isEmpty(url)) {
			// Only the first "&" becomes "?", which starts the query string.
			url = url.replaceFirst("&", "?");
		}
		url = baseUrl + url;
		PBLog.i(TAG, "[[request]]:" + url);
		return url;
	}
}
