/*
 * Maps the host download-tip setting to an AdSlot download type of 0 or 1. Setting 1 gives 0 on
 * Wi-Fi and 1 otherwise, 2 gives 1, and any other value gives 0.
 */
package cn.zalretro.adsuyi.adapter.toutiao.util;

import android.os.Build;

import cn.zalretro.adsuyi.ADSuyiSdk;

public class DownloadTypeUtil {
    public static boolean isLegacyAndroid(){
        return Build.VERSION.SDK_INT <= 22;
    }
    public static int getDownloadType(){
        int tipType = ADSuyiSdk.getInstance().getDownloadTip();
        switch (tipType){
            case 1: //列表/二跳仅WIFI无提示，运营商网络提示
                if (WifiChecker.isWifiConnected()){
                    return 0;
                }
                return 1;
            case 2: //情况下都有下载提示
                return 1;
            default: //列表/二跳情况下都无下载提示
                return 0;
        }
    }
}
