/*
 * Adapts a Toutiao splash ad to the ADSuyi splash listener. Binding an ad installs a download
 * listener for download-type ads, can disable the SDK countdown, and registers an interaction
 * listener. Each SDK callback is re-posted to the main looper and forwarded as a click, an
 * exposure or a close. Releasing clears the bound ad, drops pending posts and nulls the handler,
 * so later callbacks are ignored.
 */
package cn.zalretro.adsuyi.adapter.toutiao.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.adapter.toutiao.listener.AppDownloadListener;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class SplashAdapter extends SplashBaseAdapter {
    /**
     * Main-thread handler that delivers every listener callback; it is set to null on release, and
     * every post site checks for that, so callbacks after release do nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, binding calls setNotAllowSdkCountdown on the ad; the value is fixed at
     * construction.
     */
    private boolean disableCountdown;

    @Override
    public void setAdapterAdInfo(Object adInfo) {
        // Casts to TTSplashAd, so any other non-null type throws ClassCastException; it goes
        // through bindSplashAd so the listeners get attached.
        bindSplashAd((TTSplashAd) adInfo);
    }

    public SplashAdapter(String posId, boolean disableCountdown) {
        super(posId);
        this.disableCountdown = disableCountdown;
    }

    public void bindSplashAd(TTSplashAd splashAd) {
        // Stores the ad through the parent directly, not through this class's override, which
        // would call back into bindSplashAd and recurse without end.
        super.setAdapterAdInfo(splashAd);
        bindInteractionListener();
    }

    @Override
    public void onCloseClick(View view) {
        // Also reached from onAdTimeOver, so a countdown ending is reported as a close, the same
        // as a skip.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getAdListener() != null) {
                        ((ADSuyiSplashAdListener) getAdListener()).onAdClose(SplashAdapter.this);
                    }
                }
            });
        }
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        // Passing null clears the stored ad; bindInteractionListener then returns at its null
        // check without touching the SDK.
        bindSplashAd(null);
        if (handler != null) {
            // Removes every queued post, so no callback reaches the listener after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void bindInteractionListener() {
        if (getAdapterAdInfo() == null) return;
        // 监听下载
        if (TTAdConstant.INTERACTION_TYPE_DOWNLOAD == ((TTSplashAd) getAdapterAdInfo()).getInteractionType()) {
            ((TTSplashAd) getAdapterAdInfo()).setDownloadListener(new AppDownloadListener());
        }
        // 是否禁用倒计时
        if (disableCountdown) {
            ((TTSplashAd) getAdapterAdInfo()).setNotAllowSdkCountdown();
        }
        // 监听器
        ((TTSplashAd) getAdapterAdInfo()).setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdListener() != null) {
                                ((ADSuyiSplashAdListener) getAdListener()).onAdClick(SplashAdapter.this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdListener() != null) {
                                ((ADSuyiSplashAdListener) getAdListener()).onAdExpose(SplashAdapter.this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdSkip() {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdListener() != null) {
                                ((ADSuyiSplashAdListener) getAdListener()).onAdClose(SplashAdapter.this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdTimeOver() {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Already on the main thread here, yet onCloseClick posts once more,
                            // so the close arrives two looper turns after the time-over.
                            onCloseClick(null);
                        }
                    });
                }
            }
        });
    }
}
