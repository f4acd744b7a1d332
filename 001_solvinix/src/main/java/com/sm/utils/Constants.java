package com.sm.utils;

import android.os.Build;

/**
 * Fixed values of the app: its pages on the app's web host, device checks.
 */
public class Constants {

    /** 服务协议 (user agreement) page */
    public static String getURLyhxy() {
        return "http://api.timetable.example:8083/yhxy.html";
    }

    /** 隐私政策 (privacy policy) page */
    public static String getURLYszc() {
        return "http://api.timetable.example:8083/yszc.html";
    }

    public static String getDevicesBrand() {
        return Build.BRAND;
    }

    public static boolean isHuaWeiDevice(String brand) {
        return "huawei".equalsIgnoreCase(brand);
    }

    /** Splash ad channel ids that ADManagerActivity has a fragment for, one character each as in a pattern. */
    public static final String[] AD_SPLASH = new String[]{"0", "1", "4", "5", "6", "7", "8", "9"};

    /** Interstitial channel ids that MainActivity serves (GDT). */
    public static final String[] AD_CHAPING = new String[]{"5"};
}
