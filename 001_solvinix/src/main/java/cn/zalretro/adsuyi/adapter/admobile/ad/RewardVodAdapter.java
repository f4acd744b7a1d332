/*
 * Wraps a native reward-video ad from the ad SDK. showRewardVod starts playback at most once per
 * adapter, and the SDK's reward callbacks are forwarded to the mediation listener as click,
 * expose, close, reward, completion and error events.
 */
package cn.zalretro.adsuyi.adapter.admobile.ad;

import admsdk.library.ad.listener.IAdmobileRewardListener;
import admsdk.library.ad.model.IAdmNativeRewardAd;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;

public class RewardVodAdapter extends AdapterBase<ADSuyiRewardVodAdListener, IAdmNativeRewardAd> implements IAdmobileRewardListener, ADSuyiRewardVodAdInfo {


    /**
     * Set before playback begins, so any later showRewardVod call does nothing.
     */
    private boolean shown;

    public RewardVodAdapter(String adId) {
        super(adId);
    }

    @Override
    public void showRewardVod(Activity activity) {
        // Because isReady is always true and hasExpired always false, this runs only with a
        // non-null activity, an unreleased adapter, a bound ad and no earlier show; the listener
        // is registered before starting so callbacks fired during startup reach this adapter.
        if (activity != null && !isReleased() && isReady() && !hasShown() && !hasExpired() && getAdapterAdInfo() != null) {
            shown = true;
            getAdapterAdInfo().registerRewardListener(this);
            getAdapterAdInfo().startRewardVod(activity);
        }
    }


    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public void onAdClick() {
        if (getAdListener() != null) {
            getAdListener().onAdClick(this);
        }
    }

    @Override
    public void onAdExposure() {
        if (getAdListener() != null) {
            getAdListener().onAdExpose(this);
        }
    }

    @Override
    public void onVideoSkip() {
        //跳过激励视频 不调用关闭
    }

    @Override
    public void onAdClose() {
        if (getAdListener() != null) {
            getAdListener().onAdClose(this);
        }
    }

    @Override
    public void onAdReward() {
        if (getAdListener() != null) {
            getAdListener().onReward(this);
        }
    }

    @Override
    public void onVideoCompleted() {
        if (getAdListener() != null) {
            getAdListener().onVideoComplete(this);
        }
    }

    @Override
    public void onVideoError() {
        if (getAdListener() != null) {
            // The SDK gives no error detail, so a generic code -1 is reported.
            ADSuyiError error = new ADSuyiError(-1, "unknown");
            getAdListener().onVideoError(this, error);
        }
    }

    @Override
    public IAdmNativeRewardAd getAdmNativeRewardAd() {
        return getAdapterAdInfo();
    }
}
