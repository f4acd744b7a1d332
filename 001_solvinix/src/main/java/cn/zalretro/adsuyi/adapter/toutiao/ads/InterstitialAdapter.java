/*
 * Shows an interstitial express ad at most once per adapter. showInterstitial checks the activity,
 * release state, ad info and shown flag, then casts the stored ad info to TTNativeExpressAd and
 * shows it on the given activity. Readiness and expiry are fixed at true and false. Releasing the
 * adapter clears pending handler posts.
 */
package cn.zalretro.adsuyi.adapter.toutiao.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * @Description: 穿山甲 插屏 适配器
 */
public class InterstitialAdapter extends BaseAdapter2<ADSuyiInterstitialAdListener> implements ADSuyiInterstitialAdInfo {

    private boolean shown;

    private Handler handler;

    public InterstitialAdapter(Activity activity, String adPositionId) {
        super(activity, adPositionId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showInterstitial(Activity activity) {
        if (activity == null) return;
        if (isReleased()) return;
        if (!isReady()) return;
        // The stored ad info must be a TTNativeExpressAd, since it is cast without a type check
        // below.
        if (getAdapterAdInfo() == null) return;
        if (hasShown()) return;
        if (hasExpired()) return;
        // Marked before showing, so any later call stops at the hasShown check.
        shown = true;
        ((TTNativeExpressAd) getAdapterAdInfo()).showInteractionExpressAd(activity);
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onCloseClick(View view) {

    }
}
