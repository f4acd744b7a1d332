/*
 * Wraps a KsNativeAd as an ADSuyi native feed ad, reading its title, description, icon, images and
 * call-to-action text from the bound ad. bindNativeAd, also reached through setAdapterAdInfo,
 * stores the ad. When the action type is 2, it also attaches a download listener that keeps
 * downloadState current. registerViewForInteraction forwards the SDK's click and show callbacks to
 * the ADSuyi listener, and the click path reads downloadState to decide whether to show a toast.
 * releaseAdapter detaches the listener, unbinds the ad and drops the cached image URLs.
 */
package cn.zalretro.adsuyi.adapter.ksad.ads;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiActionType;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;
import cn.zalretro.adsuyi.util.ADSuyiToastUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KsNativeFeedAdInfo extends BaseAdapterAdInfo implements ADSuyiNativeFeedAdInfo {

    /**
     * Passed inverted as the sound flag to getVideoView, so true yields a video view with sound
     * off.
     */
    private boolean muted;
    // 1 idle, 2 downloading, 3 download finished, 4 installed
    private int downloadState = 1;
    /**
     * Cache filled by getImageUrlList; releaseAdapter sets it to null, after which getImageUrlList
     * returns null.
     */
    private List<String> imageUrls = new ArrayList<>();

    public KsNativeFeedAdInfo(String posID, boolean muted) {
        super(posID);
        this.muted = muted;
    }

    /**
     * Calls the base setter rather than the overridden setAdapterAdInfo, which delegates back here
     * and would recurse.
     */
    public void bindNativeAd(KsNativeAd nativeAd) {
        super.setAdapterAdInfo(nativeAd);

        // getActionType reads the ad just stored, so binding null gives -1 and no listener is
        // attached.
        if (2 == getActionType()) {
            ((KsNativeAd) getAdapterAdInfo()).setDownloadListener(new KsAppDownloadListener() {
                @Override
                public void onIdle() {
                    downloadState = 1;
                }

                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onProgressUpdate(int i) {
                    // Every progress tick marks the download as running; onDownloadStarted and
                    // onDownloadFailed leave the state as it was.
                    downloadState = 2;
                }

                @Override
                public void onDownloadFinished() {
                    downloadState = 3;
                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onInstalled() {
                    downloadState = 4;
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return null != getAdapterAdInfo() ? ((KsNativeAd) getAdapterAdInfo()).getAppName() : null;
    }

    @Override
    public String getDesc() {
        return null != getAdapterAdInfo() ? ((KsNativeAd) getAdapterAdInfo()).getAdDescription() : null;
    }

    @Override
    public int getActionType() {
        // Only interaction type 1 maps to action type 2; any other type, or no bound ad, yields
        // -1.
        if (null != getAdapterAdInfo() && 1 == ((KsNativeAd) getAdapterAdInfo()).getInteractionType()) {
            return 2;
        }
        return -1;
    }

    @Override
    public String getCtaText() {
        // With no bound ad this passes -1 and a null description.
        return ADSuyiActionType.getActionTex(getActionType(), null != getAdapterAdInfo() ? ((KsNativeAd) getAdapterAdInfo()).getActionDescription() : null);
    }

    @Override
    public String getIconUrl() {
        return null != getAdapterAdInfo() ? ((KsNativeAd) getAdapterAdInfo()).getAppIconUrl() : null;
    }

    @Override
    public String getImageUrl() {
        List<String> urls = getImageUrlList();
        // Returns null both after release, when the list is null, and when no valid image was
        // collected.
        return null != urls && !urls.isEmpty() ? urls.get(0) : null;
    }

    @Override
    public List<String> getImageUrlList() {
        // Fills the cache only while it is empty, so later calls reuse the first result. If no
        // image was valid, the list stays empty and the scan repeats on the next call.
        if (null != getAdapterAdInfo() && null != ((KsNativeAd) getAdapterAdInfo()).getImageList() && ((KsNativeAd) getAdapterAdInfo()).getImageList().size() > 0 && null != imageUrls && imageUrls.isEmpty()) {
            List<KsImage> ksImages = ((KsNativeAd) getAdapterAdInfo()).getImageList();
            for (int i = 0; i < ksImages.size(); i++) {
                KsImage ksImage = ksImages.get(i);
                // Null or invalid images are skipped, so the URL list can be shorter than the ad's
                // image list.
                if (null != ksImage && ksImage.isValid()) {
                    imageUrls.add(ksImage.getImageUrl());
                }
            }
        }
        return imageUrls;
    }

    @Override
    public boolean hasMediaView() {
        return isVideo();
    }

    @Override
    public boolean isVideo() {
        return null != getAdapterAdInfo() && 1 == ((KsNativeAd) getAdapterAdInfo()).getMaterialType();
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    @Override
    public void setVideoListener(ADSuyiNativeVideoListener listener) {

    }

    @Override
    public View getMediaView(ViewGroup viewGroup) {
        // Runs before the video check, so it applies even when no media view is returned.
        ADSuyiViewUtil.releaseClickTouchListener(viewGroup);

        if (null != viewGroup && isVideo()) {
            return ((KsNativeAd) getAdapterAdInfo()).getVideoView(viewGroup.getContext(), !muted);
        }
        return null;
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, View... clickViews) {
        ADSuyiViewUtil.releaseClickTouchListener(viewGroup, clickViews);

        if (null != getAdapterAdInfo()) {
            List<View> views = new ArrayList<>();
            if (null != clickViews) {
                views.addAll(Arrays.asList(clickViews));
            }
            // The container is always registered as a click view next to any supplied ones; a null
            // varargs array leaves it as the only one.
            views.add(viewGroup);
            ((KsNativeAd) getAdapterAdInfo()).registerViewForInteraction(viewGroup, views, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                    // The toast shows only for action type 2 while downloadState is still 1,
                    // meaning no progress, finish or install callback has changed it. For example,
                    // a first click gives a toast, while a click after a progress update (state 2)
                    // gives none. onAdClick fires in both cases.
                    if (null != view && null != ksNativeAd && 1 == downloadState && 2 == getActionType()) {
                        ADSuyiToastUtil.show(view.getContext(), ksNativeAd.getAppName() + "\u5f00\u59cb\u4e0b\u8f7d");
                    }

                    if (null != getAdListener()) {
                        ((ADSuyiNativeAdListener)getAdListener()).onAdClick(KsNativeFeedAdInfo.this);
                    }
                }

                @Override
                public void onAdShow(KsNativeAd ksNativeAd) {
                    if (null != getAdListener()) {
                        ((ADSuyiNativeAdListener)getAdListener()).onAdExpose(KsNativeFeedAdInfo.this);
                    }
                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                    // Returns false for every dialog request without using the supplied click
                    // listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();

        // The download listener is cleared on the still-bound ad before bindNativeAd(null) drops
        // the reference. getActionType then returns -1, so no new listener is attached.
        if (null != getAdapterAdInfo()) {
            ((KsNativeAd) getAdapterAdInfo()).setDownloadListener(null);
            bindNativeAd(null);
        }

        if (null != imageUrls) {
            imageUrls.clear();
            imageUrls = null;
        }
    }

    @Override
    public void onCloseClick(View view) {
        if (null != getAdListener()) {
            ((ADSuyiNativeAdListener)getAdListener()).onAdClose(this);
        }
    }

    @Override
    public void setAdapterAdInfo(Object adapterAdInfo) {
        // Any non-null argument that is not a KsNativeAd throws ClassCastException; null unbinds
        // the ad.
        bindNativeAd((KsNativeAd) adapterAdInfo);
    }

}
