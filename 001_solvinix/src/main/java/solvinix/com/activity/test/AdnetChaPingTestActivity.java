/*
 * Manual test screen for a com.qq.e interstitial ad and the CountDownView widget. Button clicks
 * routed to onClick either create and load the interstitial, show it as a popup once it is valid,
 * or run a ten-second countdown that shows a toast when it ends. The interstitial is held in iad,
 * which is shared by loading, showing and onDestroy, and onDestroy releases it.
 */
package solvinix.com.activity.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.view.CountDownView;

public class AdnetChaPingTestActivity extends BaseActivity {

    private UnifiedInterstitialAD iad;
    /**
     * Placement id used to create the interstitial; getIAD compares against it to decide whether
     * the current instance can be reused.
     */
    private String posId = "YOUR_POS_ID";


    /**
     * Bound to the looper of the thread that creates the activity; handleMessage reads msg.what
     * and does nothing with it.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_adnet_chaping);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad object when the screen goes away; iad stays null if the load button was
        // never pressed.
        if (null != iad) {
            iad.destroy();
        }
    }

    /**
     * Only onNoAD does anything, logging that no ad came back; every other callback is empty.
     */
    private UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {

        @Override
        public void onNoAD(AdError adError) {
            LogPrinter.v("fuck", "onNoAD");
        }


        @Override
        public void onADReceive() {
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADOpened() {
        }

        @Override
        public void onADClosed() {
        }

        @Override
        public void onRenderSuccess() {
        }

        @Override
        public void onRenderFail() {
        }
    };

    public void onBackClick(View view) {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_load:
                // The ad is fetched or built and its video options applied before the request; the
                // toast appears as soon as the request is issued, not when onADReceive fires.
                iad = getIAD();
                setVideoOption();
                iad.loadAD();

                Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();


                break;

            case R.id.btn_display:
                showAsPopup();
                break;


            case R.id.btn_startCounter:
                CountDownView cdv_counter = findViewById(R.id.cdv_counter);
                // Counts down from 10; the listener set next shows a toast when the countdown
                // finishes.
                cdv_counter.setCountdownTime(10);

                cdv_counter.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
                    @Override
                    public void countDownFinished() {
                        Toast.makeText(getContext(), "倒计时结束", Toast.LENGTH_SHORT).show();
                    }
                });
                cdv_counter.startCountDown();

                break;


        }
    }


    private UnifiedInterstitialAD getIAD() {
        String posId = getPosId();
        // Because getPosId returns this same field, the comparison holds whenever an ad already
        // exists, so the current instance is returned; a new one with both listeners is created
        // when iad is null.
        if (iad != null && this.posId.equals(posId)) {
            return iad;
        }

        this.posId = posId;

        if (null != iad) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(this, posId, unifiedInterstitialADListener);
            iad.setMediaListener(unifiedInterstitialMediaListener);
        }
        return iad;
    }

    private void setVideoOption() {
        try {
            VideoOption.Builder builder = new VideoOption.Builder();
            // The result of this first build is discarded; the options actually applied come from
            // the second build, with autoplay muted and the detail page unmuted.
            builder.build();
            VideoOption option = builder.setAutoPlayMuted(true).setAutoPlayPolicy(0)
                    .setDetailPageMuted(false).build();

            iad.setVideoOption(option);

            // Both duration bounds are passed as 0; any exception thrown while configuring is
            // caught and only logged, so the caller still goes on to loadAD.
            iad.setMinVideoDuration(0);
            iad.setMaxVideoDuration(0);

            LogPrinter.v("fuck", "没有出错呀.....");
        } catch (Exception e) {
            LogPrinter.v("fuck", "出错了");
        }
    }

    private void showAsPopup() {
        // The ad is shown only if one was created and reports itself valid; otherwise a long toast
        // asks the user to load it first.
        if (iad != null && iad.isValid()) {
            LogPrinter.v("fuck", "xxxxx");
            iad.showAsPopupWindow();
        } else {
            Toast.makeText(this,
                    "请加载广告后再进行展示 ！ ",
                    Toast.LENGTH_LONG).show();
        }
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    /**
     * Attached to each ad that getIAD builds; all of its video callbacks are empty.
     */
    public UnifiedInterstitialMediaListener unifiedInterstitialMediaListener = new UnifiedInterstitialMediaListener() {

        @Override
        public void onVideoInit() {
        }

        @Override
        public void onVideoLoading() {
        }

        @Override
        public void onVideoReady(long l) {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError(AdError adError) {
        }

        @Override
        public void onVideoPageOpen() {
        }

        @Override
        public void onVideoPageClose() {
        }
    };
}
