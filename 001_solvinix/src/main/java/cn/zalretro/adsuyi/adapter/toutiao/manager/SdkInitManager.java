/*
 * A process-wide singleton that starts the ad SDK once and then hands out TTAdNative instances.
 * init builds a TTAdConfig from the app id and name, and it calls TTAdSdk.init only on the first
 * call. createAdNative2 returns null until init has run, so callers must call init first. The
 * privacy switches given to the SDK are read from the host SDK's config each time the SDK asks for
 * them. The list of networks that allow direct download follows the host's download-tip setting.
 */
package cn.zalretro.adsuyi.adapter.toutiao.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;
import cn.zalretro.adsuyi.util.ADSuyiPackageUtil;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

public class SdkInitManager {

    private static SdkInitManager instance;
    private TTAdConfig config;
    private boolean initialized ;

    /**
     * Creates the single instance on first use, and locks only while it is still null.
     */
    public static SdkInitManager getInstance(){
        if (instance == null){
            synchronized (SdkInitManager.class){
                if (instance == null){
                    instance = new SdkInitManager();
                }
            }
        }
        return instance;
    }

    public void init(String appId, String appName){
        config = buildConfig(appId, appName);
        // The config is rebuilt on every call, but only the first call with a non-null config
        // starts the SDK.
        if (initialized || config == null){
            return;
        }
        // Set before the start is handed off, so later calls return early whatever the success or
        // fail callback reports.
        initialized = true;
        TTAdSdk.init(ADSuyiSdk.getInstance().getContext(), config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                ADSuyiLogUtil.d("toutiaoadapter init success");
            }

            @Override
            public void fail(int i, String s) {
                ADSuyiLogUtil.d("toutiaoadapter init fail code: " + " msg: " + s);
            }
        });
    }


    public TTAdNative createAdNative2(Context context){
        // Returns null until init has run, and callers must handle that case.
        if (initialized){
            return TTAdSdk.getAdManager().createAdNative(context);
        }
        return null;
    }


    private TTAdConfig buildConfig(String appId, String appName) {
        // A null or empty appName falls back to the app's name from the package utility.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(TextUtils.isEmpty(appName)? ADSuyiPackageUtil.getAppName(ADSuyiSdk.getInstance().getContext()) : appName)
                .titleBarTheme(0) //标题栏主题颜色
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(ADSuyiSdk.getInstance().isDebug()) //是否打开调试日志
                .directDownloadNetworkType(getDownloadTypes()) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
                        // With no host config the permission is granted; otherwise the host
                        // setting decides. Phone state and Wi-Fi state below follow the same rule.
                        return config == null || config.isCanUseLocation();
                    }
                    @Override
                    public boolean isCanUsePhoneState() {
                        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
                        return config == null || config.isCanUsePhoneState();
                    }
                    @Override
                    public boolean isCanUseWifiState() {
                        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
                        return config == null || config.isCanUseWifiState();
                    }
                    @Override
                    public String getDevImei() {
                        return ADSuyiSdk.getInstance().getImei(ADSuyiSdk.getInstance().getContext());
                    }
                    @Override
                    public String getDevOaid() {
                        return ADSuyiSdk.getInstance().getOAID();
                    }
                })
                .build();
    }

    /**
     * 允许直接下载的网络状态集合
     */
    private static int[] getDownloadTypes(){
        int tipType = ADSuyiSdk.getInstance().getDownloadTip();
        // Tip type 0 allows direct download on five network types and 2 allows it on none. Any
        // other value, such as 1, allows it on a single type.
        switch (tipType){
            case 0: //所有网络下都无下载提示
                return new int []{
                        4, 2, 3, 5, 1
                };
            case 2: //情况下都有下载提示
                return new int []{
                };
            default: //仅WIFI无提示，运营商网络提示
                return new int []{
                        4
                };
        }
    }
}
