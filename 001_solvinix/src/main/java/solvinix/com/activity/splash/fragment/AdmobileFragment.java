/*
 * Shows one splash ad from the ADSuyi library and reports its progress to the host activity as
 * numeric codes through onAdEvent. onCreateView inflates the layout and announces the fragment
 * with onFragmentLoaded. The activity then calls showAd with an AdAccount, and loadAd initialises
 * the library with the account's app id and requests its slot id. Listener callbacks send code 2
 * on failure, code 1 after the configured skip-view delay and code 3 on click. Close and skip go
 * through jumpWhenCanClick, which uses the canJumpImmediately flag, shared with onPause and
 * onResume, to hold the close notice (code 4) back while the page is paused.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

public class AdmobileFragment extends MFragment {
    String TAG = "admobile";
    View viewGroup = null;
    ADSuyiSplashAd adSuyiSplashAd;
    /**
     * Starts false, so the first onResume, which runs before any close can be pending, does not
     * jump.
     */
    public boolean canJumpImmediately = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // showAd and loadAd look up the ad container inside this view, so showAd depends on
        // onCreateView having set it first.
        this.viewGroup = inflater.inflate(R.layout.fragment_admobile, container, false);
        TextView infoTextView = (TextView) this.viewGroup.findViewById(R.id.tv_ad_info);
        if(infoTextView != null){
            infoTextView.setVisibility(LogPrinter.debug?View.VISIBLE:View.GONE);
        }
        /**
         * 广告将在Fragment里进行处理, 完成后，可以通知activityl跳转...
         */
        this.getActivity1().onFragmentLoaded(this, TAG);
        return this.viewGroup;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * onPause 时清除跳转标记，onResume 时若标记仍在则完成跳转；
     * 广告在页面失焦期间关闭时，跳转推迟到页面恢复后进行
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a close or skip arriving while paused only sets the flag again in
        // jumpWhenCanClick instead of sending code 4.
        this.canJumpImmediately = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the normal pause and resume cycle this is true only if jumpWhenCanClick ran during
        // the pause, meaning the ad closed or was skipped while the page was hidden; the deferred
        // code 4 goes out now.
        if (this.canJumpImmediately) {
            /**
             * 完成广告逻辑...
             */
            this.jumpWhenCanClick();
        }
        // Set after the check, so a close that comes while the page is visible is forwarded at
        // once.
        this.canJumpImmediately = true;
    }

    /**
     * With the flag true, the close is forwarded as code 4 unless the main activity has already
     * started. With it false (paused, or before the first resume) the method only sets it to true,
     * and the next onResume sends code 4. Example: the ad closes while paused, the flag goes from
     * false to true, and onResume then sees true and jumps.
     */
    private void jumpWhenCanClick() {
        if (this.canJumpImmediately) {
            if (this.getActivity1() != null && !this.getActivity1().isMainActivityStarted()) {
                this.getActivity1().onAdEvent(4, TAG, "Admobile：onAdClose");
            }
        } else {
            this.canJumpImmediately = true;
        }
    }

    @Override
    public void showAd(AdAccount adAccount) {
        LogPrinter.v(adAccount.getJSONObject().toString());
        this.setAdAccount(adAccount);
        this.loadAd((ViewGroup) viewGroup.findViewById(R.id.pnl_ad_container), this.getAdAccount());
    }

    private void loadAd(ViewGroup adContainer, AdAccount adAccount) {
        LogPrinter.v("准备开始读取广告");
        // The library is initialised with this account's app id before the ad object is created
        // and loaded.
        this.getActivity1().getApp().initAdmobile(adAccount.getAppId());
        adSuyiSplashAd = new ADSuyiSplashAd(this, adContainer);
        adSuyiSplashAd.setListener(new ADSuyiSplashAdListener() {
            /**
             * 广告加载错误
             */
            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                // Stays empty when the library passes a null error, so code 2 is still sent, with
                // an empty message.
                String erroString ="";
                if(adSuyiError != null){
                    erroString = adSuyiError.toString();
                }
                LogPrinter.v(String.format("%s- onAdFailedToLoad=>%s",TAG,erroString));
                if (AdmobileFragment.this.getActivity1() != null && !AdmobileFragment.this.getActivity1().isMainActivityStarted()) {
                    AdmobileFragment.this.getActivity1().onAdEvent(2, TAG, erroString);
                }
            }

            /**
             * 广告曝光回调
             * @param adSuyiAdInfo 广告信息
             */
            @Override
            public void onAdExpose(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v(String.format("%s- onAdLoaded=> %s",TAG,"广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败"));
                // A negative delay sends no skip-view notice. Otherwise the value is in seconds: 2
                // becomes a 2000 ms post, and 0 posts at once. The activity check is repeated
                // inside the runnable because the main activity may start during the delay.
                if(getAdAccount().getDelayShowSkipView() >= 0){
                    new Handler().postDelayed(() -> {
                        if (AdmobileFragment.this.getActivity1() != null && !AdmobileFragment.this.getActivity1().isMainActivityStarted()) {
                            AdmobileFragment.this.getActivity1().onAdEvent(1, TAG, null);
                        }
                    }, getAdAccount().getDelayShowSkipView()*1000);
                }
            }

            /**
             * 广告点击回调
             * @param adSuyiAdInfo 广告信息
             */
            @Override
            public void onAdClick(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v(String.format("%s- onAdClicked=> %s",TAG,"广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败"));
                if (AdmobileFragment.this.getActivity1() != null && !AdmobileFragment.this.getActivity1().isMainActivityStarted()) {
                    AdmobileFragment.this.getActivity1().onAdEvent(3, TAG, null);
                }
            }

            /**
             * 广告关闭回调，需要在此进行页面跳转
             * @param adSuyiAdInfo
             */
            @Override
            public void onAdClose(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告关闭回调，需要在此进行页面跳转");
                // Close and skip share the same path, so either one ends the splash once the page
                // is visible.
                AdmobileFragment.this.jumpWhenCanClick();
            }


            @Override
            public void onADTick(long l) {
                LogPrinter.v("倒计时剩余时长（单位秒）"+l);
            }

            @Override
            public void onAdReceive(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告获取成功回调... ");
            }

            /**
             * 用户跳过
             * @param adSuyiAdInfo 广告信息
             */
            @Override
            public void onAdSkip(ADSuyiAdInfo adSuyiAdInfo) {
                LogPrinter.v("广告跳过回调，不一定准确，埋点数据仅供参考... ");
                AdmobileFragment.this.jumpWhenCanClick();
            }
        });
        // Loading begins here, and every later step arrives through the listener set above.
        adSuyiSplashAd.loadAd(adAccount.getSlotId());
    }


}
