/*
 * Shows a Tencent GDT splash ad inside the fragment's ad container and reports its lifecycle to a
 * host activity reached through getActivity1(). The host calls showAd, which stores the AdAccount
 * and has SplashAD fetch the ad and show it in pnl_ad_container. The listener sends event 1 a
 * configured delay after the ad loads, event 2 on no fill, event 3 on click and event 4 on
 * dismissal. Each is sent only while the host exists and has not started its main activity.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

public class GDTFragment extends MFragment {

    String TAG = "gdt";
    /**
     * Root view from onCreateView. It must exist before showAd reads the container from it.
     */
    View viewGroup=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup =   inflater.inflate(R.layout.fragment_gdt,container,false);

        // 广告位信息
        TextView tvAdInfo = viewGroup.findViewById(R.id.tv_ad_info);
        if(tvAdInfo != null){
            // The ad-info label is shown only in debug builds.
            tvAdInfo.setVisibility(LogPrinter.debug?View.VISIBLE : View.GONE);
        }

        // Registers this fragment with the host under a display label.
        getActivity1().onFragmentLoaded(this, "gdt");

        return viewGroup;
    }

    @Override
    public void showAd(AdAccount adAccount) {
        setAdAccount(adAccount);
        loadAd((ViewGroup) viewGroup.findViewById(R.id.pnl_ad_container), getAdAccount());
    }


    private void loadAd(ViewGroup container,final AdAccount adAccount){
        // Unlike the interstitial fragments, this calls initGDT on every load without checking
        // isGDTInited first.
        getActivity1().getApp().initGDT(adAccount.getAppId());

        SplashAD splashAD = new SplashAD(getActivity(),  adAccount.getSlotId(), splashADListener);
        // Fetches the splash ad and shows it inside the container that showAd passed in, so the ad
        // stays within this fragment's layout.
        splashAD.fetchAndShowIn(container);
    }

    private SplashADListener splashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            // Dismissal is reported as event 4 only while the host is still waiting. Otherwise it
            // is just logged.
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(4, TAG,"广点通：onADDismissed");
            }else {
                LogPrinter.v("fuck", "ADManagerActivity 已经关闭了 不再给它发送时间，否则会产生崩溃！");
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(2, TAG,"广点通：onNoAD ");
            }
        }

        @Override
        public void onADPresent() {

        }

        @Override
        public void onADClicked() {
            if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                getActivity1().onAdEvent(3, TAG,null);
            }
        }

        @Override
        public void onADTick(long l) {

        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long l) {
            // Event 1 is timed from load rather than exposure. The delay is getDelayShowSkipView()
            // seconds, so 5 gives 5000 ms, and a negative value sends nothing.
            if(getAdAccount().getDelayShowSkipView() >=0){
                new Handler().postDelayed(() -> {
                    if(getActivity1() != null && !getActivity1().isMainActivityStarted()){
                        getActivity1().onAdEvent(1, TAG,null);
                    }
                }, getAdAccount().getDelayShowSkipView() * 1000);
            }
        }
    };

}
