/*
 * Adapts a splash SDK built around SplashAD to the AdSpreadAdapter lifecycle. handleAd initialises
 * the SDK with the bundle's appId and only fetches the ad, and this object receives the SDK
 * callbacks and turns each into the matching notify call on the base class. The ad is drawn into a
 * container only later, in showSpread, so handleAd must have created splashAd first.
 */
package app.ads.spread;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.utils.AdUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import app.ads.sdk.adapter.AdSpreadAdapter;

public class GdtSpreadAdapter extends AdSpreadAdapter implements SplashADListener {
    private SplashAD splashAd;

    @Override
    protected void initAdapter(Context context) {
        try {
            AdUtils.logInfo("initAdapter AdGDTSpreadAdapter ");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAd(Context context, Bundle bundle) {
        try {
            // The class-presence check lets a build without this SDK report a failure instead of
            // throwing, and the catch below does the same for any other error, passing on the
            // throwable's text.
            boolean exist = AdUtils.checkClass("com.qq.e.ads.splash.SplashAD");
            if (!exist) {
                notifyAdFailed("com.qq.e.ads.splash.SplashAD not found");
                return;
            }
            String appId = bundle.getString("appId");
            String posId = bundle.getString("posId");
            GDTAdSdk.init(context, appId);
            splashAd = new SplashAD(context, posId, this);
            // fetchAdOnly loads without displaying; onADLoaded or onNoAD reports the outcome, and
            // showAd in showSpread does the display.
            splashAd.fetchAdOnly();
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
    public void onADLoaded(long l) {
        super.notifyAdReceived();
    }

    /**
     * 广告展示成功
     */
    @Override
    public void onADPresent() {
        super.notifyAdPresented();
    }

    /**
     * 广告倒计时
     */
    @Override
    public void onADTick(long l) {
        try {
            AdUtils.logInfo("SplashADTick " + l + "ms");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告加载失败
     */
    @Override
    public void onNoAD(AdError adError) {
        AdUtils.logInfo(String.format("gdt onNoAD, eCode=%d, errorMsg=%s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
        super.notifyAdFailed(String.format("gdt onNoAD, eCode=%d, errorMsg=%s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
    }

    @Override
    public View getAdView() {
        // Returns no view because showSpread hands the container to the SDK instead.
        return null;
    }

    @Override
    public void showSpread(ViewGroup target) {
        super.showSpread(target);
        // splashAd is set only by a handleAd that got past the class check, so calling this
        // earlier throws a NullPointerException.
        splashAd.showAd(target);
    }
}
