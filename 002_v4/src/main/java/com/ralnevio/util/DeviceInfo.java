package com.ralnevio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * The device parameters of a request, read from Android each time they are asked for. Where Android
 * gives nothing (no permission, no SIM, no Wi-Fi, no sensor reading yet) the value is null.
 */
public class DeviceInfo implements SensorEventListener {
	private static DeviceInfo instance = null;

	private final Context context;
	private float[] motion = null;
	private float[] acceleration = null;

	private DeviceInfo(Context context) {
		this.context = context;
		// one reading of each motion sensor, kept for the motion/acceleration parameters
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			for (int type : new int[] {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER}) {
				Sensor sensor = sm.getDefaultSensor(type);
				if (sensor != null) {
					sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}

	/**
	 * The running application's device info, or null outside an application.
	 */
	public static synchronized DeviceInfo getInstance() {
		Context app = NetworkUtil.appContext();
		if (app == null) {
			return null;
		}
		if (instance == null || instance.context != app) {
			instance = new DeviceInfo(app);
		}
		return instance;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			motion = event.values.clone();
		} else {
			acceleration = event.values.clone();
		}
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this, event.sensor);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static String axis(float[] values, int i) {
		return values == null ? null : String.valueOf(values[i]);
	}

	public String getMotionX() { return axis(motion, 0); }
	public String getMotionY() { return axis(motion, 1); }
	public String getMotionZ() { return axis(motion, 2); }
	public String getAccelerationX() { return axis(acceleration, 0); }
	public String getAccelerationY() { return axis(acceleration, 1); }
	public String getAccelerationZ() { return axis(acceleration, 2); }

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Android's own per-device id (ANDROID_ID); nothing is made up.
	 */
	public String getUniqueId() {
		return getAndroidId();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private WifiInfo wifi() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wm == null ? null : wm.getConnectionInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImei() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImsi() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The SIM's operator code (MCC+MNC). */
	public String getIsp() {
		TelephonyManager tm = telephony();
		return tm == null ? null : tm.getSimOperator();
	}

	public String getCarrier() {
		TelephonyManager tm = telephony();
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	/**
	 * {cell id, MCC, MNC, LAC, mobile network type} of a GSM-style cell, or null without one.
	 */
	public String[] getCellInfo() {
		try {
			TelephonyManager tm = telephony();
			CellLocation location = tm == null ? null : tm.getCellLocation();
			String operator = tm == null ? null : tm.getNetworkOperator();
			if (!(location instanceof GsmCellLocation) || operator == null || operator.length() < 5) {
				return null;
			}
			GsmCellLocation gsm = (GsmCellLocation) location;
			return new String[] {String.valueOf(gsm.getCid()), operator.substring(0, 3), operator.substring(3),
					String.valueOf(gsm.getLac()), String.valueOf(tm.getNetworkType())};
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getWifiMac() {
		WifiInfo info = wifi();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * {router MAC (BSSID), SSID} of the current Wi-Fi, or null without one.
	 */
	public String[] getRouterInfo() {
		WifiInfo info = wifi();
		return info == null || info.getBSSID() == null ? null : new String[] {info.getBSSID(), info.getSSID()};
	}

	/**
	 * ConnectivityManager's type of the active network, -1 without one.
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public boolean isPad() {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * "1" when an su binary is present, else "0".
	 */
	public String getRootStatus() {
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/"}) {
			if (new File(dir + "su").exists()) {
				return "1";
			}
		}
		return "0";
	}

	public float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * {width, height} in pixels.
	 */
	public String[] getScreenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new String[] {String.valueOf(dm.widthPixels), String.valueOf(dm.heightPixels)};
	}

	public int getOrientation() {
		return context.getResources().getConfiguration().orientation;
	}

	/** The system's default HTTP user agent. */
	public String getUserAgent() {
		return System.getProperty("http.agent");
	}

	public String getHostPackage() {
		return context.getPackageName();
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}
}
