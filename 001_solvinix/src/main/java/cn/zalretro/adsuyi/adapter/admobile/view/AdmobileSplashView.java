/*
 * Renders a native ad as a full-screen splash inside the given splash container; nothing is shown
 * until showAd is called after construction. showAd builds either an image-only layout or an
 * image, title and description layout depending on the material type, adds an action button as the
 * click target, and installs the listener, expose checker, logo and skip handler on the container.
 * It then attaches this view to the container and starts visibility checking. Exposure is reported
 * through reportExpose after a visibility, image-load or skip mark, and only when the wrapper's
 * canReportExpose allows it. release clears the listener and container and releases the wrapper.
 */
package cn.zalretro.adsuyi.adapter.admobile.view;

import admsdk.library.ad.model.IAdmNativeAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebClickView;
import cn.zalretro.adsuyi.ad.widget.roundimage.RoundedImageView;
import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.adapter.admobile.ad.AdapterBase;
import cn.zalretro.adsuyi.listener.ADSuyiImageLoaderCallback;
import cn.zalretro.adsuyi.listener.ADSuyiSplashSkipListener;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class AdmobileSplashView extends ADSuyiWebClickView implements ADSuyiExposeListener {

    private ADSuyiSplashAdContainer splashContainer;
    private AdapterBase<ADSuyiSplashAdListener, IAdmNativeAd> adWrapper;
    /**
     * These two arrays are used in parallel: a single random index in addNativeSplash picks a
     * matching title colour and background, so both must keep the same length of three.
     */
    private int[] titleColors = {R.color.adsuyi_admobile_splash_title_color1, R.color.adsuyi_admobile_splash_title_color2, R.color.adsuyi_admobile_splash_title_color3};
    private int[] backgroundResIds = {R.drawable.adsuyi_admobile_splash_bg1, R.drawable.adsuyi_admobile_splash_bg2, R.drawable.adsuyi_admobile_splash_bg3};
    private ADSuyiSplashAdListener adListener;
    private ADSuyiExposeChecker exposeChecker;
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

    public AdmobileSplashView(
            ADSuyiSplashAdContainer splashContainer,
            AdapterBase<ADSuyiSplashAdListener, IAdmNativeAd> adWrapper,
            ADSuyiSplashAdListener adListener
    ) {
        super(splashContainer.getContext(), R.drawable.adsuyi_admobile_platform_icon, false);
        this.splashContainer = splashContainer;
        this.adWrapper = adWrapper;
        this.adListener = adListener;
    }

    /**
     * Afterwards showAd does nothing because splashContainer is null, and callbacks return early
     * because the wrapper is null.
     */
    @Override
    public void release() {
        super.release();
        adListener = null;
        splashContainer = null;
        releaseAdWrapper();
    }

    public void showAd() {
        // Needs the container, the wrapper and its ad info; if any is missing, nothing is shown
        // and no listener is installed on the container.
        if (splashContainer != null
                && adWrapper != null && adWrapper.getAdapterAdInfo() != null) {
            // Content is added before the action button, so the button is drawn above it.
            renderContent();
            addActionButton();

            splashContainer.setSplashAdListener(adListener);
            // The checker has to exist before attachView, which starts it on the container.
            exposeChecker = new ADSuyiExposeChecker(this);
            splashContainer.setExposeChecker(exposeChecker);

            // The logo is added after the content and button, at the bottom left with a 10 dp
            // margin.
            addLogoView(R.drawable.adsuyi_admobile_platform_icon, this, 10);
            // A skip sets both marks before reportExpose, so the exposure can be reported even if
            // the visibility check or the image load never completed, provided canReportExpose
            // allows it.
            splashContainer.setSplashSkipListener(new ADSuyiSplashSkipListener() {
                @Override
                public void onAdSkip() {
                    if (adWrapper != null) {
                        adWrapper.markExposed();
                        adWrapper.markImageLoaded();
                        reportExpose();
                    }
                }
            });
            attachView(this);
        }
    }

    private void attachView(View view) {
        if (view != null) {
            // A view can have only one parent, and addView throws on a view that still has one, so
            // it is detached first.
            ADSuyiViewUtil.removeSelfFromParent(view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            splashContainer.addView(view, layoutParams);
            exposeChecker.startExposeCheck(splashContainer);
        }
    }

    /**
     * Static, so it works with any RelativeLayout, not only this view.
     */
    public static void addLogoView(int logoRes, RelativeLayout container, int margin) {
        if (container != null) {
            try {
                ImageView logoView = new ImageView(container.getContext());
                logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                logoView.setImageResource(logoRes);
                // Example: height is 12 dp in pixels and width is height times 46/18; at density
                // 2.0, height is 24 and width is 24 * 46 / 18 = 61 after integer division.
                int height = (int) (12 * container.getResources().getDisplayMetrics().density);
                int width = height * 46 / 18;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(ADSuyiDisplayUtil.dp2px(margin), ADSuyiDisplayUtil.dp2px(margin), ADSuyiDisplayUtil.dp2px(margin), ADSuyiDisplayUtil.dp2px(margin));
                logoView.setLayoutParams(layoutParams);
                container.addView(logoView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void renderContent() {
        // Material type 2 gets the native layout with title and description; any other value gets
        // the image-only layout.
        if (adWrapper.getAdapterAdInfo().getMaterialType() == 2) {
            addNativeSplash();
        } else {
            addImageSplash();
        }
    }

    private void addActionButton() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.adsuyi_admobile_view_splash_action_button, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = ADSuyiDisplayUtil.dp2px(32);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        rootView.setLayoutParams(layoutParams);
        // TextUtils.isEmpty also covers null, so a missing or empty button text falls back to the
        // fixed label.
        rootView.setMinimumWidth(ADSuyiDisplayUtil.dp2px(187));
        ((TextView) rootView.findViewById(R.id.adsuyi_admobile_tv_splash_action_button)).setText(TextUtils.isEmpty(getActionButtonContent()) ? "立即查看" : getActionButtonContent());
        // click
        setClickView(rootView);
        // add
        addView(rootView);
    }

    private void addImageSplash() {
        IAdmNativeAd adInfo = adWrapper.getAdapterAdInfo();
        if (adInfo == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.adsuyi_admobile_view_splash, this, false);
        // init view
        ImageView imageView = rootView.findViewById(R.id.adsuyi_admobile_iv_splash_image);
        // On success, imageCallback sets the image mark, which lets a later reportExpose go
        // through.
        ADSuyiSdk.getInstance().getImageLoader().loadImage(getContext(), adInfo.getImageUrl(), imageView, imageCallback);

        // add rootView
        addView(rootView);
    }

    private void addNativeSplash() {
        IAdmNativeAd adInfo = adWrapper.getAdapterAdInfo();
        if (adInfo == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.adsuyi_admobile_view_native_adapter_splash, this, false);
        // init view
        int width = getContext().getResources().getDisplayMetrics().widthPixels - ADSuyiDisplayUtil.dp2px(66);
        RoundedImageView imageView = rootView.findViewById(R.id.adsuyi_admobile_iv_splash_image);
        TextView titleView = rootView.findViewById(R.id.adsuyi_admobile_tv_splash_title);
        TextView descriptionView = rootView.findViewById(R.id.adsuyi_admobile_tv_splash_desc);
        ADSuyiSdk.getInstance().getImageLoader().loadImage(getContext(), adInfo.getImageUrl(), imageView, imageCallback);
        // The cast requires the image's parent in this layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 9 / 16;
        imageView.setLayoutParams(layoutParams);
        imageView.setCornerRadius(ADSuyiDisplayUtil.dp2px(8));
        titleView.setText(adInfo.getTitle());
        descriptionView.setText(adInfo.getContent());
        // 随机背景
        int random = (int) (Math.random() * 3 + 0);
        TextView bigTitle = rootView.findViewById(R.id.adsuyi_admobile_tv_splash_big_title);
        bigTitle.setTextColor(getContext().getResources().getColor(titleColors[random]));
        // The background is set on this view, not on the inflated root view.
        setBackgroundResource(backgroundResIds[random]);
        // add rootView
        addView(rootView);
    }

    private void setClickView(View view) {
        view.setOnClickListener(new ADSuyiSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (adWrapper == null) {
                    return;
                }
                if (adWrapper.getAdapterAdInfo() != null) {
                    // A click is reported to the SDK as an exposure and then a click against the
                    // tapped button, so every click also counts as an exposure.
                    adWrapper.getAdapterAdInfo().adExposure(view);
                    adWrapper.getAdapterAdInfo().adClick(view);
                }
                if (adListener != null) {
                    adListener.onAdExpose(adWrapper);
                    adListener.onAdClick(adWrapper);
                }
            }
        });
        // Registers the button for touch tracking; this relies on showAd having checked that the
        // wrapper and its ad info are not null.
        adWrapper.getAdapterAdInfo().readyTouch(view);
    }

    private String getActionButtonContent() {
        return adWrapper.getAdapterAdInfo().getButtonText();
    }

    private void reportExpose() {
        // Ends here unless the marks set so far satisfy canReportExpose.
        if (adWrapper == null || !adWrapper.canReportExpose()) {
            return;
        }
        // The SDK exposure uses the superclass's click view; the listener is notified even when
        // that view is null.
        if (adWrapper != null && adWrapper.getAdapterAdInfo() != null && getClickView() != null) {
            adWrapper.getAdapterAdInfo().adExposure(getClickView());
        }
        if (adListener != null && adWrapper != null) {
            adListener.onAdExpose(adWrapper);
        }
    }

    @Override
    public void onExpose() {
        // Visibility callback from the checker created in showAd; it is ignored after release has
        // cleared the wrapper.
        if (adWrapper != null) {
            adWrapper.markExposed();
            reportExpose();
        }
    }

    private void releaseAdWrapper() {
        if (adWrapper != null) {
            adWrapper.release();
            adWrapper = null;
        }
    }

}
