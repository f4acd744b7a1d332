/*
 * Wraps a KsRewardVideoAd as an ADSuyi reward video ad and also acts as that ad's interaction
 * listener. bindRewardAd, also reached through setAdapterAdInfo, stores the ad and registers this
 * object on it. The SDK's click, close, play start, play end, error and reward callbacks are then
 * forwarded to the ADSuyi reward listener. showRewardVod plays the ad using the landscape and
 * muted settings, and releaseAdapter unbinds it.
 */
package cn.zalretro.adsuyi.adapter.ksad.ads;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

public class KsRewardVodAdInfo extends BaseAdapterAdInfo implements ADSuyiRewardVodAdInfo, KsRewardVideoAd.RewardAdInteractionListener {

    /**
     * shown is set only by a successful showRewardVod call and is never reset, so each instance
     * plays at most once.
     */
    private boolean landscape, muted, shown;

    public KsRewardVodAdInfo(String posID, boolean landscape, boolean muted) {
        super(posID);
        this.landscape = landscape;
        this.muted = muted;
    }

    public void bindRewardAd(KsRewardVideoAd rewardAd) {
        // Uses the base setter directly, since the overridden setAdapterAdInfo delegates back
        // here.
        super.setAdapterAdInfo(rewardAd);

        // Binding null, as releaseAdapter does, registers nothing.
        if (null != getAdapterAdInfo()) {
            ((KsRewardVideoAd) getAdapterAdInfo()).setRewardAdInteractionListener(this);
        }
    }

    @Override
    public void showRewardVod(Activity activity) {
        // If any condition fails, the call does nothing and reports no error. hasExpired always
        // returns false, so expiry never blocks playback.
        if (null != activity && !isReleased() && isReady() && null != getAdapterAdInfo() && !hasShown() && !hasExpired()) {
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(landscape)
                    .videoSoundEnable(!muted)
                    .build();
            ((KsRewardVideoAd) getAdapterAdInfo()).showRewardVideoAd(activity, videoPlayConfig);
            // Set right after the SDK call, so any later call is ignored by the hasShown check.
            shown = true;
        }
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean isReady() {
        return null != getAdapterAdInfo() && ((KsRewardVideoAd) getAdapterAdInfo()).isAdEnable();
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        bindRewardAd(null);
    }

    @Override
    public void onAdClicked() {
        if (null != getAdListener()) {
            ((ADSuyiRewardVodAdListener)getAdListener()).onAdClick(this);
        }
    }

    @Override
    public void onPageDismiss() {
        if (null != getAdListener()) {
            ((ADSuyiRewardVodAdListener)getAdListener()).onAdClose(this);
        }
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        if (null != getAdListener()) {
            ((ADSuyiRewardVodAdListener)getAdListener()).onVideoError(this, new ADSuyiError(code, "extraCode : " + extra));
        }
    }

    @Override
    public void onVideoPlayEnd() {
        if (null != getAdListener()) {
            ((ADSuyiRewardVodAdListener)getAdListener()).onVideoComplete(this);
        }
    }

    @Override
    public void onVideoPlayStart() {
        // Exposure is reported when playback starts.
        if (null != getAdListener()) {
            ((ADSuyiRewardVodAdListener)getAdListener()).onAdExpose(this);
        }
    }

    @Override
    public void onRewardVerify() {
        if (null != getAdListener()) {
            ((ADSuyiRewardVodAdListener)getAdListener()).onReward(this);
        }
    }

    @Override
    public void onVideoSkipToEnd(long l) {

    }

    @Override
    public void onRewardStepVerify(int i, int i1) {

    }

    @Override
    public void setAdapterAdInfo(Object adapterAdInfo) {
        // Any non-null argument that is not a KsRewardVideoAd throws ClassCastException.
        bindRewardAd((KsRewardVideoAd) adapterAdInfo);
    }

}
