/*
 * Shows a chosen promotional splash image with a skip counter while three data sets load on a
 * background thread, then opens solvinix_2 and finishes. Every step runs as a message on one
 * Handler: onCreate queues the load, the image display and a one-second countdown. The main screen
 * opens once the load is done and the countdown has reached minLoadTime, unless the user skips via
 * the counter or taps the image. Tapping the image opens a browser and moves on when it returns.
 * The dataLoaded, interrupted and mainStarted flags decide which path starts the main screen.
 */
package solvinix.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sm.beans.KPInfo;
import com.sm.common.Common;
import com.sm.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ActivitySplash extends BaseActivity {

    ImageView ivSplash;
    TextView tvCounter;

    boolean interrupted;
    boolean mainStarted;

    boolean dataLoaded;

    long startTime;
    int minLoadTime;
    int counter;
    int kpIndex;

    KPInfo kpInfo;

    final int RCODE_KP_BROWSER = 101;

    final int MSG_INI = 1793;
    final int MSG_LOAD_DATA = 4097;

    final int PRE_SHOW_MAIN_ACTIVITY = 258;
    final int SHOW_MAIN_ACTIVITY = 259;
    final int MSG_SHOW_SPLASH = 260;
    final int MSG_TIMER_COUNTER = 261;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);


        // The index picks an entry from the locally stored splash list and defaults to 0 when the
        // extra is absent; showSplash and onClick both read it.
        setKpIndex(getIntent().getIntExtra("kpindex", 0));
        startTime = System.currentTimeMillis();

        // This value is in seconds: it bounds the countdown ticks, and the loader thread scales it
        // to milliseconds.
        minLoadTime = 5;

        tvCounter = (TextView) findViewById(R.id.tv_counter);
        ivSplash = (ImageView) findViewById(R.id.iv_splash);

        iniUMeng();

        handler.sendEmptyMessage(MSG_LOAD_DATA);
        handler.sendEmptyMessage(MSG_SHOW_SPLASH);
        handler.sendEmptyMessage(MSG_TIMER_COUNTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the browser opened by an image tap goes straight to the main screen,
        // bypassing the PRE_SHOW_MAIN_ACTIVITY check that interrupted would fail.
        if (requestCode == RCODE_KP_BROWSER) {
            handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Exceptions from the analytics call are caught and ignored so they cannot stop the
        // lifecycle callback.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            MobclickAgent.onPause(this);
        } catch (Exception ex) {
        }
    }

    private void iniUMeng() {
        try {
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.updateOnlineConfig(this);
        } catch (Exception ex) {
        }
    }

    // 装载主要字库到内存
    private void loadPrimary2Memory() {
        new Thread() {
            @Override
            public void run() {

                // These three loads run off the UI thread, and dataLoaded is set only after all of
                // them have returned.
                getDataCenter().getCCTK();

                getDataCenter().getAutoCompleteHZ();

                getDataCenter().getAutoCompleteZM();

                dataLoaded = true;

                long endTime = System.currentTimeMillis();
                int minLoadTimeMillis = minLoadTime * 1000;

                // Loading outlasted the countdown, so the timer has already given up waiting
                if (endTime - startTime > minLoadTimeMillis) {
                    handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadPrimary2Memory();
                    break;

                case PRE_SHOW_MAIN_ACTIVITY:

                    // Both the timer and the loader thread can post this message, so pending
                    // copies are dropped and mainStarted lets only the first passing check go on.
                    // Example: if the load finishes at 3 s, the thread posts nothing and the
                    // timer's post at 5 s proceeds; if it finishes at 7 s, the 5 s post finds
                    // dataLoaded false and the thread's post at 7 s proceeds.
                    handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);

                    if (dataLoaded && !interrupted && !mainStarted) {

                        mainStarted = true;
                        handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                    }

                    break;


                case SHOW_MAIN_ACTIVITY:

                    showMainScr();
                    break;


                case MSG_SHOW_SPLASH:
                    showSplash();
                    break;


                case MSG_TIMER_COUNTER:


                    handler.removeMessages(MSG_TIMER_COUNTER);

                    // counter starts at 0 and rises once per tick, so with minLoadTime 5 the check
                    // passes on the sixth tick, about five seconds after onCreate, and the
                    // countdown then stops rescheduling itself.
                    if (counter >= minLoadTime) {
                        handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                    } else {

                        tvCounter.setText(String.format("点击跳过", minLoadTime - counter));
                        counter++;
                        handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 1000);
                    }

                    break;
            }
        }
    };

    private void showMainScr() {
        Common.startActivity(ActivitySplash.this, solvinix_2.class, null, null);
        finish();
    }

    private void showSplash() {
        // The kpInfo stored here is also read by the image click for its analytics event.
        kpInfo = getApp().getLocalSettings().getKpUserDefine(). //
                getData().get(getKpIndex());
        ImageLoader.getInstance().displayImage(kpInfo.getImg(), //
                ivSplash);

        tvCounter.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getContext(), "tg_kaiping", kpInfo.getId());
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_splash:
                MobclickAgent.onEvent(getContext(), "tg_kaiping_click", kpInfo.getId());

                // Setting interrupted blocks the countdown and loader path, so the main screen
                // opens only when the browser returns through onActivityResult.
                interrupted = true;
                String url = getApp().getLocalSettings().getKpUserDefine(). //
                        getData().get(getKpIndex()).getUrl();
                String title = getApp().getLocalSettings().getKpUserDefine(). //
                        getData().get(getKpIndex()).getTitle();
                Common.startActivityForResult(getContext(), ActivityIEBrowser.class, //
                        Common.nBundle(new String[]{"title", "url"}, //
                                new String[]{title, url}),
                        RCODE_KP_BROWSER);
                break;

            case R.id.tv_counter:

                // Marking mainStarted first stops a later PRE_SHOW_MAIN_ACTIVITY from starting the
                // main screen a second time.
                mainStarted = true;
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                break;

            default:
                break;
        }

    }

    public int getKpIndex() {
        return kpIndex;
    }

    public void setKpIndex(int kpIndex) {
        this.kpIndex = kpIndex;
    }

}
