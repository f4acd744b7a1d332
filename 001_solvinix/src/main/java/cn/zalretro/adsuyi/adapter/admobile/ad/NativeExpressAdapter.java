/*
 * Adapts one native ad from the ad SDK to the mediation layer's express-ad contract. bindNativeAd
 * stores the ad and, for video ads, subscribes this object to its video events.
 * getNativeExpressAdView turns a layout-type string into padding, margins, text sizes and line
 * limits that the renderer uses to build the view. render starts an exposure checker on the host
 * container; its callback, like the image-load and video-load callbacks, sets a flag in the base
 * class and calls exposeIfNeeded. Clicks, closes and video events are forwarded to the mediation
 * listeners, and releaseAdapter drops the container, the video listener and the checker.
 */
package cn.zalretro.adsuyi.adapter.admobile.ad;

import admsdk.library.ad.listener.VideoAdListener;
import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.ad.model.IAdmNativeVideoAd;

import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdNativeStyle;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;
import cn.zalretro.adsuyi.adapter.admobile.view.express.config.ExpressAdConfig;
import cn.zalretro.adsuyi.adapter.admobile.view.express.render.NativeExpressRenderer;
import cn.zalretro.adsuyi.adapter.admobile.view.express.style.DescStyle;
import cn.zalretro.adsuyi.adapter.admobile.view.express.style.Margin;
import cn.zalretro.adsuyi.adapter.admobile.view.express.style.Padding;
import cn.zalretro.adsuyi.adapter.admobile.view.express.style.TitleStyle;
import cn.zalretro.adsuyi.listener.ADSuyiImageLoaderCallback;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class NativeExpressAdapter extends AdapterBase implements VideoAdListener, ADSuyiNativeExpressAdInfo, ADSuyiExposeListener {

    /**
     * Set by getNativeExpressAdView; exposeIfNeeded reports SDK exposure on it only when it is
     * non-null, so the view must be built before exposure can reach the SDK.
     */
    private ViewGroup container;
    /**
     * Kept only for video ads; see setVideoListener.
     */
    private ADSuyiNativeVideoListener videoListener;
    private boolean autoPlay;
    private ADSuyiExtraParams extraParams;
    private String layoutType;
    private ADSuyiExposeChecker exposeChecker;

    /**
     * Passed to the renderer; only a successful image load marks the image as loaded, so a failed
     * load never triggers exposure from this callback.
     */
    private ADSuyiImageLoaderCallback imageLoaderCallback = new ADSuyiImageLoaderCallback() {
        @Override
        public void onSuccess() {
            super.onSuccess();
            //广告加载成功只能去检测一下是否可曝光
            setImageLoaded();
            exposeIfNeeded();
        }

        @Override
        public void onError() {
            super.onError();
        }
    };

    /**
     * extraParams is read without a null check in getNativeExpressAdView, so it must not be null;
     * the checker gets this object as its listener and calls onExpose on it.
     */
    public NativeExpressAdapter(String adId, boolean autoPlay, ADSuyiExtraParams extraParams, String layoutType) {
        super(adId);
        this.autoPlay = autoPlay;
        this.extraParams = extraParams;
        this.layoutType = layoutType;
        this.exposeChecker = new ADSuyiExposeChecker(true,true,this);
    }

    /**
     * The argument must be an IAdmNativeAd or the cast throws ClassCastException.
     */
    @Override
    public void setAdapterAdInfo(Object adapterAdInfo) {
        bindNativeAd((IAdmNativeAd) adapterAdInfo);
    }

    @Override
    public void onVideStart(IAdmNativeVideoAd iAdmNativeVideoAd) {
        // Video start counts as the video being loaded, so it can complete the exposure conditions
        // before the listener hears of the start.
        setVideoLoaded();
        exposeIfNeeded();
        if (videoListener != null) {
            videoListener.onVideoStart(this);
        }
    }

    @Override
    public void onVideoFinish(IAdmNativeVideoAd iAdmNativeVideoAd) {
        if (videoListener != null) {
            videoListener.onVideoComplete(this);
        }
    }

    @Override
    public void onVideoError(IAdmNativeVideoAd iAdmNativeVideoAd) {
        if (videoListener != null) {
            // The SDK callback carries no error detail, so a generic code -1 is reported.
            videoListener.onVideoError(this, new ADSuyiError(-1, "unknown"));
        }
    }

    @Override
    public void onVideoCoverLoadSuccess() {
        //广告加载成功只能去检测一下是否可曝光
        setVideoLoaded();
        exposeIfNeeded();
    }

    @Override
    public void onVideoCoverLoadError() {

    }

    @Override
    public View getNativeExpressAdView(ViewGroup container) {
        // Without a container there is nothing to render into, and the stored container keeps its
        // earlier value.
        if (container == null) {
            return null;
        }
        this.container = container;
        //内边距
        int paddingLeft = ADSuyiDisplayUtil.dp2px(16);
        int paddingTop = ADSuyiDisplayUtil.dp2px(16);
        int paddingRight = ADSuyiDisplayUtil.dp2px(16);
        int paddingBottom = ADSuyiDisplayUtil.dp2px(12);
        //外边距
        int imgMarginTop = 0;
        int descMarginRight = 0;
        int descMarginTop = 0;
        int titleMarginTop = 0;
        //行数
        int maxLines = 3;
        //标题大小
        int titleSize = 12;
        //描述大小
        int descSize = 18;
        // Sets defaults for each layout code; e.g. FLOW maps to 1, giving 16/16/16/12 dp padding,
        // an 8 dp image top margin, description margins of 4 dp top and 25 dp right, three title
        // lines, title size 12 and description size 18.
        int sdkLayoutType = getLayoutCode();
        if (1 == sdkLayoutType) {
            imgMarginTop = ADSuyiDisplayUtil.dp2px(8);
            descMarginTop = ADSuyiDisplayUtil.dp2px(4);
            descMarginRight = ADSuyiDisplayUtil.dp2px(25);
            titleMarginTop = 0;
            maxLines = 3;
        } else if (4 == sdkLayoutType) {
            titleMarginTop = ADSuyiDisplayUtil.dp2px(6);
            descMarginTop = ADSuyiDisplayUtil.dp2px(6);
            descMarginRight = ADSuyiDisplayUtil.dp2px(25);
            maxLines = 3;
            imgMarginTop = 0;
        } else if (0 == sdkLayoutType) {
            imgMarginTop = 0;
            paddingLeft = 0;
            paddingTop = 0;
            paddingRight = 0;
            paddingBottom = 0;
            descMarginRight = 0;
            descMarginTop = 0;
            titleMarginTop = 0;
            maxLines = 1;
        } else if (2 == sdkLayoutType || 3 == sdkLayoutType) {
            descSize = 16;
        }
        // A custom style replaces all four paddings as given, zeros included, while a zero text
        // size falls back to the layout default; e.g. a description size of 0 in layout 2 keeps
        // 16.
        if (extraParams.getNativeStyle() != null) {
            ADSuyiAdNativeStyle adSuyiAdNativeStyle = extraParams.getNativeStyle();
            paddingLeft = adSuyiAdNativeStyle.getContainerPaddingLeft();
            paddingTop = adSuyiAdNativeStyle.getContainerPaddingTop();
            paddingRight = adSuyiAdNativeStyle.getContainerPaddingRight();
            paddingBottom = adSuyiAdNativeStyle.getContainerPaddingBottom();
            titleSize = adSuyiAdNativeStyle.getTitleSize() == 0 ? titleSize : adSuyiAdNativeStyle.getTitleSize();
            descSize = adSuyiAdNativeStyle.getDescSize() == 0 ? descSize : adSuyiAdNativeStyle.getDescSize();
        }
        TitleStyle titleStyle = new TitleStyle();
        titleStyle.setTextSize(titleSize);
        DescStyle descStyle = new DescStyle();
        descStyle.setTextSize(descSize);
        // The width comes from the request's ad size; the description is capped at three lines in
        // every layout, while maxLines applies to the title.
        ADSuyiAdSize adSuyiAdSize = extraParams.getAdSize();
        ExpressAdConfig expressAdConfig = new ExpressAdConfig.Builder()
                .setPadding(new Padding(paddingLeft, paddingTop, paddingRight, paddingBottom))
                .setWidth(adSuyiAdSize.getWidth())
                .setTitleMargin(new Margin(0, 0, 0, 0))
                .setDescMargin(new Margin(0, descMarginTop, descMarginRight, 0))
                .setTitleMargin(new Margin(0, titleMarginTop, 0, 0))
                .setImageMargin(new Margin(0, imgMarginTop, 0, 0))
                .setDescMaxLines(3)
                .setTitleMaxLines(maxLines)
                .setDescStyle(descStyle)
                .setTitleStyle(titleStyle)
                .build();
        return NativeExpressRenderer.create(container, sdkLayoutType, expressAdConfig, this, imageLoaderCallback).getView();
    }

    /**
     * Maps the layout string to the renderer's layout code; null or unrecognised strings yield 0,
     * the same as PIC.
     */
    private int getLayoutCode() {
        if ("PIC".equals(layoutType)) {
            return 0;
        } else if ("FLOW".equals(layoutType)) {
            return 1;
        } else if ("LEFT_PIC_FLOW".equals(layoutType)) {
            return 2;
        } else if ("RIGHT_PIC_FLOW".equals(layoutType)) {
            return 3;
        } else if ("BOTTOM_PIC_FLOW".equals(layoutType)) {
            return 4;
        }
        return 0;
    }


    @Override
    public void render(ViewGroup container) {
        // Clears touch listeners left on the container and starts the exposure checker, which
        // supplies the view-exposed condition through onExpose; after releaseAdapter the checker
        // is gone and this only clears the listeners.
        ADSuyiViewUtil.releaseClickTouchListener(container);
        if (exposeChecker != null) {
            exposeChecker.startExposeCheck(container);
        }
    }

    /**
     * Returns the SDK's own video view, built with the host context and the autoPlay setting, or
     * null for non-video ads.
     */
    public View getVideoAdView(ViewGroup adView) {
        ADSuyiViewUtil.releaseClickTouchListener(adView);
        if (isVideo()) {
            return ((IAdmNativeVideoAd) getAdapterAdInfo()).getAdView(adView.getContext(), autoPlay);
        }
        return null;
    }

    @Override
    public boolean isVideo() {
        // Requires both the video type and the ad's own video flag, so a video-typed ad whose flag
        // is false is treated as an image ad.
        return getAdapterAdInfo() != null && getAdapterAdInfo() instanceof IAdmNativeVideoAd && (((IAdmNativeAd) getAdapterAdInfo()).isVideo());
    }

    public void bindNativeAd(IAdmNativeAd nativeAd) {
        // Registering here means video callbacks start as soon as a video ad is bound, before any
        // view exists.
        super.setAdapterAdInfo(nativeAd);
        if (isVideo()) {
            ((IAdmNativeVideoAd) getAdapterAdInfo()).registerVideoListener(this);
        }
    }

    @Override
    public void setVideoListener(ADSuyiNativeVideoListener videoListener) {
        // A listener set before binding, or for a non-video ad, is discarded, so call this after
        // bindNativeAd.
        if (isVideo()) {
            this.videoListener = videoListener;
        }
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public void onAdContainerClick(View view) {
        // Exposure is reported to the SDK before the click on the clicked view, and the listener
        // likewise gets onAdExpose before onAdClick, so a click also counts as an exposure.
        if (getAdapterAdInfo() != null && view != null) {
            IAdmNativeAd nativeAd = (IAdmNativeAd) getAdapterAdInfo();
            nativeAd.adExposure(view);
            nativeAd.adClick(view);
        }
        if (getAdListener() != null) {
            ((ADSuyiNativeAdListener) getAdListener()).onAdExpose(this);
            ((ADSuyiNativeAdListener) getAdListener()).onAdClick(this);
        }
    }

    @Override
    public void onActionClick(ViewGroup adContainer, View actionClickView) {
        // The click is performed on the whole ad container, not on the tapped action view.
        if (getActionClickListener() != null && adContainer != null) {
            getActionClickListener().performClick(adContainer);
        }
    }

    @Override
    public void onCloseClick(View closeView) {
        if (getAdListener() != null) {
            ((ADSuyiNativeAdListener) getAdListener()).onAdClose(this);
        }
    }

    @Override
    public void onExpose() {
        // Called by the exposure checker once it judges the container exposed.
        setViewExposed();
        exposeIfNeeded();
    }

    /**
     * This getter and the two below return null until an ad is bound.
     */
    public String getAdTitle() {
        return getAdapterAdInfo() == null ? null : ((IAdmNativeAd) getAdapterAdInfo()).getTitle();
    }

    public String getAdContent() {
        return getAdapterAdInfo() == null ? null : ((IAdmNativeAd) getAdapterAdInfo()).getContent();
    }

    public String getAdImageUrl() {
        return getAdapterAdInfo() == null ? null : ((IAdmNativeAd) getAdapterAdInfo()).getImageUrl();
    }

    private void exposeIfNeeded() {
        // Each condition setter is followed by a call here, so whichever condition arrives last
        // triggers the report; the base class decides when the conditions are met.
        if (!isExposeReady()) {
            return;
        }
        if (getAdapterAdInfo() != null && container != null) {
            IAdmNativeAd object = (IAdmNativeAd) getAdapterAdInfo();
            object.adExposure(container);
        }
        if (getAdListener() != null) {
            ((ADSuyiNativeAdListener) getAdListener()).onAdExpose(this);
        }
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        videoListener = null;
        container = null;
        if (exposeChecker != null) {
            // Nulling the checker after releasing it stops render from restarting checks on a
            // released adapter.
            exposeChecker.releaseExposeCheck();
            exposeChecker = null;
        }
    }
}
