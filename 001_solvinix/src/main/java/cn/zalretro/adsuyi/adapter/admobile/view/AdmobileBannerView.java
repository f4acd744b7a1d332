/*
 * Loads a native ad for a banner slot through the shared ad client, wraps each result and renders
 * it into a banner layout that is built once and reused on later refreshes. The constructor sets
 * the client's ad size and starts the first load straight away. A successful load replaces any
 * previous wrapper, notifies the listener and then calls showAd. Exposure has two triggers, the
 * visibility checker through onExpose and the image loader callback; each sets a mark on the
 * wrapper and then calls reportExpose, which forwards only when canReportExpose allows it. release
 * drops the listeners, releases the wrapper, client and banner view, and detaches this container.
 */
package cn.zalretro.adsuyi.adapter.admobile.view;

import admsdk.library.ad.IAdmobileAdClient;
import admsdk.library.ad.listener.AdLoadListener;
import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.business.AdmobileAdClient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiBannerAdContainer;
import cn.zalretro.adsuyi.adapter.admobile.ad.AdapterBase;
import cn.zalretro.adsuyi.adapter.admobile.c.banner.nativeview.BannerBase;
import cn.zalretro.adsuyi.listener.ADSuyiImageLoaderCallback;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class AdmobileBannerView extends ADSuyiBannerAdContainer implements ADSuyiExposeListener {

    private String posId;
    private boolean cacheEnabled;
    private boolean debugMode;
    private String bidId;
    private AdapterBase<ADSuyiBannerAdListener, IAdmNativeAd> adWrapper;
    private ADSuyiAdSize adSize;
    private View adContainerView;
    /**
     * The client is fetched when the field is initialised, so it already exists when the
     * constructor calls setAdSize and onRefresh. release sets it to null, after which onRefresh
     * skips loading.
     */
    private IAdmobileAdClient adClient = AdmobileAdClient.getInstance().getAdmobileAdClient();
    private ADSuyiBannerAdListener adListener;
    private BannerBase nativeView;
    /**
     * Kept in a field so that release can null it, which also makes later onRefresh calls skip
     * loading.
     */
    private AdLoadListener loadListener = new AdLoadListener() {
        @Override
        public void onSuccess(IAdmNativeAd admNativeAd) {
            // A null ad, or a listener already cleared by release, ends the callback here without
            // any failure report.
            if (admNativeAd == null) {
                return;
            }
            if (adListener == null) {
                return;
            }
            // Releases the previous ad's wrapper before creating the new one, so a refresh holds
            // only one wrapper at a time.
            releaseAdWrapper();
            adWrapper = new AdapterBase<>(posId);
            adWrapper.setAdapterAdInfo(admNativeAd);
            adWrapper.setAdListener(adListener);
            // The listener receives the wrapper before rendering; showAd then binds this ad into
            // the existing banner view or a new one.
            adListener.onAdReceive(adWrapper);
            showAd();
        }

        @Override
        public void onFailed(String msg) {
            if (adListener != null) {
                // Reported with code -10002 and the SDK's message appended; nothing is reported
                // once release has cleared the listener.
                adListener.onAdFailed(ADSuyiError.createErrorDesc("admobile", posId, -10002, "广告获取失败, 数据为空, " + msg));
            }
        }
    };
    /**
     * Passed to the banner view; a successful image load sets the wrapper's image mark and has
     * reportExpose check canReportExpose again.
     */
    private ADSuyiImageLoaderCallback imageCallback = new ADSuyiImageLoaderCallback() {
        @Override
        public void onSuccess() {
            super.onSuccess();
            if (adWrapper != null) {
                adWrapper.markImageLoaded();
                reportExpose();
            }
        }

        @Override
        public void onError() {
            super.onError();
        }
    };

    public AdmobileBannerView(
            Context context,
            String posId,
            boolean cacheEnabled,
            boolean debugMode,
            String bidId,
            long timeout,
            ADSuyiAdSize adSize,
            ADSuyiBannerAdListener adListener,
            View adContainerView
    ) {
        super(context, timeout, adSize);
        this.posId = posId;
        this.cacheEnabled = cacheEnabled;
        this.debugMode = debugMode;
        this.bidId = bidId;
        this.adListener = adListener;
        this.adContainerView = adContainerView;
        this.adSize = adSize;
        // A null size sends 0 by 0 to the client; otherwise the width and height are passed
        // unchanged.
        adClient.setAdSize(adSize == null ? 0:adSize.getWidth(), adSize == null ? 0:adSize.getHeight());
        // The first load starts inside the constructor, so callers do not need to call onRefresh
        // for the initial ad.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Both fields are null after release, so a refresh after release does nothing.
        if (adClient != null && loadListener != null) {
            adClient.loadAd(cacheEnabled, debugMode, "BANNER", posId, bidId, loadListener);
        }
    }

    @Override
    public void onExpose() {
        // Visibility callback from the checker created in showAd; it is ignored while no wrapper
        // exists, such as before the first load or after release.
        if (adWrapper != null) {
            adWrapper.markExposed();
            reportExpose();
        }
    }

    private void showAd() {
        // The banner view is built only for the first ad, and later refreshes only rebind data, so
        // the layout type chosen from the first ad is kept for the view's lifetime.
        if (nativeView == null) {
            // layout type chosen from the material type and the banner height
            int bannerType;
            String buttonText = "";
            // Example: material type 2 with a height of 100 gives type 1 and no button text;
            // material type 2 with any other height, or a null size, gives type 2 with the ad's
            // button text; any other material type gives type 4.
            if (adWrapper.getAdapterAdInfo().getMaterialType() == 2) {
                if (adSize != null && adSize.getHeight() == 100) {
                    bannerType = 1;
                } else {
                    bannerType = 2;
                    buttonText = adWrapper.getAdapterAdInfo().getButtonText();
                }
            } else {
                bannerType = 4;
            }
            nativeView = BannerBase.createBanner((ViewGroup) adContainerView, bannerType, buttonText, imageCallback);
            // A click reports exposure before the click, both to the SDK and to the listener, so
            // every click also counts as an exposure.
            nativeView.getRootView().setOnClickListener(new ADSuyiSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (v != null && adWrapper != null && adWrapper.getAdapterAdInfo() != null) {
                        adWrapper.getAdapterAdInfo().adExposure(v);
                        adWrapper.getAdapterAdInfo().adClick(v);
                    }
                    if (adListener != null && adWrapper != null) {
                        adListener.onAdExpose(adWrapper);
                        adListener.onAdClick(adWrapper);
                    }
                }
            });
            // -1 by -1 is MATCH_PARENT, so the banner content fills this container.
            addView(nativeView.getContainerView(), new RelativeLayout.LayoutParams(-1, -1));
            // Close only notifies the listener; the view is not removed here.
            nativeView.getCloseView().setOnClickListener(new ADSuyiSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (adListener != null && adWrapper != null) {
                        adListener.onAdClose(adWrapper);
                    }
                }
            });
        }
        // These steps run for every loaded ad, including refreshes that reuse the existing view,
        // so touch tracking and content follow the current ad.
        adWrapper.getAdapterAdInfo().readyTouch(nativeView.getRootView());
        nativeView.bindData(adWrapper.getAdapterAdInfo().getImageUrl(), adWrapper.getAdapterAdInfo().getTitle(), adWrapper.getAdapterAdInfo().getContent());
        // A new checker with this as its listener is passed to refreshView on each show, and it
        // calls back into onExpose.
        refreshView(nativeView.getContainerView(), nativeView.getCloseView(), new ADSuyiExposeChecker(this));
    }

    private void reportExpose() {
        // The SDK exposure needs the root view, but the listener is still notified when the view
        // is missing.
        if (adWrapper != null && adWrapper.canReportExpose()) {
            if (adWrapper != null && adWrapper.getAdapterAdInfo() != null && nativeView != null && nativeView.getRootView() != null) {
                adWrapper.getAdapterAdInfo().adExposure(nativeView.getRootView());
            }
            if (adListener != null && adWrapper != null) {
                adListener.onAdExpose(adWrapper);
            }
        }
    }

    private void releaseAdWrapper() {
        if (adWrapper != null) {
            adWrapper.release();
            adWrapper = null;
        }
    }

    @Override
    public void release() {
        // The listeners are cleared first so that any client callback arriving later returns
        // early.
        loadListener = null;
        adListener = null;
        releaseAdWrapper();
        if (adClient != null) {
            adClient.release();
            adClient = null;
        }
        if (nativeView != null) {
            nativeView.onRecycle();
            nativeView = null;
        }
        // Detaches this container from its parent and clears its children before the superclass
        // release runs.
        ADSuyiViewUtil.removeSelfFromParent(this);
        removeAllViews();
        super.release();
    }
}
