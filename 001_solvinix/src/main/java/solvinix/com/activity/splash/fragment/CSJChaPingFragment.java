/*
 * Shows a Bytedance open-ad-SDK full-screen video ad for a host activity reached through
 * getActivity1(), and reports the ad's progress back to that host as numbered events. onCreateView
 * inflates the layout, shows the ad-info label only in debug builds and registers the fragment
 * with the host. The host then calls showAd, which stores the AdAccount and runs loadAd: this
 * initializes the SDK if needed, builds an AdSlot and requests the ad. When the ad arrives it gets
 * the shared interaction listener and is shown at once. That listener sends event 1 after a
 * configured delay, event 2 on load errors and event 4 on close, each only while the host exists
 * and its main activity has not started.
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
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

/**
 * 穿山甲 插屏
 */

public class CSJChaPingFragment extends MFragment {

    /**
     * Source tag passed with every onAdEvent call, so the host can tell which fragment sent the
     * event.
     */
    String TAG = "chuanshanjia_cp";
    /**
     * Inflated root view. It stays null until onCreateView runs, so showAd must not be called
     * before that or the findViewById call there throws.
     */
    View viewGroup=null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup =   inflater.inflate(R.layout.fragment_csj_chaping,container,false);

        // 广告位信息
        TextView tvAdInfo = viewGroup.findViewById(R.id.tv_ad_info);
        if(tvAdInfo != null){
            // The ad-info label is visible only when LogPrinter.debug is set. Otherwise it is
            // GONE, so it takes no layout space.
            tvAdInfo.setVisibility(LogPrinter.debug?View.VISIBLE : View.GONE);
        }

        // Announces this fragment to the host under a display label once its view exists.
        getActivity1().onFragmentLoaded(this, "穿山甲_插屏");


        return viewGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogPrinter.v("fuck",  "穿山甲-插屏：onDestroy");
        // Drops the fragment's reference to the loaded video ad. mTTAd below is destroyed only
        // when it was set.
        if (ttFullScreenVideoAd != null) {
            ttFullScreenVideoAd = null;
        }

        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void showAd(AdAccount adAccount) {
        setAdAccount(adAccount);
        // Passes getAdAccount() rather than the argument, so loadAd and the interaction listener
        // read the same stored account.
        loadAd((ViewGroup) viewGroup.findViewById(R.id.pnl_ad_container), getAdAccount());
    }

    private void loadAd(ViewGroup container,final AdAccount adAccount) {
        // The SDK is initialized once per application, with the account's app id. Later loads skip
        // this step.
        if(!getActivity1().getApp().isCJSInited()){
            getActivity1().getApp().initBytedance(adAccount.getAppId());
        }

        String slotId = adAccount.getSlotId();
        // 加载全屏视频广告
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext());
        // The slot id comes from the account. The expressive size is 500 x 500, deep links are
        // allowed, and orientation value 1 is passed to the SDK unchanged.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogPrinter.v("fuck",  String.format("穿山甲插屏加载错误：错误代码：%d，错误信息：%s", code, message));
                // Failures are forwarded as event 2 only while the host is attached and has not
                // yet started its main activity. A null host is skipped rather than dereferenced.
                if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                    getActivity1().onAdEvent(2, TAG,"穿山甲-插屏：onError ");
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // This callback and the cached callback below do the same thing: keep the ad,
                // attach the listener, then show it over the host activity. The listener must be
                // set before showFullScreenVideoAd so that no callbacks are missed.
                ttFullScreenVideoAd = ad;
                if (ttFullScreenVideoAd != null) {
                    printVideoInfo(ttFullScreenVideoAd);
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);
                    ttFullScreenVideoAd.showFullScreenVideoAd(getActivity1());
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                ttFullScreenVideoAd = ad;
                if (ttFullScreenVideoAd != null) {
                    printVideoInfo(ttFullScreenVideoAd);
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);
                    ttFullScreenVideoAd.showFullScreenVideoAd(getActivity1());
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    /**
     * Empty hook, called with each ad before it is shown.
     */
    public void printVideoInfo(TTFullScreenVideoAd ttFullScreenVideoAd) {
    }

    TTNativeExpressAd mTTAd;
    TTFullScreenVideoAd ttFullScreenVideoAd;
    /**
     * A single listener shared by every ad this fragment loads. It reads the current AdAccount
     * through getAdAccount(), so showAd must have stored one first.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

        @Override
        public void onAdShow() {
            LogPrinter.v("fuck", "穿山甲-插屏：onAdShow");
            // The delay is getDelayShowSkipView() seconds, and a negative value suppresses event 1
            // entirely. For example, 3 posts the event after 3 * 1000 = 3000 ms, while 0 still
            // posts it asynchronously with no delay.
            if(getAdAccount().getDelayShowSkipView() >=0){
                // The no-argument Handler binds to the looper of the thread that delivered
                // onAdShow.
                new Handler().postDelayed(() -> {
                    // The guard is checked again when the delay ends, because the host may have
                    // detached or moved on meanwhile.
                    if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                        getActivity1().onAdEvent(1, TAG,"穿山甲-插屏");
                    }
                }, getAdAccount().getDelayShowSkipView() * 1000);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            LogPrinter.v("fuck", "穿山甲-插屏：onAdVideoBarClick");
        }

        @Override
        public void onAdClose() {
            // The state is checked before posting and again when the 100 ms delay elapses. Event 4
            // is therefore sent only if the host is still waiting at both moments.
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                // 稍作延迟后再通知关闭
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                            getActivity1().onAdEvent(4, TAG,"穿山甲-插屏：onAdClose");
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void onVideoComplete() {
            LogPrinter.v("fuck", "穿山甲-插屏：onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            LogPrinter.v("fuck", "穿山甲-插屏：onSkippedVideo");
        }
    };

}
