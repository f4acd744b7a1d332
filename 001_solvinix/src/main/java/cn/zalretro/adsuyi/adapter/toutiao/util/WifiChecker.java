/*
 * Reports whether the active network is Wi-Fi. It returns false when the host config forbids
 * reading Wi-Fi state, when there is no connectivity service or active network, or when the lookup
 * throws.
 */
package cn.zalretro.adsuyi.adapter.toutiao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

public class WifiChecker {

    public static boolean isWifiConnected() {
        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
        // A null host config does not block the check; only an explicit refusal does.
        if (config != null && !config.isCanUseWifiState()){
            return false;
        }
        try {
            ConnectivityManager conn = (ConnectivityManager) ADSuyiSdk.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn == null ? null : conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                return ConnectivityManager.TYPE_WIFI == networkInfo.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

}
