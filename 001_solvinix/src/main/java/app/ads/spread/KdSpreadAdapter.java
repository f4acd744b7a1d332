/*
 * Adapts a SplashAdLoader-based SDK to AdSpreadAdapter. handleAd builds a loader for the bundle's
 * posId, with this object as listener, and starts loading, and the SDK's callbacks become the base
 * class's notify calls. Loading and showing are separate steps: showSpread passes the container to
 * the loader that handleAd created.
 */
package app.ads.spread;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.ads.c.ADError;
import com.ellaza.ads.c.ADLoader;
import com.ellaza.ads.c.AdClientConfig;
import com.ellaza.ads.c.splash.SplashADListener;
import com.ellaza.ads.c.splash.SplashAdLoader;
import com.jalnotra.utils.AdUtils;

import app.ads.sdk.adapter.AdSpreadAdapter;

/**
 * Splash adapter for the ellaza SDK, set up once in initAdapter and loaded in handleAd.
 */
public class KdSpreadAdapter extends AdSpreadAdapter implements SplashADListener {
    SplashAdLoader splashLoader;

    @Override
    protected void initAdapter(Context context) {
        try {
            AdUtils.logInfo("initAdapter AdKDSpreadAdapter");

            // Initialises the SDK with a default client configuration before any loader is built
            // in handleAd.
            ADLoader.init(context, new AdClientConfig.Builder().build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAd(Context context, Bundle bundle) {
        try {
            boolean exist = AdUtils.checkClass("com.ellaza.ads.c.splash.SplashADListener");
            if (!exist) {
                notifyAdFailed("com.ellaza.ads.c.splash.SplashADListener not found");
                return;
            }
            bundle.getString("appId");
            String posId = bundle.getString("posId");

            // 请求开屏广告
            splashLoader = new SplashAdLoader((Activity) context, posId, 6000, null, null,
                    null, this, true, false);
            // The cast requires the context given to handleAd to be an Activity; any other context
            // throws ClassCastException, which the catch reports as a failure.
            splashLoader.load();

        } catch (Throwable e) {
            e.printStackTrace();
            notifyAdFailed(String.valueOf(e));
        }
    }

    /**
     * 广告点击
     */
    @Override
    public void onADClicked() {
        super.onAdClick(null,null,888,888);
    }

    /**
     * 广告关闭
     */
    @Override
    public void onADDismissed() {
        notifyAdClosed();
    }

    @Override
    public void onADError(ADError error) {
        AdUtils.logInfo(String.format("KD error, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMessage()));
        String msg = String.format("KD error, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMessage());
        super.notifyAdFailed(msg);
    }

    /**
     * 广告曝光
     */
    @Override
    public void onADExposure() {
        AdUtils.logInfo("onADExposure");
        super.notifyAdDisplayed();
    }

    /**
     * 广告加载成功
     */
    @Override
    public void onADLoaded() {
        // A successful load is reported as both presented and received, in that order, before
        // anything is shown.
        super.notifyAdPresented();
        super.notifyAdReceived();
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADSkip()
    {
        AdUtils.logInfo("onADSkip");
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public void showSpread(ViewGroup target) {
        super.showSpread(target);
        // splashLoader exists only after handleAd has built it, so this must follow a handleAd
        // that got past the class check.
        splashLoader.show(target);
    }
}
