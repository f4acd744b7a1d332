/*
 * Adapts the SDK's SpreadManager interface onto a SpreadAdManager built by loadSpreadAd, and
 * forwards display, lifecycle, pricing and styling calls to it. Each forwarding method null-checks
 * the manager, so the expected order is loadSpreadAd with non-empty ids, then setSpreadListener,
 * then showAd. setSpreadListener turns the manager's AdEventListener callbacks into
 * AdViewSpreadListener calls and drops the AdApiHelper argument. Both onAdReady and
 * onRenderSuccess surface as onRenderSuccess, while onAdClosedAd is only logged. A later load
 * replaces the manager, so the listener has to be registered again.
 */
package ad.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnotra.open.AdSize;
import com.jalnotra.open.SpreadManager;
import com.jalnotra.open.interfaces.AdViewSpreadListener;
import com.jalnotra.utils.AdUtils;

import ad.callback.AdEventListener;

public class SpreadAdWrapper implements SpreadManager {


    /**
     * Null until a load with non-empty appId and posId; each such load replaces it.
     */
    private SpreadAdManager spreadAd;


    @Override
    public void destroy() {
        AdUtils.logInfo("destroy");
        if (null != spreadAd) {
            spreadAd.destroy();
        }
    }

    @Override
    public void loadSpreadAd(Context context, String appId, String posId) {
        // Delegates to the four-argument overload with a null AdSize, so the same id checks apply.
        loadSpreadAd(context,appId,posId,null);
    }

    @Override
    public void notifyWinPrice(int price) {
        AdUtils.logInfo("notifyWinPrice price:" + price);
        // Ignored before a successful load.
        if (null != spreadAd) {
            spreadAd.notifyWinPrice(price);
        }
    }

    @Override
    public void onPause() {
        AdUtils.logInfo("onPause");
        if (null != spreadAd)
            spreadAd.onPause();
    }

    @Override
    public void onResume() {
        AdUtils.logInfo("onResume");
        if (null != spreadAd)
            spreadAd.onResume();
    }

    @Override
    public void setBackgroundColor(int color) {
        AdUtils.logInfo("setBackgroundColor color:" + color);
        if (null != spreadAd) {
            spreadAd.setBackgroundColor(color);
        }
    }

    @Override
    public void setSpreadListener(final AdViewSpreadListener spreadListener) {
        // Only the manager present at this moment receives the adapter; registering before
        // loadSpreadAd, or not re-registering after a reload, leaves later events unreported.
        if (null != spreadAd) {
            spreadAd.setOnAdSpreadListener(new AdEventListener() {
                @Override
                public void onAdClicked(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdClicked");
                    // Every relay below null-checks the caller's listener, so passing null turns
                    // them into log-only callbacks.
                    if (null != spreadListener) {
                        spreadListener.onAdClicked();
                    }
                }

                @Override
                public void onAdClosedAd(AdApiHelper adApiHelper) {
                    // The close event stops here: nothing is forwarded to spreadListener.
                    AdUtils.logInfo("onAdClosedAd");
                }

                @Override
                public void onAdDisplayed(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdDisplayed");
                    if (null != spreadListener) {
                        spreadListener.onAdDisplayed();
                    }
                }

                @Override
                public void onAdReady(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdReady");
                    // a ready ad is reported to the listener as rendered
                    if (null != spreadListener) {
                        spreadListener.onRenderSuccess();
                    }
                }

                @Override
                public void onAdRecieveFailed(AdApiHelper adApiHelper, String error) {
                    // The error text is passed through unchanged to onAdFailedReceived.
                    AdUtils.logInfo("onAdRecieveFailed errorCode" + error);
                    if (null != spreadListener) {
                        spreadListener.onAdFailedReceived(error);
                    }
                }

                @Override
                public void onAdRecieved(AdApiHelper adApiHelper) {
                    AdUtils.logInfo("onAdRecieved");
                    if (null != spreadListener) {
                        spreadListener.onAdReceived();
                    }
                }

                @Override
                public void onAdSpreadPrepareClosed() {
                    AdUtils.logInfo("onAdSpreadPrepareClosed");
                    if (null != spreadListener) {
                        spreadListener.onAdSpreadPrepareClosed();
                    }
                }

                @Override
                public void onRenderSuccess() {
                    AdUtils.logInfo("onRenderSuccess");
                    if (null != spreadListener) {
                        // Because onAdReady also maps to onRenderSuccess, the caller sees it twice
                        // for one ad if the manager fires both events.
                        spreadListener.onRenderSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void setSpreadNotifyType(int type) {
        AdUtils.logInfo("setSpreadNotifyType type:" + type);
        if (null != spreadAd) {
            spreadAd.setSpreadNotifyType(type);
        }
    }

    @Override
    public void showAd(ViewGroup contentView) {
        AdUtils.logInfo("showAd");
        // Like most methods, showing before a successful load does nothing.
        if (null != spreadAd) {
            spreadAd.showAd(contentView);
        }
    }

    @Override
    public void loadSpreadAd(Context context, String appId, String posId, AdSize lallPageSetting) {
        // TextUtils.isEmpty rejects both null and empty ids; on rejection any previous manager
        // stays active.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
            AdUtils.logInfo("loadSpreadAd appId: " + appId + "posId" + posId);
            // The AdSize is handed over only at construction, and it may be null when the
            // three-argument overload was used. This class offers no later way to change it.
            spreadAd = new SpreadAdManager(context, appId, posId, lallPageSetting);
        } else {
            AdUtils.logInfo("appId或者posId参数不正确，请传入正确值后再试！");
        }
    }
}
