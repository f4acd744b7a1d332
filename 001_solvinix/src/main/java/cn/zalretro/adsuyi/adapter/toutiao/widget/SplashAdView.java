/*
 * A layout that waits to request the splash ad until it has been measured at a useful size, then
 * loads the ad through TTAdNative and later holds the returned splash view. attachToContainer adds
 * it to the host container so that it fills the container, which leads to measurement. Each
 * onMeasure pass calls requestAd, which fires at most once. The result goes to a
 * SplashLoadListener, which calls back into addSplashView. release drops the native and container
 * references and releases the listener.
 */
package cn.zalretro.adsuyi.adapter.toutiao.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.adapter.toutiao.ads.SplashAdapter;
import cn.zalretro.adsuyi.adapter.toutiao.listener.SplashLoadListener;
import cn.zalretro.adsuyi.adapter.toutiao.util.DownloadTypeUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class SplashAdView extends RelativeLayout {

    private String codeId;
    private int fetchTimeout;
    private ADSuyiSplashAdContainer container;
    private ADSuyiSplashAdListener adListener;
    private boolean adRequested;
    private TTAdNative adNative;
    /**
     * Captured once at construction; requestAd compares the measured height against half of it.
     */
    private int screenHeight;

    private boolean expressMode;
    private int splashButtonType;
    private SplashLoadListener loadListener;

    public SplashAdView(TTAdNative adNative, String codeId, int fetchTimeout, ADSuyiSplashAdContainer container, ADSuyiSplashAdListener adListener, boolean expressMode, int splashButtonType) {
        // The container must be non-null here, because its context is used for this view.
        super(container.getContext());
        this.adNative = adNative;
        this.codeId = codeId;
        this.fetchTimeout = fetchTimeout;
        this.container = container;
        this.adListener = adListener;
        this.expressMode = expressMode;
        this.splashButtonType = splashButtonType;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        requestAd(getMeasuredWidth(), getMeasuredHeight());
    }

    public void attachToContainer(){
        if (container != null){
            container.addView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void release(){
        adNative = null;
        container = null;
        if (loadListener != null){
            loadListener.release();
            loadListener = null;
        }
    }

    // 测量高度超过屏幕一半时才请求广告，且只请求一次
    private void requestAd(int width, int height){
        // Returns early once a request has been made, after release, or before any width has been
        // measured.
        if (adRequested || container == null || adNative == null || width <= 0){
            return;
        }
        // On a 2000-pixel screen, a measured height of 1000 does not request, while 1200 does and
        // sets the once-only flag.
        if (height > screenHeight * 0.5f){
            adRequested = true;
            // The express size follows the measured bounds, while the image size is fixed at 1080
            // by 1920.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(width, height)
                    .setSplashButtonType(splashButtonType)
                    .setDownloadType(DownloadTypeUtil.getDownloadType())
                    .build();
            loadListener = new SplashLoadListener(this, codeId, adListener, expressMode);
            adNative.loadSplashAd(adSlot, loadListener, fetchTimeout);
        }
    }

    public void addSplashView(TTSplashAd ad, SplashAdapter adapter){
        View view = ad.getSplashView();
        // The SDK's splash view fills this layout.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
