/*
 * Runs a splash screen with no ad view: the counter stays hidden while a seven-second countdown
 * runs before solvinix_2 opens. onCreate parses ad settings from the "adAccount" Intent extra as
 * JSON, then queues data loading and the splash step on the main-thread handler. On API 23+ the
 * splash waits for permission grants first. The countdown's closing request goes through only once
 * dataLoaded is set, and the load callback sends its own request when it finishes after
 * minLoadTime. A failed data load closes the activity without opening the main screen.
 */
package solvinix.com.activity.splashOld;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.utils.AppRunCounterUtils;
import com.sm.utils.JSONFactory;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import solvinix.com.R;
import solvinix.com.activity.tabhost.solvinix_2;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.pojo.AdAccount;
import solvinix.com.utils.Common;

public class ActivitySplashKuaiChuan extends BaseActivity {
    final String TAG = "ActivitySplashKuaiChuan";
    /**
     * Ticks already taken. It is never reset, so a countdown restarted in onResume continues where
     * it paused.
     */
    int counter;
    /**
     * Seconds; set to 7 in onCreate. It serves as both the countdown length and, times 1000, the
     * elapsed-time threshold in the data callback.
     */
    int minLoadTime;// 最低加载时间
    long startTime;// 开始时间
    boolean dataLoaded;// 加载完毕
    boolean interrupted;// 被中断加载
    /**
     * Set in showMainScr so later SHOW_MAIN_ACTIVITY messages do nothing.
     */
    boolean mainStarted;
    /**
     * Set after the denial dialog so the next onResume re-checks necessaryPermissions.
     */
    boolean needRefreshPermission;
    /**
     * Only these three decide whether the splash step runs; refusing optionalPermissions does not
     * block it.
     */
    String[] necessaryPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    String[] optionalPermissions = new String[]{};
    final int RCODE_KP_BROWSER = 101;
    final int MSG_LOAD_DATA = 0x1001;//加载主要数据
    final int PRE_SHOW_MAIN_ACTIVITY = 0x0102;//预备显示首页
    final int SHOW_MAIN_ACTIVITY = 0x0103;//显示首页
    final int MSG_SHOW_SPLASH = 0x0104;//显示闪屏
    final int MSG_TIMER_COUNTER = 0x0105;//计时器
    final int MSG_CLOSE_ME = 0x0106;// 关闭活动


    private ViewGroup container;
    private TextView tvCounter;
    /**
     * Built in onCreate from the Intent JSON. getAdAccount creates an empty one when null, so its
     * callers never receive null.
     */
    AdAccount adAccount;
    private boolean paused = false;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public AdAccount getAdAccount() {
        if (adAccount == null) {
            adAccount = new AdAccount();
        }
        return adAccount;
    }

    public void setAdAccount(AdAccount adAccount) {
        this.adAccount = adAccount;
    }

    /**
     * Only writes the starting count into tvCounter, which onCreate hides, so the countdown runs
     * with nothing visible.
     */
    private void fetchSplashAD(AdAccount adAccount) {
        tvCounter.setText(String.format("%d秒跳过", minLoadTime));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreenMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_kuaichuan);
        setAdAccount(new AdAccount(JSONFactory.safeParseJSONObject(getIntent().getStringExtra("adAccount"))));
        // An empty appId is only logged; startup continues.
        if (TextUtils.isEmpty(getAdAccount().getAppId())) {
            Log.v("fuck", "ad渠道配置信息为空");
        }
        startTime = System.currentTimeMillis();
        minLoadTime = 7;
        container = (ViewGroup) findViewById(R.id.splash_container);
        tvCounter = (TextView) findViewById(R.id.tv_counter);
        tvCounter.setVisibility(View.GONE);
        // Location joins the optional permissions when the run count is a multiple of 10, e.g. run
        // 20 but not run 21.
        int runTime = AppRunCounterUtils.getRunTimes(this, true);
        if (runTime % 10 == 0) {
            optionalPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
        // Both run after onCreate returns, in this order, so data loading starts before the
        // permission check.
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
        // Restarts ticking after a pause. The tick handler removes pending ticks first, so only
        // one chain runs.
        if (isPaused()) {
            setPaused(false);
            handler.sendEmptyMessage(MSG_TIMER_COUNTER);
        }
        if (needRefreshPermission) {
            // If the helper returns true the splash step runs; otherwise the flag is cleared so
            // later resumes skip this check.
            if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, 0x400)) {
                showSplash();
            } else {
                needRefreshPermission = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x400://权限返回码
                // Only necessaryPermissions are checked, so a refused location grant still
                // proceeds.
                if (PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions)) {
                    showSplash();
                } else {
                    Spanned msg = Html.fromHtml(String.format("<small>我们需要两项必要启动权限<br>1、存储权限：用于存储数据<br>2、电话权限：用于保障账户安全<small>"));
                    Common.showDialog(getContext(), "提示", msg, "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE ("去设置"), which opens settings;
                            // the other button closes the activity.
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
     * Created without a Looper, so it binds to the constructing thread, here the UI thread, and
     * handles messages one at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA://加载必要数据到内存
                    loadPrimary2Memory();
                    break;
                case PRE_SHOW_MAIN_ACTIVITY://预备显示主界面
                    // Collapses queued duplicates into this single check. If data is not loaded
                    // yet, the request is dropped and the load callback must send another.
                    handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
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
                    handler.removeMessages(MSG_TIMER_COUNTER);
                    if (!isPaused()) {
                        // With minLoadTime 7, ticks at counter 0 to 6 write 7 down to 1 and each
                        // reschedules after one second. The tick at counter 7 requests the main
                        // screen, about seven seconds after the first tick.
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
                case 123:
                    showAd();
                    break;
            }
        }
    };

    /**
     * On success, sets dataLoaded and sends its own request once more than 7000 ms have passed
     * since onCreate, because the countdown requests only once. Example: success at 8000 ms sends
     * a request; success at 4000 ms relies on the countdown's request.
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
                // Failure closes the activity. dataLoaded stays false, so any countdown request
                // still queued finds the gate closed.
                Log.e(TAG, "load primary data failed", e);
                handler.sendEmptyMessage(MSG_CLOSE_ME);
            }
        });
    }

    private void showMainScr() {
        // Set first so queued SHOW_MAIN_ACTIVITY messages are ignored. finish runs even when
        // solvinix_2 is not started.
        mainStarted = true;
        if (!isDestroyed()) {//活动页面没有被关闭
            Common.startActivity(getContext(), solvinix_2.class, null, null);

        }
        finish();
    }

    private void showSplash() {
        fetchSplashAD(getAdAccount());
        // A zero delay queues the tick like an immediate send; the handler removes duplicates.
        handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTER, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_counter:
                // Clears both flags so the following SHOW_MAIN_ACTIVITY passes its mainStarted
                // guard.
                interrupted = false;
                mainStarted = false;
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                break;
        }
    }

    void showAd() {
    }

    /**
     * Requests the missing necessary and optional permissions together under code 0x400, which
     * onRequestPermissionsResult handles. When none are missing, the splash step runs immediately.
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
