/*
 * Shows a splash ad from the com.qq.e splash SDK while the app's required data loads, then opens
 * solvinix_2 and finishes. onCreate queues data loading and the splash step on the main-thread
 * handler. On API 23+ the splash first waits for permission grants, and a refused necessary grant
 * brings up a dialog offering settings or closing. Once the splash is shown, a one-second
 * countdown on tvCounter runs for minLoadTime ticks and then asks for the main screen. That
 * request only goes through once dataLoaded is set; if loading finishes after minLoadTime, the
 * load callback sends the request itself.
 */
package solvinix.com.activity.splashOld;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.sm.utils.AppRunCounterUtils;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solvinix.com.R;
import solvinix.com.activity.tabhost.solvinix_2;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.log.LogPrint;
import solvinix.com.utils.Common;

// 广点通SDK
public class ActivitySplashGDTAd extends BaseActivity implements SplashADListener {
    /**
     * Countdown ticks already taken. It is compared with minLoadTime on each MSG_TIMER_COUNTER and
     * never reset, so a countdown restarted from onResume continues from where it stopped.
     */
    int counter;
    /**
     * Seconds; set to 5 in onCreate. It is both the countdown length and, times 1000, the
     * millisecond threshold the data callback measures from startTime.
     */
    int minLoadTime;// 最低加载时间
    long startTime;// 开始时间
    /**
     * dataLoaded gates PRE_SHOW_MAIN_ACTIVITY. mainStarted is set in showMainScr so later
     * SHOW_MAIN_ACTIVITY messages do nothing. In this class interrupted is only ever assigned
     * false.
     */
    boolean mainStarted, dataLoaded, interrupted;
    /**
     * Set once the denial dialog is answered, so the next onResume checks necessaryPermissions
     * again.
     */
    boolean needRefreshPermission;
    /**
     * Only these three decide whether the splash is shown. optionalPermissions are requested in
     * the same call, but refusing them does not block.
     */
    String[] necessaryPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    String[] optionalPermissions = new String[]{};
    /**
     * A returning result with this request code goes straight to the main screen.
     */
    final int RCODE_KP_BROWSER = 101;
    final int MSG_LOAD_DATA = 0x1001;//加载主要数据
    final int PRE_SHOW_MAIN_ACTIVITY = 0x0102;//预备显示首页
    final int SHOW_MAIN_ACTIVITY = 0x0103;//显示首页
    final int MSG_SHOW_SPLASH = 0x0104;//显示闪屏
    final int MSG_TIMER_COUNTER = 0x0105;//计时器
    final int MSG_CLOSE_ME = 0x0106;// 关闭活动


    private ViewGroup container;
    private TextView tvCounter;
    private SplashAD splashAD = null;
    String appId, slotId;

    /**
     * Set when the ad is clicked. While true, timer ticks stop rescheduling; onResume clears it
     * and restarts the countdown.
     */
    private boolean paused = false;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Shows tvCounter with the full count and hands it to SplashAD as the skip view, then starts
     * fetching the ad into adContainer. The click listener sends SHOW_MAIN_ACTIVITY directly, so
     * tapping the counter skips both the countdown and the dataLoaded check.
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        tvCounter.setText(String.format("%d秒跳过", minLoadTime));
        tvCounter.setVisibility(View.VISIBLE);
        splashAD = new SplashAD(activity, tvCounter, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
        tvCounter.setClickable(true);
        tvCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreenMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        // getStringExtra gives null for a missing extra, and these values reach SplashAD
        // unchanged.
        setAppId(getIntent().getStringExtra("appId"));
        setSlotId(getIntent().getStringExtra("slotId"));
        // Taken before any permission dialog, so the elapsed-time check in the data callback also
        // counts time spent on permissions.
        startTime = System.currentTimeMillis();
        minLoadTime = 5;
        container = (ViewGroup) findViewById(R.id.splash_container);
        tvCounter = (TextView) findViewById(R.id.tv_counter);
        // Location is added as an optional permission when the run count is a multiple of 10, e.g.
        // on run 10 or 20 but not on run 11.
        int runTime = AppRunCounterUtils.getRunTimes(this, true);
        if (runTime % 10 == 0) {
            optionalPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
        // Both messages run after onCreate returns, in this order, so data loading starts before
        // the permission check and the splash.
        handler.sendEmptyMessage(MSG_LOAD_DATA);
        handler.sendEmptyMessage(MSG_SHOW_SPLASH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RCODE_KP_BROWSER:
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown after an ad click paused it. The tick handler removes pending
        // ticks first, so this cannot start a second chain.
        if (isPaused()) {
            setPaused(false);
            handler.sendEmptyMessage(MSG_TIMER_COUNTER);
        }
        // Re-checks necessary permissions on return, e.g. from the settings screen. If the helper
        // returns true the splash is shown; otherwise the flag is cleared so later resumes skip
        // this check.
        if (needRefreshPermission) {
            if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, 0x400)) {
                showSplash();
            } else {
                needRefreshPermission = false;
            }
        }
    }

