/*
 * Returns the device brand from Build.BRAND, lowercased when non-empty, and logs it. "unknow" is
 * returned only if reading BRAND throws, and a null BRAND is returned as null.
 */
package solvinix.com.utils;

import android.os.Build;
import android.text.TextUtils;

import solvinix.com.logger.LogPrinter;

public class DeviceUtil {

	/**
	 * 
	 * @Description: 获取手机生产厂家。
	 */
	public static String getDeviceBrand() {

		String deviceBrand = "unknow";

		try {

			deviceBrand = Build.BRAND;

			if (!TextUtils.isEmpty(deviceBrand)) {

				deviceBrand = deviceBrand.toLowerCase();
			}
		} catch (Exception e) {
		}

		LogPrinter.v("手机厂家=>", deviceBrand);
		return deviceBrand;
	}

}
