/*
 * Loads a splash ad from the ByteDance open ad SDK through TTAdManagerHolder and reports to the
 * host activity through onAdEvent: code 2 on error or timeout, code 1 after the skip-view delay
 * and code 3 on click. The activity calls showAd after onFragmentLoaded. loadAd then initialises
 * the SDK with the app id and requests the slot id with mSplashAdListener. That listener's load
 * callback places the SDK's view in the container and attaches mAdInteractionListener, plus
 * mTTAppDownloadListener for download ads. This fragment sends no code 4 and keeps no pause or
 * resume flag.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.utils.bytedance.TTAdManagerHolder;
import solvinix.com.view.MFragment;

public class ByteDanceFragment extends MFragment {
    String TAG = "chuanshanjia";
    View viewGroup = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewGroup = inflater.inflate(R.layout.fragment_bytedance, container, false);
        TextView infoTextView = (TextView) this.viewGroup.findViewById(R.id.tv_ad_info);
        if(infoTextView != null){
            infoTextView.setVisibility(LogPrinter.debug?View.VISIBLE:View.GONE);
        }
        this.getActivity1().onFragmentLoaded(this, "bytedance");
        return this.viewGroup;
    }

    @Override
    public void showAd(AdAccount adAccount) {
        this.setAdAccount(adAccount);
        this.loadAd((ViewGroup) viewGroup.findViewById(R.id.pnl_ad_container), this.getAdAccount());
    }

    private void loadAd(ViewGroup adContainer, AdAccount adAccount) {
        // The SDK is initialised with the account's app id before the native loader is created
        // from TTAdManagerHolder.
        this.getActivity1().getApp().initBytedance(adAccount.getAppId());
        // The AdSlot asks for deep link support and a 1080 by 1920 image. The listener fields it
        // uses are instance initialisers, so they are already set when loadAd runs.
        TTAdManagerHolder.get()
                .createAdNative(this.getContext())
                .loadSplashAd(new AdSlot.Builder()
                        .setCodeId(adAccount.getSlotId())
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920).build(), this.mSplashAdListener);
    }

    private TTAdNative.SplashAdListener mSplashAdListener = new TTAdNative.SplashAdListener() {
        @Override
        public void onError(int code, String message) {
            // Code and message are appended to the text with a comma between them, so the activity
            // receives both.
            if (ByteDanceFragment.this.getActivity1() != null && !ByteDanceFragment.this.getActivity1().isMainActivityStarted()) {
                ByteDanceFragment.this.getActivity1().onAdEvent(2, ByteDanceFragment.this.TAG, "穿山甲：onError"+code+","+message);
            }
        }

        @Override
        public void onTimeout() {
            if (ByteDanceFragment.this.getActivity1() != null && !ByteDanceFragment.this.getActivity1().isMainActivityStarted()) {
                // A timeout is reported the same way as an error, as code 2.
                ByteDanceFragment.this.getActivity1().onAdEvent(2, ByteDanceFragment.this.TAG, "穿山甲：onTimeout");
            }
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            // A negative delay suppresses the skip-view notice. Otherwise seconds become
            // milliseconds, so 1 becomes 1000, and the activity is checked again when the post
            // fires. The post is queued even if the ad later proves to have no view.
            if(ByteDanceFragment.this.getAdAccount().getDelayShowSkipView() >= 0){
                new Handler().postDelayed(() -> {
                    if (ByteDanceFragment.this.getActivity1() != null && !ByteDanceFragment.this.getActivity1().isMainActivityStarted()) {
                        ByteDanceFragment.this.getActivity1().onAdEvent(1, ByteDanceFragment.this.TAG, null);
                    }
                }, ByteDanceFragment.this.getAdAccount().getDelayShowSkipView()*1000);
            }
            View splashView = ad.getSplashView();
            // With a null view nothing is shown and no listeners are attached, though the
            // skip-view post above is already queued.
            if (splashView != null) {
                ((ViewGroup)ByteDanceFragment.this.viewGroup.findViewById(R.id.pnl_ad_container)).removeAllViews();
                ((ViewGroup)ByteDanceFragment.this.viewGroup.findViewById(R.id.pnl_ad_container)).addView(splashView);
                ad.setNotAllowSdkCountdown();
                // Of this listener's callbacks, only onAdClicked forwards anything, as code 3.
                ad.setSplashInteractionListener(ByteDanceFragment.this.mAdInteractionListener);
                // 4 为下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(ByteDanceFragment.this.mTTAppDownloadListener);
                }
            }
        }
    };

    /**
     * 广告交互回调，只处理点击事件
     */
    private TTSplashAd.AdInteractionListener mAdInteractionListener = new TTSplashAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            if (ByteDanceFragment.this.getActivity1() != null && !ByteDanceFragment.this.getActivity1().isMainActivityStarted()) {
                ByteDanceFragment.this.getActivity1().onAdEvent(3, ByteDanceFragment.this.TAG, null);
            }
        }

        @Override
        public void onAdShow(View view, int type) {

        }

        @Override
        public void onAdSkip() {

        }

        @Override
        public void onAdTimeOver() {

        }
    };


    /**
     * Attached only for download-type ads, and its callbacks take no action.
     */
    private TTAppDownloadListener mTTAppDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    };
}
