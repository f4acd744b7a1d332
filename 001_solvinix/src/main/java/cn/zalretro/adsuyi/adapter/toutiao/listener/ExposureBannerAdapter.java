/*
 * Runs the Toutiao express banner flow but hands display to an exposure host listener instead of
 * filling the container itself. A load wraps the first ad in an express BannerAdapter, attaches an
 * interaction listener and starts rendering. Render success passes the view to showAdView and
 * reports a receive. Each newly shown view reports an exposure to both the ad listener and
 * onExpose, and a view change after the first exposure is handled as a refresh with a new wrapper.
 * Callbacks run through a main-looper handler that release clears and nulls.
 */
package cn.zalretro.adsuyi.adapter.toutiao.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.adapter.toutiao.widget.BannerExposureHost;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class ExposureBannerAdapter extends ToutiaoBaseAdapter<ADSuyiBannerAdListener> implements TTAdNative.NativeExpressAdListener {
    /**
     * Cleared and nulled on release; each SDK callback posts only while it is non-null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiBannerAd bannerAd;
    /**
     * Current wrapper given to the listener; it is swapped on refresh and read by queued runnables
     * at run time.
     */
    private cn.zalretro.adsuyi.adapter.toutiao.ads.BannerAdapter expressAdapter;
    /**
     * 0 until the first exposure; it also decides whether render failures are reported.
     */
    private int lastViewHash;
    /**
     * Receives the rendered view and an extra exposure signal; when it is null, this class never
     * shows the view.
     */
    private BannerExposureHost.ExposureListener exposureListener;
    public ExposureBannerAdapter(ADSuyiBannerAd bannerAd, String posId, ADSuyiBannerAdListener listener, BannerExposureHost.ExposureListener exposureListener, BannerExposureHost exposureHost) {
        super(posId, listener);
        this.bannerAd = bannerAd;
        this.exposureListener = exposureListener;
    }

    @Override
    public void onError(int code, String msg) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAdFailed(code, msg);
                }
            });
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // Failure -20110 for an empty list, a null first ad or a missing express view; ads beyond
        // the first are ignored.
        if (list == null || list.isEmpty() || list.get(0) == null || list.get(0).getExpressAdView() == null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdFailed(-20110, "返回的广告数据为空");
                    }
                });
            }
            return;
        }
        // Drops the load without rendering when no listener remains, or when the banner is
        // released or has no container.
        if (getAdListener() == null) return;
        if (ADSuyiAdUtil.isReleased(bannerAd) || bannerAd.getContainer() == null) {
            return;
        }
        TTNativeExpressAd ttNativeExpressAd = list.get(0);
        expressAdapter = new cn.zalretro.adsuyi.adapter.toutiao.ads.BannerAdapter(bannerAd.getActivity(), getPlatformPosId());
        expressAdapter.bindExpressAd(ttNativeExpressAd);
        expressAdapter.setAdListener(getAdListener());
        try {
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getAdListener() != null && expressAdapter != null) {
                                    getAdListener().onAdClick(expressAdapter);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (view == null) return;
                    if (getAdListener() == null) return;
                    int hash = view.hashCode();
                    // Each distinct view is exposed once; repeats of the same view are skipped by
                    // the hash comparison.
                    if (lastViewHash != hash) {
                        // A different view after a prior exposure is a refresh: the same ad object
                        // gets a fresh wrapper, announced by onAdReceive, before this exposure is
                        // posted.
                        if (lastViewHash != 0) {
                            if (!ADSuyiAdUtil.isReleased(bannerAd) && getAdListener() != null && expressAdapter != null && expressAdapter.getAdapterAdInfo() != null) {
                                // 刷新
                                TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) expressAdapter.getAdapterAdInfo();
                                expressAdapter = new cn.zalretro.adsuyi.adapter.toutiao.ads.BannerAdapter(bannerAd.getActivity(), getPlatformPosId());
                                expressAdapter.bindExpressAd(ttNativeExpressAd);
                                expressAdapter.setAdListener(getAdListener());
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAdListener().onAdReceive(expressAdapter);
                                        }
                                    });
                                }
                            }
                        }
                        // Set at once rather than inside the post, so duplicate shows queued
                        // before the post runs are filtered out.
                        lastViewHash = hash;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getAdListener().onAdExpose(expressAdapter);
                                    // The host is notified after the listener's exposure, on the
                                    // main thread.
                                    if (exposureListener != null) {
                                        exposureListener.onExpose();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onRenderFail(final View view, final String msg, final int code) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Failures after the first exposure are swallowed, so a refresh
                                // failure leaves the shown banner alone.
                                if (lastViewHash == 0) {
                                    onAdFailed(code, "banner render fail, " + msg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRenderSuccess(final View view, final float width, final float height) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ADSuyiAdUtil.isReleased(bannerAd)) return;
                                try {
                                    // The container must still exist even though the view goes to
                                    // showAdView and not into the container; errors are printed
                                    // and onAdReceive still follows.
                                    if (!ADSuyiAdUtil.isReleased(bannerAd) && bannerAd.getContainer() != null && view != null && exposureListener != null) {
                                        exposureListener.showAdView(view);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (getAdListener() != null && expressAdapter != null) {
                                    getAdListener().onAdReceive(expressAdapter);
                                }
                            }
                        });
                    }
                }
            });
            // Results come back through onRenderSuccess or onRenderFail; setup or render
            // exceptions are only printed.
            ttNativeExpressAd.render();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        bannerAd = null;
        if (expressAdapter != null) {
            expressAdapter.release();
            expressAdapter = null;
        }
        if (handler != null) {
            // Drops pending posts so no event reaches the listener or the exposure host after
            // release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
