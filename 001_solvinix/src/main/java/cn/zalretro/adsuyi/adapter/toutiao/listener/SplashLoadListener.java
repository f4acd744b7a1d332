/*
 * Receives splash load callbacks from the ad SDK and passes them to the host listener on the main
 * thread, through one Handler bound to the main looper. Errors, timeouts and a null ad each become
 * an onAdFailed call. A loaded ad is wrapped in a SplashAdapter, its view is placed into the
 * owning SplashAdView, and then onAdReceive is posted. After release the handler is null and its
 * queue is cleared, so callbacks that arrive or are still pending are dropped.
 */
package cn.zalretro.adsuyi.adapter.toutiao.listener;

import android.os.Handler;
import android.os.Looper;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.adapter.toutiao.ads.SplashAdapter;
import cn.zalretro.adsuyi.adapter.toutiao.widget.SplashAdView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class SplashLoadListener extends ToutiaoBaseAdapter<ADSuyiSplashAdListener> implements TTAdNative.SplashAdListener {

    /**
     * Bound to the main looper and null after release, which is what each callback checks before
     * posting.
     */
    private Handler handler;
    private SplashAdapter adWrapper;
    private boolean expressMode;
    private SplashAdView splashView;

    public SplashLoadListener(SplashAdView splashView, String posId, ADSuyiSplashAdListener listener, boolean expressMode) {
        super(posId, listener);
        handler = new Handler(Looper.getMainLooper());
        this.splashView = splashView;
        this.expressMode = expressMode;
    }

    @Override
    public void onError(final int i, final String s) {
        if (handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAdFailed(i, s);
                }
            });
        }
    }

    @Override
    public void onTimeout() {
        if (handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAdFailed(-20100, "获取广告超时");
                }
            });
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        if (ttSplashAd == null){
            if (handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdFailed(-20110, "返回的广告数据为空");
                    }
                });
            }
            return;
        }
        // When the listener or the view has already been released, the loaded ad is ignored and no
        // failure is reported.
        if (getAdListener() == null || splashView == null){
            return;
        }
        adWrapper = new SplashAdapter(getPlatformPosId(), expressMode);
        adWrapper.bindSplashAd(ttSplashAd);
        adWrapper.setAdListener(getAdListener());
        // The view is added on the thread that delivers this callback; only the receive
        // notification is posted to the main thread.
        splashView.addSplashView(ttSplashAd, adWrapper);
        if (handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the posted task runs, because the listener may be gone by
                    // then.
                    if (getAdListener() != null){
                        getAdListener().onAdReceive(adWrapper);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        super.release();
        splashView = null;
        if (adWrapper != null){
            adWrapper.release();
            adWrapper = null;
        }
        if (handler != null){
            // Drops any failure or receive notification still queued, so none reaches the listener
            // after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
