/*
 * Receives Toutiao native express banner load results and drives rendering, display and listener
 * events for an ADSuyi banner. A successful load wraps the first ad in an express BannerAdapter,
 * sets its slide interval from the banner's auto-refresh setting, attaches an interaction listener
 * and starts rendering. Render success puts the view in the banner container and reports a
 * receive. Each newly shown view is reported as an exposure, and a view change after the first is
 * treated as a refresh with a fresh wrapper. All listener calls go through a main-looper handler
 * that release clears and nulls.
 */
package cn.zalretro.adsuyi.adapter.toutiao.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class BannerAdapter extends ToutiaoBaseAdapter<ADSuyiBannerAdListener> implements TTAdNative.NativeExpressAdListener {
    /**
     * Null after release; every callback checks it before posting, so late SDK events are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiBannerAd bannerAd;
    /**
     * Wrapper handed to the listener; it is replaced on each refresh, and posted runnables read
     * this field when they run, not when they are posted.
     */
    private cn.zalretro.adsuyi.adapter.toutiao.ads.BannerAdapter expressAdapter;
    /**
     * Hash of the last exposed view; 0 means nothing has been exposed yet, which onRenderFail uses
     * to decide whether to report a failure.
     */
    private int lastViewHash;
    public BannerAdapter(ADSuyiBannerAd bannerAd, String posId, ADSuyiBannerAdListener listener) {
        super(posId, listener);
        this.bannerAd = bannerAd;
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
        // Only the first ad is used; an empty list, a null first ad or an ad without an express
        // view is reported as failure -20110.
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
        // With no listener, a released banner or a missing container, the ad is dropped silently
        // without rendering.
        if (getAdListener() == null) return;
        if (ADSuyiAdUtil.isReleased(bannerAd) || bannerAd.getContainer() == null) {
            return;
        }
        TTNativeExpressAd ttNativeExpressAd = list.get(0);
        expressAdapter = new cn.zalretro.adsuyi.adapter.toutiao.ads.BannerAdapter(bannerAd.getActivity(), getPlatformPosId());
        expressAdapter.bindExpressAd(ttNativeExpressAd);
        expressAdapter.setAdListener(getAdListener());
        if (bannerAd.getAutoRefreshInterval() > 0) {
            // The cast binds before the multiply, so an interval of 30 passes 30000 to the SDK; a
            // zero or negative interval skips the call.
            ttNativeExpressAd.setSlideIntervalTime((int) bannerAd.getAutoRefreshInterval() * 1000);
        }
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
                    // Only a view whose hash differs from the last one counts, so repeated
                    // onAdShow calls for the same view give a single exposure.
                    if (view == null) return;
                    if (getAdListener() == null) return;
                    int hash = view.hashCode();
                    if (lastViewHash != hash) {
                        // A new view after an earlier exposure means the SDK slid to another
                        // creative: a new wrapper around the same ad object is built and announced
                        // with onAdReceive before the exposure.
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
                        // Updated before posting, so a second onAdShow for this view that arrives
                        // before the post runs is ignored.
                        lastViewHash = hash;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getAdListener().onAdExpose(expressAdapter);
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
                                // A render failure after any exposure is ignored, so a failed
                                // refresh does not fail a banner already on screen.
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
                                    if (!ADSuyiAdUtil.isReleased(bannerAd) && bannerAd.getContainer() != null && view != null) {
                                        // Replaces whatever the container holds with the rendered
                                        // view at full width and wrapped height; errors are
                                        // printed and the receive is still reported.
                                        bannerAd.getContainer().removeAllViews();
                                        bannerAd.getContainer().addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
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
            // Results arrive through onRenderSuccess or onRenderFail; exceptions from listener
            // setup or render are printed and nothing is reported.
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
            // Pending posts are removed after the wrapper is released, and the nulled handler
            // stops new ones.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
