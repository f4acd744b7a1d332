/*
 * Adapts the SDK's NativeManager interface onto a NativeAdManager that loadNativeAd creates, and
 * forwards requests, settings and teardown to it. Every other method null-checks that manager.
 * Calls made before a load with non-empty appId and posId are therefore only logged.
 * setNativeListener wraps the caller's AdViewNativeListener in a NativeAdListener2 that logs and
 * relays failures and received ad lists. Because it registers on the current manager only, it must
 * follow loadNativeAd and be repeated after any reload.
 */
package ad.video;

import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.open.NativeAd;
import com.jalnotra.open.NativeManager;
import com.jalnotra.open.interfaces.AdViewNativeListener;
import com.jalnotra.utils.AdUtils;

import ad.callback.NativeAdListener2;

import java.util.ArrayList;

public class NativeAdWrapper implements NativeManager {


    /**
     * Null until loadNativeAd succeeds with both ids non-empty; each later successful load assigns
     * a new instance.
     */
    private NativeAdManager nativeAd;

    // -9 means no size has been set yet
    private int width = -9;
    private int height = -9;

    @Override
    public void destroy() {
        AdUtils.logInfo("destroy");
        if (null != nativeAd)
            nativeAd.destroyNativeAd();
    }

    @Override
    public void loadNativeAd(Context context, String appId, String posId) {
        // TextUtils.isEmpty treats null and "" alike, so a missing id only logs and leaves any
        // earlier manager in place.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
            AdUtils.logInfo("loadSpreadAd appId: " + appId + "posId" + posId);
            nativeAd = new NativeAdManager(context, appId, posId);
        } else {
            AdUtils.logInfo("appId或者posId参数不正确，请传入正确值后再试！");
        }
    }

    @Override
    public void requestAd(int nativeAdNum) {
        AdUtils.logInfo("requestAd" + nativeAdNum);
        if (null != nativeAd) {
            // A stored size is reapplied before each request only when both dimensions differ from
            // the -9 default.
            if (width != -9 && height != -9)
                nativeAd.setNativeSize(width, height);
            nativeAd.requestAd(nativeAdNum);
        }
    }

    @Override
    public void setAdAct(int adAct) {
        AdUtils.logInfo("setAdAct" + adAct);
        if (null != nativeAd) {
            nativeAd.setAdAct(adAct);
        }
    }

    @Override
    public void setAdSize(int width, int height) {
        AdUtils.logInfo("setBrowserType width: " + width + "height" + height);
        // The size goes straight to the current manager rather than into the width and height
        // fields; before a load it is simply dropped.
        if (null != nativeAd) {
            nativeAd.setNativeSize(width, height);
        }
    }

    @Override
    public void setBrowserType(int mode) {
        AdUtils.logInfo("setBrowserType mode: " + mode);
        if (null != nativeAd) {
            nativeAd.setBrowserType(mode);
        }
    }

    @Override
    public void setNativeListener(final AdViewNativeListener nativeListener) {
        // Calling this before loadNativeAd drops the listener, since there is no manager yet to
        // register it on.
        if (null != nativeAd) {
            nativeAd.setNativeAdCallBack(new NativeAdListener2() {
                @Override
                public void onNativeAdReceiveFailed(String error) {
                    AdUtils.logInfo("onNativeAdReceiveFailed error msg:" + error);
                    // A null listener is accepted; both callbacks then only log.
                    if (null != nativeListener) {
                        nativeListener.onNativeAdReceiveFailed(error);
                    }
                }

                @Override
                public void onNativeAdReceived(ArrayList<NativeAd> body) {
                    AdUtils.logInfo("onNativeAdReceived");
                    if (null != nativeListener) {
                        nativeListener.onNativeAdReceived(body);
                    }
                }
            });
        }
    }
}
