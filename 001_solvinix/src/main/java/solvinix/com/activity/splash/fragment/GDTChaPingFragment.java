/*
 * Loads a Tencent GDT unified interstitial ad for a host activity reached through getActivity1(),
 * shows it as a popup once it renders, and reports its progress to the host as numbered events.
 * The host calls showAd, which stores the AdAccount and runs loadAd. loadAd initializes GDT once,
 * discards any earlier interstitial, creates a new one wired to both listener fields, applies
 * video options and starts the load. The ad listener forwards event 2 on no-fill or render
 * failure, event 1 a configured delay after exposure, event 3 on click and event 4 on close. Each
 * is sent only while the host exists and has not started its main activity. The media listener
 * only logs.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

/**
 * 广点通 插屏
 */
public class GDTChaPingFragment extends MFragment{

    /**
     * Source tag sent with every onAdEvent call from this fragment.
     */
    String TAG = "gdt_cp";
    /**
     * Root view from onCreateView. showAd reads the ad container from it, so it must be inflated
     * first.
     */
    View viewGroup=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup =   inflater.inflate(R.layout.fragment_gdt_chaping,container,false);

        // 广告位信息
        TextView tvAdInfo = viewGroup.findViewById(R.id.tv_ad_info);
        if(tvAdInfo != null){
            // The ad-info label is shown only in debug builds.
            tvAdInfo.setVisibility(LogPrinter.debug?View.VISIBLE : View.GONE);
        }

        // Registers this fragment with the host under a display label.
        getActivity1().onFragmentLoaded(this, "gdt_chaping");

        return viewGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the interstitial held in iad. This is the only cleanup done when the fragment
        // is destroyed.
        if (this.iad != null) {
            this.iad.destroy();
        }
    }

    @Override
    public void showAd(AdAccount adAccount) {
        // Stores the account so that the listeners can read it later through getAdAccount().
        setAdAccount(adAccount);
        loadAd((ViewGroup) viewGroup.findViewById(R.id.pnl_ad_container), getAdAccount());
    }

    // 插屏广告
    private UnifiedInterstitialAD iad;


    private void loadAd(ViewGroup viewGroup,final AdAccount adAccount){
        if(!getActivity1().getApp().isGDTInited()){
            // GDT is initialized once per application, with the account's app id.
            getActivity1().getApp().initGDT(adAccount.getAppId());
        }

        String slotId = adAccount.getSlotId();

        // A previous interstitial is closed and destroyed before a new one is built. Repeated
        // showAd calls therefore leave at most one live ad.
        if (this.iad != null) {
            this.iad.close();
            this.iad.destroy();
            this.iad = null;
        }

        // 初始化广告
        if (this.iad == null) {
            // The ad is built on the platform activity from getActivity(), and both listener
            // fields are attached before loading.
            iad = new UnifiedInterstitialAD(getActivity(), slotId, unifiedInterstitialADListener);
            this.iad.setMediaListener(unifiedInterstitialMediaListener);
        }

        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption videoOption = builder.build();
        // Video auto-plays muted, auto-play policy 0 is passed to the SDK unchanged, and the
        // landing page also starts muted.
        videoOption = builder
                .setAutoPlayMuted(true)// 设置视频自动播放模式下是否静音
                .setAutoPlayPolicy(0)// 设置自动播放视频策略
                .setDetailPageMuted(true)// 设置视频落地页开始播放时是否静音
                .build();
        // The options are set on the ad before loadAD is called below.
        iad.setVideoOption(videoOption);


        // 加载插屏广告
        this.iad.loadAD();
    }



    // 广点通的插屏广告接口
    private UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            LogPrinter.v("fuck", "onADReceive");
        }

        @Override
        public void onVideoCached() {
            LogPrinter.v("fuck", "onVideoCached");
        }

        @Override
        public void onNoAD(com.qq.e.comm.util.AdError adError) {
            LogPrinter.v("fuck", "onNoAD");
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(2, TAG,"广点通-插屏：onNoAD ");
            }
        }

        @Override
        public void onADOpened() {
            LogPrinter.v("fuck", "onADOpened");
        }

        @Override
        public void onADExposure() {
            LogPrinter.v("fuck", "onADExposure-广告曝光事件");
            // Event 1 is timed from exposure. The delay is getDelayShowSkipView() seconds, so 2
            // gives 2000 ms. A negative value sends no event 1 at all.
            if(getAdAccount().getDelayShowSkipView() >=0){
                new Handler().postDelayed(() -> {
                    // The guard is checked again when the delayed post runs, because the host may
                    // have detached or started its main activity meanwhile.
                    if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                        getActivity1().onAdEvent(1, TAG,"广点通-插屏");
                    }
                }, getAdAccount().getDelayShowSkipView() * 1000);
            }
        }

        @Override
        public void onADClicked() {
            LogPrinter.v("fuck", "onADClicked");
            // Clicks are reported as event 3 with no message.
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(3, TAG,null);
            }
        }

        @Override
        public void onADLeftApplication() {
            LogPrinter.v("fuck", "onADLeftApplication");

        }

        @Override
        public void onADClosed() {
            LogPrinter.v("fuck", "onADClosed");
            // Unlike the Bytedance interstitial, close is reported as event 4 immediately, with no
            // extra delay.
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(4, TAG,"广点通-插屏：onADDismissed");
            }else {
                LogPrinter.v("fuck", "ADManagerActivity 已经关闭了 不再给它发送时间，否则会产生崩溃！");
            }
        }

        @Override
        public void onRenderSuccess() {
            LogPrinter.v("fuck", "onRenderSuccess");

            // The ad is shown only once it has rendered and the SDK reports it valid. Otherwise a
            // long toast asks the user to load the ad first.
            if (iad != null && iad.isValid()) {
                iad.showAsPopupWindow(); // 展示插屏广告
            } else {
                Toast.makeText(getActivity(), "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onRenderFail() {
            LogPrinter.v("fuck", "onRenderFail");
            // A render failure counts as a load failure, and is reported as event 2.
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(2, TAG,"广点通-插屏：onRenderFail ");
            }
        }
    };


    /**
     * Receives video playback callbacks for the interstitial. Every method only writes a log line.
     */
    public UnifiedInterstitialMediaListener unifiedInterstitialMediaListener = new UnifiedInterstitialMediaListener() {

        @Override
        public void onVideoInit() {
            LogPrinter.v("fuck", "onVideoInit");
        }

        @Override
        public void onVideoLoading() {
            LogPrinter.v("fuck", "onVideoLoading");
        }

        @Override
        public void onVideoReady(long l) {
            LogPrinter.v("fuck", "onVideoReady");
        }

        @Override
        public void onVideoStart() {
            LogPrinter.v("fuck", "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            LogPrinter.v("fuck", "onVideoPause");
        }

        @Override
        public void onVideoComplete() {
            LogPrinter.v("fuck", "onVideoComplete");
        }

        @Override
        public void onVideoError(AdError adError) {
            LogPrinter.v("fuck", "onVideoError");
        }

        @Override
        public void onVideoPageOpen() {
            LogPrinter.v("fuck", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose() {
            LogPrinter.v("fuck", "onVideoPageClose");
        }
    };



}
