/*
 * Adapts the InstlManager interface onto an InstlAdLoader, which is created only by a successful
 * loadInstlAd call. Every other method forwards to that loader only when it exists, so calls made
 * before a valid load just log and return. setInstlListener wraps the caller's AdViewInstlListener
 * in an AdEventListener that forwards the loader's events to it, so it must be called after
 * loadInstlAd to have any effect.
 */
package ad.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.open.InstlManager;
import com.jalnotra.open.interfaces.AdViewInstlListener;
import com.jalnotra.utils.AdUtils;

import ad.callback.AdEventListener;

/**
 * 插屏广告管理类
 */

public class InterstitialAdManager implements InstlManager {

    /**
     * Null until loadInstlAd receives a non-empty app id and position id; each valid load replaces
     * it.
     */
    private InstlAdLoader loader;

    @Override
    public void loadInstlAd(Context context, String AppID, String pid, boolean isTestState) {
        // TextUtils.isEmpty is true for both null and "", so either case returns early and keeps
        // any earlier loader.
        if (TextUtils.isEmpty(AppID) || TextUtils.isEmpty(pid)) {
            AdUtils.logInfo("appId或者posId参数不正确，请传入正确值后再试！");
            return;
        }
        AdUtils.logInfo("loadInstlAd appId: " + AppID + "posId" + pid);
        // A fresh loader carries no listener, so setInstlListener must be called again after every
        // reload.
        loader = new InstlAdLoader(context, AppID, pid, isTestState);
    }

    @Override
    public void destroy() {
        AdUtils.logInfo("destroy ");
    }

    @Override
    public void notifyWinPrice(int price) {
        AdUtils.logInfo("notifyWinPrice " + price);
        if (loader != null) {
            // Forwarded only once a loader exists; before that the price is just logged.
            loader.notifyWinPrice(price);
        }
    }

    @Override
    public void setDisplayMode(final int mode) {
        AdUtils.logInfo("setDisplayMode mode: " + mode);
        if (loader != null) {
            loader.setDisplayMode(mode);
        }
    }

    @Override
    public void setInstlListener(final AdViewInstlListener adListener) {
        if (loader != null) {
            // The wrapper checks adListener on every callback, so passing null is tolerated and
            // every event is then only logged.
            loader.setOnAdInstlListener(new AdEventListener() {
                @Override
                public void onAdReady(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdDisplayed");
                    if (adListener != null) {
                        adListener.onAdReady();
                    }
                }

                @Override
                public void onAdRecieved(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdDisplayed");
                    if (adListener != null) {
                        adListener.onAdReceived();
                    }
                }

                // Render success is logged but has no counterpart on AdViewInstlListener, so it is
                // not forwarded.
                @Override
                public void onRenderSuccess() {
                    AdUtils.logInfo("onRenderSuccess");
                }

                @Override
                public void onAdDisplayed(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdDisplayed");
                    if (adListener != null) {
                        adListener.onAdDisplayed();
                    }
                }

                @Override
                public void onAdClosedAd(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdClosedAd");
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onAdClicked(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdClicked");
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onAdRecieveFailed(AdApiHelper adApiHelper, String s) {
                    AdUtils.logInfo("onAdRecieveFailed errorCode:" + s);
                    if (adListener != null) {
                        adListener.onAdFailedReceived(s);
                    }
                }

                // Logged only; the caller's listener never hears of this event.
                @Override
                public void onAdSpreadPrepareClosed() {
                    AdUtils.logInfo("onAdSpreadPrepareClosed");
                }
            });
        }
    }

    @Override
    public void showInstl(Activity activity) {
        AdUtils.logInfo("showInstl");
        if (loader != null) {
            // Without a loaded loader, showing does nothing beyond the log line.
            loader.showInstl(activity);
        }
    }

}