    /**
     * Maps each permission whose result is -1 (PackageManager.PERMISSION_DENIED) to false. Granted
     * permissions are absent, so an empty map means nothing was refused.
     */
    private HashMap<String, Object> hasAllPermissionsGranted(String[] permissions, int[] grantResults) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == -1) {//被拒绝的权限
                hashMap.put(permissions[i], false);
            }
        }
        return hashMap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x400://权限返回码
                // Only necessaryPermissions are checked here, so a refused optional location grant
                // still leads to the splash.
                if (PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions)) {
                    showSplash();
                } else {
                    Spanned msg = Html.fromHtml(String.format("<small>我们需要两项必要启动权限<br>1、存储权限：用于存储数据<br>2、电话权限：用于保障账户安全<small>"));
                    Common.showDialog(getContext(), "提示", msg, "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE, the "去设置" button, which opens
                            // settings. The other button queues MSG_CLOSE_ME. Either way
                            // needRefreshPermission is set.
                            if (which == -1) {
                                PermissionsUtils.jumpToPermissions(getContext());
                            } else {
                                handler.sendEmptyMessage(MSG_CLOSE_ME);
                            }
                            needRefreshPermission = true;
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, here the UI
     * thread. Every case below therefore runs on that thread, one message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA://加载必要数据到内存
                    loadPrimary2Memory();
                    break;
                case PRE_SHOW_MAIN_ACTIVITY://预备显示主界面
                    // Drops any queued duplicates, so several requests collapse into this one
                    // check.
                    handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
                    // Example: data loaded at 2 s and the countdown ends at about 5 s, so the
                    // check passes here. If data is still loading, nothing happens and the load
                    // callback sends the request later.
                    if (dataLoaded && (!interrupted) && (!mainStarted)) {
                        handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                    }
                    break;
                case SHOW_MAIN_ACTIVITY:
                    if (!mainStarted) {
                        showMainScr();
                    }
                    break;
                case MSG_SHOW_SPLASH://显示闪屏
                    // 如果API版本>=23,检测权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkAndRequestPermission();
                    } else {
                        //正式显示广告
                        showSplash();
                    }
                    break;
                case MSG_TIMER_COUNTER://SKIP计数
                    // Keeps at most one tick pending, even when showSplash and onResume both send
                    // one.
                    handler.removeMessages(MSG_TIMER_COUNTER);
                    if (!isPaused()) {
                        // With minLoadTime 5, ticks at counter 0 to 4 show 5 down to 1 and each
                        // schedules the next tick one second later. The tick at counter 5 requests
                        // the main screen, about five seconds after the first tick.
                        if (counter >= minLoadTime) {
                            handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                        } else {
                            tvCounter.setText(String.format("%d秒跳过", minLoadTime - counter));
                            counter++;
                            handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 1000);
                        }
                    }
                    break;
                case MSG_CLOSE_ME:
                    finish();
                    break;
            }
        }
    };

    /**
     * On success, marks dataLoaded and requests the main screen itself once more than minLoadTime
     * seconds have passed since onCreate. The countdown sends its request only once, at its end.
     * Example: success at 6200 ms is more than 5000, so a request is sent. Success at 3000 ms
     * sends nothing, and the countdown's later request finds dataLoaded true.
     */
    private void loadPrimary2Memory() {
        getApp().loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                dataLoaded = true;
                long current = System.currentTimeMillis();
                int min = minLoadTime * 1000;
                if (current - startTime > min) {
                    handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                }
            }

            @Override
            public void onDataLoadError(Exception e) {
                LogPrint.e("abc", "loadNesseryData error: " + e);
                // Same path as success, so the countdown can still open the main screen.
                onDataLoadSuccess();
            }
        });
    }

    /**
     * mainStarted is set before anything else so already-queued SHOW_MAIN_ACTIVITY messages are
     * ignored. The activity finishes even when it was destroyed and solvinix_2 is not started.
     */
    private void showMainScr() {
        mainStarted = true;
        if (!isDestroyed()) {//活动页面没有被关闭
            Common.startActivity(this, solvinix_2.class, null, null);
        }
        finish();
    }

    /**
     * Reached from several paths: pre-23 devices, a granted permission result and the onResume
     * re-check. Each call builds a new SplashAD, while the tick message is deduplicated by the
     * handler.
     */
    private void showSplash() {
        fetchSplashAD(this, container, tvCounter, getAppId(), getSlotId(), this, 0);
        handler.sendEmptyMessage(MSG_TIMER_COUNTER);
    }

    /**
     * Clears both flags before sending, so this path passes the mainStarted guard even if the main
     * screen was already requested.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_counter:
                interrupted = false;
                mainStarted = false;
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                break;
        }
    }

    @Override
    public void onADClicked() {
        // Pauses the countdown while the ad's target is open; onResume restarts it.
        setPaused(true);
    }

    @Override
    public void onADDismissed() {
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Only logs. The countdown runs independently of the ad, so the main screen still opens
        // when it ends.
        Log.e("abc", "no ad...");
        Log.e("AD_DEMO", "LoadSplashADFail, eCode=" + adError.getErrorMsg() + "/adError.code:" + adError.getErrorCode());
    }

    @Override
    public void onADExposure() {
        LogPrint.e("abc", "onADExposure..." );
    }

    @Override
    public void onADLoaded(long l) {
        LogPrint.v("fuck","广告加载完成");
    }

    /**
     * Missing necessary and optional permissions go into one request under code 0x400, the code
     * onRequestPermissionsResult handles. When nothing is missing, the splash shows at once.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        lackedPermission.addAll(PermissionsUtils.getNeedRequestPermissions(getContext(), necessaryPermissions));
        lackedPermission.addAll(PermissionsUtils.getNeedRequestPermissions(getContext(), optionalPermissions));
        // 权限都已经有了
        if (lackedPermission.size() == 0) {
            //正式显示广告
            showSplash();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 0x400);//请求所缺的所有权限
        }
    }
}
