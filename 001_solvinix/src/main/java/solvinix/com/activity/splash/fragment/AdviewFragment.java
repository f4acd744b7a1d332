/*
 * Loads a splash ad through the jalnotra library's spread manager and drives the host activity
 * with onAdEvent codes. showAd stores the account. loadAd then initialises the library, requests
 * the ad and attaches the listener, and onRenderSuccess later shows the ad in adContainer.
 * Skip-view timing goes through a Handler message rather than a posted runnable. The canJump flag,
 * shared by onPause, onResume and jump, holds the close notice back while the page is paused.
 */
package solvinix.com.activity.splash.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotra.open.AdManager;
import com.jalnotra.open.SpreadManager;
import com.jalnotra.open.interfaces.AdViewSpreadListener;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.view.MFragment;

/**
 * Splash fragment for the jalnotra SpreadManager. Rendering, display, click and close callbacks
 * arrive through adViewSpreadListener.
 */
public class AdviewFragment extends MFragment {
    String TAG = "adview";
    View viewGroup = null;
    boolean adClicked = false;
    /**
     * Created in loadAd and used again by onRenderSuccess to show the rendered ad.
     */
    SpreadManager spreadManager = null;
    /**
     * Looked up once in onCreateView, so loadAd and onRenderSuccess both use the same container.
     */
    ViewGroup adContainer = null;
    /**
     * Message code for the delayed skip-view notice; handler acts only on this what value.
     */
    final int MSG_TELL_ACTIVITY_SHOW_TIME_TICKER = 1001;
    /**
     * Starts false, so the first onResume does not jump.
     */
    boolean canJump = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogPrinter.v("fuck", "AdviewFragement 启动...");
        this.viewGroup = inflater.inflate(R.layout.fragment_adview, container, false);
        this.adContainer = (ViewGroup) this.viewGroup.findViewById(R.id.pnl_ad_container);
        TextView infoTextView = (TextView) this.viewGroup.findViewById(R.id.tv_ad_info);
        if(infoTextView != null){
            infoTextView.setVisibility(LogPrinter.debug?View.VISIBLE:View.GONE);
        }
        /**
         * 广告将在Fragment里进行处理, 完成后，可以通知activityl跳转...
         */
        this.getActivity1().onFragmentLoaded(this, "adview");
        return this.viewGroup;
    }

    @Override
    public void showAd(AdAccount adAccount) {
        this.setAdAccount(adAccount);
        this.loadAd(this.adContainer, this.getAdAccount());
    }

    private void loadAd(ViewGroup adContainer, AdAccount adAccount) {
        this.getActivity1().getApp().initAdview(adAccount.getAppId());
        this.spreadManager = AdManager.createSpreadAd();
        // The account's app id goes both to initAdview and to the request itself, together with
        // the slot id.
        spreadManager.loadSpreadAd(this.getContext(), adAccount.getAppId(), adAccount.getSlotId());
        spreadManager.setSpreadNotifyType(0);
        spreadManager.setBackgroundColor(0);
        spreadManager.setSpreadListener(adViewSpreadListener);
    }

    private final AdViewSpreadListener adViewSpreadListener = new AdViewSpreadListener() {
        /**
         * 广告关闭时的回调，在此进行向主页面的跳转
         */
        @Override
        public void onAdSpreadPrepareClosed() {
            LogPrinter.v("onAdSpreadPrepareClosed...");
            AdviewFragment.this.jump();
        }
        /**
         * 此方法为广告被点击的回调
         */
        @Override
        public void onAdClicked() {
            LogPrinter.v("adiew 点击广告");
            AdviewFragment.this.adClicked = true;
            if (AdviewFragment.this.getActivity1() != null && !AdviewFragment.this.getActivity1().isMainActivityStarted()) {
                AdviewFragment.this.getActivity1().onAdEvent(3, TAG, null);
            }
        }

        @Override
        public void onAdDisplayed() {
            LogPrinter.v("adview 展示广告");
            if (AdviewFragment.this.getActivity1() != null && !AdviewFragment.this.getActivity1().isMainActivityStarted()) {
                // Hides the activity's skip view once the ad is displayed, but only while the
                // activity exists and the main activity has not started.
                AdviewFragment.this.getActivity1().getSkipView().setVisibility(View.GONE);
            }
        }
        /**
         * 广告请求成功的回调，按配置的延迟通知显示跳过按钮
         */
        @Override
        public void onAdReceived() {
            // A negative delay sends nothing. Otherwise seconds become milliseconds, so 2 becomes
            // 2000, and handler below turns the message into code 1.
            if(AdviewFragment.this.getAdAccount().getDelayShowSkipView() >= 0){
                AdviewFragment.this.handler.sendEmptyMessageDelayed(MSG_TELL_ACTIVITY_SHOW_TIME_TICKER, AdviewFragment.this.getAdAccount().getDelayShowSkipView() * 1000);
            }
        }
        /**
         * 此方法为广告请求失败的回调
         * @param closeReason 失败原因
         */
        @Override
        public void onAdFailedReceived(String closeReason) {
            if (AdviewFragment.this.getActivity1() != null && !AdviewFragment.this.getActivity1().isMainActivityStarted()) {
                // The library's reason string is appended to the code 2 message.
                AdviewFragment.this.getActivity1().onAdEvent(2, TAG, "Adview：onAdFailedReceived "+closeReason);
            }
        }


        /**
         * 广告渲染成功后添加到广告容器中展示
         */
        @Override
        public void onRenderSuccess() {
            AdviewFragment.this.spreadManager.showAd(AdviewFragment.this.adContainer);
        }
    };


    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
     * Returning false lets the Handler fall through to its own handleMessage, which is the default
     * here.
     */
    final Handler handler = new Handler((Message message) -> {
        if (message.what == MSG_TELL_ACTIVITY_SHOW_TIME_TICKER) {
            // The activity is checked when the message is delivered, because the main activity may
            // have started during the delay.
            if (AdviewFragment.this.getActivity1() != null && !AdviewFragment.this.getActivity1().isMainActivityStarted()) {
                AdviewFragment.this.getActivity1().onAdEvent(1, TAG, null);
            }
            return false;
        }
        return false;
    });

    @Override
    public void onPause() {
        super.onPause();
        LogPrinter.v("++++++++++++++++++++AdviewFragment onPause...");
        // Cleared so that a close while paused only sets the flag again inside jump.
        this.canJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogPrinter.v("++++++++++++++++++++AdviewFragment onResume...");
        // True only when the ad closed while the page was paused; the deferred close is sent now.
        if (this.canJump) {
            this.jump();
        }
        this.canJump = true;
    }

    /**
     * Uses the same handshake as the listener: a true flag sends code 4, and a false flag is set
     * to true so the next onResume sends it. Example: the ad closes during a pause, the flag
     * becomes true, and resuming sends code 4.
     */
    private void jump() {
        if (this.canJump) {
            this.getActivity1().onAdEvent(4, TAG, "Adview：时间到 或 用户点击广告后又返回到广告展示界面");
        } else {
            this.canJump = true;
        }
    }
}
