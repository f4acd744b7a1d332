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
}
