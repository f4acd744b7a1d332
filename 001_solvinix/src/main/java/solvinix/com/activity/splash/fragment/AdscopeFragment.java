/*
 * Runs a splash ad from the beizi fusion library and reports it to the host activity through
 * onAdEvent codes: 2 on load failure, 1 after the skip-view delay, 3 on click and 4 on close.
 * After onFragmentLoaded, the activity calls showAd. loadAd then initialises the library with the
 * app id, builds the SplashAd with the slot id and the listener, and requests it. onAdLoaded shows
 * the ad in the container. The canJumpImmediately flag, shared by onPause, onResume and
 * jumpWhenCanClick, defers the close notice until the page is resumed.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

public class AdscopeFragment extends MFragment {
    String TAG = "adscope";
    View viewGroup = null;
    SplashAd splashAd;

    public boolean canJumpImmediately = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewGroup = inflater.inflate(R.layout.fragment_adscope, container, false);
        TextView infoTextView = (TextView) this.viewGroup.findViewById(R.id.tv_ad_info);
        if(infoTextView != null){
            infoTextView.setVisibility(LogPrinter.debug?View.VISIBLE:View.GONE);
        }
        /**
         * 广告将在Fragment里进行处理, 完成后，可以通知activityl跳转...
         */
        this.getActivity1().onFragmentLoaded(this, "adscope");

        return this.viewGroup;
    }

    @Override
    public void onDestroy(){
        // The ad exists only after showAd has run, so a fragment destroyed before that skips the
        // cancel.
        if (splashAd != null) {
            splashAd.cancel(this.getContext());
        }
        super.onDestroy();
    }

    /**
     * onPause 时清除跳转标记，onResume 时若标记仍在则完成跳转；
     * 广告在页面失焦期间关闭时，跳转推迟到页面恢复后进行
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a close during the pause only sets the flag again instead of sending
        // code 4.
        this.canJumpImmediately = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // True here only when the ad closed while the page was paused; the deferred code 4 is sent
        // now.
        if (this.canJumpImmediately) {
            /**
             * 完成广告逻辑...
             */
            this.jumpWhenCanClick();
        }
        this.canJumpImmediately = true;
    }

    /**
     * A true flag forwards code 4 unless the main activity has already started. A false flag is
     * only set to true, so onResume finishes the jump. Example: a close while paused turns false
     * into true, and the next resume jumps.
     */
    private void jumpWhenCanClick() {
        if (this.canJumpImmediately) {
            if (this.getActivity1() != null && !this.getActivity1().isMainActivityStarted()) {
                this.getActivity1().onAdEvent(4, TAG, "Adscope：onAdClose");
            }
        } else {
            this.canJumpImmediately = true;
        }
    }


    @Override
    public void showAd(AdAccount adAccount) {
        LogPrinter.v("fuck",adAccount.getJSONObject().toString());
        this.setAdAccount(adAccount);
        this.loadAd((ViewGroup) viewGroup.findViewById(R.id.pnl_ad_container), this.getAdAccount());
    }

    private void loadAd(ViewGroup adContainer, AdAccount adAccount) {
        this.getActivity1().getApp().initAdscope(adAccount.getAppId());
        // The listener captures adContainer, so onAdLoaded can show the ad in the same container
        // passed to loadAd.
        splashAd = new SplashAd(this.getContext(), null, adAccount.getSlotId(), new AdListener() {
            @Override
            public void onAdTick(long millisUntilFinished) {

            }
            @Override
            public void onAdShown() {
                LogPrinter.v("fuck", String.format("%s- onAdShown",TAG));

            }
            @Override
            public void onAdClicked() {
                LogPrinter.v("fuck", String.format("%s- onAdClicked",TAG));
                if (AdscopeFragment.this.getActivity1() != null && !AdscopeFragment.this.getActivity1().isMainActivityStarted()) {
                    AdscopeFragment.this.getActivity1().onAdEvent(3, TAG, null);
                }
            }
            @Override
            public void onAdLoaded() {
                LogPrinter.v("fuck", String.format("%s- onAdLoaded",TAG));
                // A negative delay sends no skip-view notice. Otherwise seconds become
                // milliseconds, so 3 becomes 3000, and the started check runs again when the post
                // fires.
                if(getAdAccount().getDelayShowSkipView() >= 0){
                    new Handler().postDelayed(() -> {
                        if (AdscopeFragment.this.getActivity1() != null && !AdscopeFragment.this.getActivity1().isMainActivityStarted()) {
                            AdscopeFragment.this.getActivity1().onAdEvent(1, TAG, null);
                        }
                    }, getAdAccount().getDelayShowSkipView()*1000);
                }
                // The ad is shown only once it has loaded. The skip-view post above is queued
                // first but always runs on a later pass of the message loop.
                if (splashAd != null) {
                    splashAd.show(adContainer);
                }
            }
            @Override
            public void onAdFailedToLoad(int error) {
                LogPrinter.v("fuck", String.format("%s- onAdFailedToLoad",TAG));
                if (AdscopeFragment.this.getActivity1() != null && !AdscopeFragment.this.getActivity1().isMainActivityStarted()) {
                    // The library's numeric error code is folded into the code 2 message text.
                    AdscopeFragment.this.getActivity1().onAdEvent(2, TAG, "Adscope：onError code="+error);
                }
            }
            @Override
            public void onAdClosed() {
                LogPrinter.v("fuck", String.format("%s- onAdClosed",TAG));
                // Close goes through the pause-aware path rather than sending code 4 directly.
                AdscopeFragment.this.jumpWhenCanClick();
            }
        }, 3000L);
        splashAd.loadAd(768, 1000);

    }

}
