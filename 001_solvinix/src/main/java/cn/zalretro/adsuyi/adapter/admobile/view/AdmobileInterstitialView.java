/*
 * Renders an already loaded native interstitial ad inside a RelativeLayout, building its renderer
 * once from the constructor through initAd. initRenderer picks a renderer from whether the ad is a
 * video and from its material type, sizes it to the screen, wires each clickable view to one
 * shared click listener and keeps the close view for setCloseClickListener. Exposure has three
 * triggers, the visibility checker, image load and video cover load; each sets a mark on the
 * wrapper and then calls reportExpose, which forwards only when canReportExpose allows it. release
 * clears references, stops the checker and recycles the renderer.
 */
package cn.zalretro.adsuyi.adapter.admobile.view;

import admsdk.library.ad.listener.VideoAdListener;
import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.ad.model.IAdmNativeVideoAd;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.adapter.admobile.ad.AdmobileInterstitialAd;
import cn.zalretro.adsuyi.adapter.admobile.c.interstitial.renderer.InterstitialBase;
import cn.zalretro.adsuyi.listener.ADSuyiImageLoaderCallback;

import java.util.List;

public class AdmobileInterstitialView extends RelativeLayout {

    /**
     * Template type handed to the renderer through setTemplateType.
     */
    private int layoutType;
    private AdmobileInterstitialAd adWrapper;
    private ADSuyiInterstitialAdListener adListener;
    private ViewGroup adContainer;
    private InterstitialBase renderer;
    private ADSuyiExposeChecker exposeChecker;
    private List<View> clickViews;
    private ImageView closeButton;
    private DisplayMetrics displayMetrics;
    /**
     * One instance is shared by every clickable view; the SDK receives exposure and then the click
     * against adContainer, the renderer's click view, rather than the view that was tapped.
     */
    private ADSuyiSingleClickListener clickListener = new ADSuyiSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (adWrapper != null) {
                if (adWrapper.getAdapterAdInfo() != null && adContainer != null) {
                    adWrapper.getAdapterAdInfo().adExposure(adContainer);
                    adWrapper.getAdapterAdInfo().adClick(adContainer);
                }
                if (adListener != null) {
                    adListener.onAdExpose(adWrapper);
                    adListener.onAdClick(adWrapper);
                }
            }
        }
    };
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
    /**
     * Only the cover-load event does anything: it sets the video mark and has reportExpose check
     * again.
     */
    private VideoAdListener videoListener = new VideoAdListener() {
        @Override
        public void onVideoCoverLoadSuccess() {
            if (adWrapper != null) {
                adWrapper.markVideoLoaded();
                reportExpose();
            }
        }

        @Override
        public void onVideoCoverLoadError() {

        }

        @Override
        public void onVideStart(IAdmNativeVideoAd iAdmNativeVideoAd) {

        }

        @Override
        public void onVideoFinish(IAdmNativeVideoAd iAdmNativeVideoAd) {

        }

        @Override
        public void onVideoError(IAdmNativeVideoAd iAdmNativeVideoAd) {

        }
    };

    public AdmobileInterstitialView(Context context, AdmobileInterstitialAd adapterAdInfo,
                                    ADSuyiInterstitialAdListener adListener, int layoutType) {
        super(context);
        this.adWrapper = adapterAdInfo;
        this.adListener = adListener;
        this.layoutType = layoutType;
        // The display size is read once, and the renderer is sized to the full screen width and
        // height rather than to this view's measured size.
        displayMetrics = context.getResources().getDisplayMetrics();
        initAd();
    }

    /**
     * Has an effect only after initAd built the renderer; if the wrapper or its ad info was null,
     * closeButton stays null and the listener is dropped.
     */
    public void setCloseClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    private void initAd() {
        // With no ad info nothing is built and this layout stays empty.
        if (adWrapper == null || adWrapper.getAdapterAdInfo() == null) {
            return;
        }
        initRenderer();
        // Stops any earlier checker before creating a new one, so only one watches the container.
        stopExposeCheck();
        exposeChecker = new ADSuyiExposeChecker(new ADSuyiExposeListener() {
            @Override
            public void onExpose() {
                if (adWrapper != null) {
                    adWrapper.markExposed();
                    reportExpose();
                }
            }
        });
        // Watches adContainer, which initRenderer sets, so initRenderer must run first.
        exposeChecker.startExposeCheck(adContainer);
    }

    private void initRenderer() {
        IAdmNativeAd admNativeAd = adWrapper.getAdapterAdInfo();
        // renderer type: 4 for video, 2 for material type 2, otherwise 1
        int bannerType;
        // Example: a video ad that implements IAdmNativeVideoAd gives type 4 and registers the
        // video listener; a video ad that does not implement it falls through to the material
        // check, where material type 2 gives type 2 and anything else gives type 1.
        if (admNativeAd.isVideo() && admNativeAd instanceof IAdmNativeVideoAd) {
            bannerType = 4;
            ((IAdmNativeVideoAd) admNativeAd).registerVideoListener(videoListener);
        } else {
            if (admNativeAd.getMaterialType() == 2) {
                bannerType = 2;
            } else {
                bannerType = 1;
            }
        }
        renderer = InterstitialBase.createBanner(this, bannerType, admNativeAd, imageCallback);
        renderer.setTemplateType(layoutType);
        renderer.bindData();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(renderer.getRootView(), params);
        // Sizes the renderer only after its root view has been added.
        renderer.onSizeChanged(displayMetrics.widthPixels, displayMetrics.heightPixels);
        adContainer = renderer.getClickView();
        clickViews = renderer.getClickableViews();

        // Each clickable view gets the shared listener and readyTouch, so the SDK can track
        // touches on all of them.
        for (int i = 0; i < clickViews.size(); i++) {
            View clickView = clickViews.get(i);
            clickView.setOnClickListener(clickListener);
            admNativeAd.readyTouch(clickView);
        }
        closeButton = renderer.getCloseView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void release() {
        // With the wrapper and listener cleared, later image or video callbacks and clicks on
        // views that still hold the listener do nothing.
        adWrapper = null;
        adListener = null;
        clickListener = null;
        stopExposeCheck();
        if (renderer != null) {
            renderer.onRecycle();
            renderer = null;
        }
    }

    private void reportExpose() {
        // Continues only when canReportExpose allows it after the most recent mark; the SDK
        // exposure is skipped if adContainer is missing, but the listener is still notified.
        if (adWrapper != null && adWrapper.canReportExpose()) {
            if (adWrapper.getAdapterAdInfo() != null && adContainer != null) {
                adWrapper.getAdapterAdInfo().adExposure(adContainer);
            }
            if (adListener != null && adWrapper != null) {
                adListener.onAdExpose(adWrapper);
            }
        }
    }

    private void stopExposeCheck() {
        if (exposeChecker != null) {
            exposeChecker.releaseExposeCheck();
            exposeChecker = null;
        }
    }
}
