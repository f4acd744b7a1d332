/*
 * Wraps the cn.adx rewarded video ad for one activity and set of numeric ids. absReward must run
 * first: it stores the listener, resets the per-request flags, initializes the ManageUtil
 * singleton, builds a ManageVideoAd whose callbacks are translated into XGVideoListener events and
 * starts loading. rewardShow then plays that loaded ad if it is ready and has not been shown. The
 * flags and listener field are shared between the two calls and the SDK callbacks.
 */
package com.talnobex.xg;

import android.app.Activity;
import android.util.Log;

import cn.adx.ManageUtil;
import cn.adx.ManageVideoAd;
import cn.adx.VideoRewardListener;

import com.talnobex.common.XGVideoListener;

public class XGHelperFactory {
    private Activity mActivity;
    private XGVideoListener listener;
    public int ssp_id = 0;
    public int medium_id = 0;
    public int Mads_id_video = 0;

    private ManageVideoAd mManageVideoAd;
    /**
     * These flags are reset at the start of each absReward, so each request reports each outcome
     * at most once.
     */
    private boolean isVideoLoadFail = false;
    private boolean isVideoCompleted = false;
    private boolean isVideoExposure = false;

    /**
     * Never changed in this class, so every LogUtil call writes to the debug log.
     */
    private boolean show_log = true;

    public XGHelperFactory(Activity act, int medium_id, int mads_id_video, int ssp_id, int screen_ratio) {

        this.mActivity = act;
        this.ssp_id = ssp_id;
        this.medium_id = medium_id;
        this.Mads_id_video = mads_id_video;
    }

    /**
     * 激励视频广告
     */
    public void absReward(XGVideoListener wmRewardListener) {
        try {
            // Stored in a field so the catch blocks here and in rewardShow can still report
            // failures.
            this.listener = wmRewardListener;
            isVideoLoadFail = false;
            isVideoCompleted = false;
            isVideoExposure = false;
            // The init result is only logged; loading continues whatever it returns.
            LogUtil("mean---" + ManageUtil.getSingleton().init(mActivity, ssp_id, medium_id, Mads_id_video));
            mManageVideoAd = new ManageVideoAd(mActivity, ssp_id, medium_id, Mads_id_video, new VideoRewardListener() {//Mads_id_video 激励视频广告位ID

                @Override
                public void onLoadSuccess() {
                    // 加载成功，可以调用播放方法
                    LogUtil("onLoadSuccess");
                    wmRewardListener.onAdLoad();

                }

                @Override
                public void onLoadFail() {
                    // 加载失败
                    LogUtil("onLoadFail");
                    if (!isVideoLoadFail) {
                        isVideoLoadFail = true;
                        wmRewardListener.onNoAD("请求数据失败");
                    }

                }

                @Override
                public void onAdClick() {
                    // 广告点击
                    LogUtil("onAdClick");
                    wmRewardListener.onClick();

                }

                @Override
                public void onAdClosed() {
                    // 广告关闭
                    LogUtil("onAdClosed");
                    wmRewardListener.onAdClose();

                }

                @Override
                public void onVideoPlayStart() {
                    // 视频播放开始
                    LogUtil("onVideoPlayStart");
                    // The first play start sends both onExposure and onRewarded with an empty
                    // string, so the reward is granted when playback begins, not when it ends.
                    if (!isVideoExposure) {
                        isVideoExposure = true;
                        wmRewardListener.onExposure();//广告展示
                        wmRewardListener.onRewarded("");//给予奖励

                    }

                }

                @Override
                public void onVideoPlayComplete() {
                    // 视频播放完成
                    LogUtil("onVideoPlayComplete");
                    if (!isVideoCompleted) {
                        isVideoCompleted = true;
                        wmRewardListener.onVideoComplete();
                    }
                }

                // Skip shares the completion flag with play complete, so onVideoComplete is sent
                // once per request whether the video finished or was skipped.
                @Override
                public void onVideoPlaySkip() {
                    // 视频播放跳过
                    LogUtil("onVideoPlaySkip");
                    if (!isVideoCompleted) {
                        isVideoCompleted = true;
                        wmRewardListener.onVideoComplete();
                    }

                }
            });
            mManageVideoAd.loadAD();
        } catch (Throwable e) {
            // Any Throwable while building or loading the ad is reported as onNoAD, once the
            // listener has been stored.
            if (listener != null) {
                listener.onNoAD("暂无广告");
            }
        }
    }

    public void rewardShow() {
        try {
            LogUtil("rewardShow");
            if (mManageVideoAd != null) {
                LogUtil("showVideoAd");
                boolean isReady = mManageVideoAd.isAdReady();
                boolean isHasShown = mManageVideoAd.hasShown();
                LogUtil("isReady=" + isReady + " hasShow=" + isHasShown);
                // When the ad is not ready or was already shown, nothing is played and the
                // listener is not told.
                if (isReady && !isHasShown) {
                    mManageVideoAd.showAD();
                }

            } else {
                LogUtil("请重新加载广告");
                // If absReward never ran, listener is also null; the exception from this call
                // lands in the catch below, whose null check means nothing is reported.
                listener.onNoAD("请重新加载广告");
            }

        } catch (Throwable e) {
            if (listener != null) {
                listener.onNoAD("广告加载失败");
            }
        }

    }

    /**
     * Gated by show_log and always tagged "XGHelperFactory".
     */
    private void LogUtil(String info) {
        if (show_log) {
            android.util.Log.d("XGHelperFactory", info);
        }
    }
}
