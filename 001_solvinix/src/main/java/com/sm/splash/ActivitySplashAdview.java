/*
 * Shows a splash screen with a countdown and a splash ad while app data loads, then opens
 * solvinix_2 and finishes. onCreate posts two messages to the Handler: one starts the data load,
 * and the other checks runtime permissions on Android 6.0 and later before showing the ad. A
 * one-second timer message counts up to minLoadTime (5). The main screen opens once both the load
 * and the countdown are done, or earlier when the user taps the counter label. The flags
 * dataLoaded, mainStarted and paused coordinate these paths so the main screen is started once.
 */
package com.sm.splash;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.jalnotra.open.AdManager;
import com.jalnotra.open.InitSDKManager;
import com.jalnotra.open.SpreadManager;
import com.jalnotra.open.interfaces.AdViewSpreadListener;
import com.qq.e.ads.splash.SplashADListener;
import com.sm.beans.AdAccount;
import com.sm.common.AppRunCounterUtils;
import com.sm.common.Common;
import com.sm.common.JSONFactory;
import com.sm.common.LogPrint;
import com.sm.common.PermissionsUtils;
import com.sm.interfaces.OnDataCenterListener;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solvinix.com.R;
import solvinix.com.solvinix_2;

public class ActivitySplashAdview extends BaseActivity {

    /**
     * Permissions the splash cannot continue without. If any is denied, the dialog in
     * onRequestPermissionsResult explains them.
     */
    String[] necessaryPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Empty by default; onCreate adds fine location on every tenth run.
     */
    String[] optionalPermissions = new String[]{
    };
    final int RCODE_KP_BROWSER=0x65;

    private ViewGroup container;

    private TextView tvCounter;

    /**
     * Set after the denial dialog so that onResume checks the necessary permissions again when the
     * user comes back, for example from the settings screen.
     */
    boolean needRefreshPermission;

    AdAccount adAccount;

    final int MSG_LOAD_DATA = 4097;
    boolean dataLoaded;
    final int PRE_SHOW_MAIN_ACTIVITY = 258;
    final int SHOW_MAIN_ACTIVITY = 259;
    final int MSG_SHOW_SPLASH = 0x104;
    final int MSG_TIMER_COUNTER = 0x105;
    final int MSG_CLOSE_ME = 0x106;
    /**
     * Seconds counted so far. Each timer message raises it by one until it reaches minLoadTime.
     */
    int counter;
    int minLoadTime;
    /**
     * Start time used by the data-load callback to require that more than minLoadTime seconds have
     * passed before leaving.
     */
    long startTime;
    boolean mainStarted;
    boolean interrupted;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreenMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        // Reads the ad app id and slot id from the adAccount JSON string extra of the launching
        // Intent.
        setAdAccount(new AdAccount(JSONFactory.safeParseJSONObject(getIntent().getStringExtra("adAccount"))));
        startTime = System.currentTimeMillis();
        minLoadTime = 5;
        container = findViewById(R.id.splash_container);
        tvCounter = findViewById(R.id.tv_counter);
        // For example, runs 10, 20 and 30 also ask for fine location. That permission is optional:
        // only necessaryPermissions decide whether the splash continues.
        int runTimes = AppRunCounterUtils.getRunTimes(ActivitySplashAdview.this, true);
        if(runTimes%10==0){
            optionalPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION};
        }

        // Both messages are queued together, so data loads while the user answers the permission
        // prompt.
        handler.sendEmptyMessage(MSG_LOAD_DATA);
        handler.sendEmptyMessage(MSG_SHOW_SPLASH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code RCODE_KP_BROWSER goes straight to the main screen without
        // waiting for the countdown.
        if(requestCode==RCODE_KP_BROWSER){
            handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is set when the ad is clicked and halts the timer. Returning restarts the ticks,
        // and the countdown continues from the current counter.
        if(isPaused()){
            setPaused(false);
            handler.sendEmptyMessage(MSG_TIMER_COUNTER);
        }
        // A true result shows the splash and keeps the flag set. A false result clears the flag,
        // so later resumes skip this check.
        if (needRefreshPermission) {
            if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, 1024)) {
                showSplash();
            } else {
                needRefreshPermission = false;
            }
        }
    }

    /**
     * Pairs permissions and results by index and maps each permission whose result is
     * PERMISSION_DENIED to false. An empty map means none was denied.
     */
    private HashMap<String, Object> hasAllPermissionsGranted(String[] permissions, int[] grantResults) {
        HashMap<String, Object> deniedPermissions = new HashMap<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.put(permissions[i], false);
            }
        }
        return deniedPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1024: {
                // Only necessaryPermissions decide the outcome, so a denied optional location
                // permission still lets the splash show.
                if(PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults,necessaryPermissions)) {
                    showSplash();
                }else {
                    // The text tells the user that two permissions are required: storage, to keep
                    // data, and phone, for account security.
                    Spanned msg = Html.fromHtml(String.format(
                            "<small>" +
                                    "我们需要两项必要启动权限" +
                                    "<br>" +
                                    "1、存储权限：用于存储数据" +
                                    "<br>" +
                                    "2、电话权限：用于保障账户安全" +
                                    "<small>"));
                    Common.showDialog(getContext(), "提示", msg, "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button sets needRefreshPermission, so returning from the
                            // settings screen triggers a fresh check in onResume. The close button
                            // posts MSG_CLOSE_ME, which finishes the splash.
                            if(which==DialogInterface.BUTTON_POSITIVE){
                                PermissionsUtils.jumpToPermissions(getContext());
                            }else {
                                handler.sendEmptyMessage(MSG_CLOSE_ME);
                            }
                            needRefreshPermission = true;
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the countdown label right away and initializes the ad SDK. After 500 ms it requests a
     * splash ad into container using the ids from getAdAccount, and it turns the counter label
     * into a skip button.
     */
    private void fetchSplashAD(Activity activity, ViewGroup container, View skipContainer,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        LogPrint.v("fuck", "adview：" + appId + "," + posId);
        // The first label shows the full minLoadTime, e.g. "5秒跳过" ("skip in 5 seconds").
        tvCounter.setText(String.format("%d秒跳过", minLoadTime));
        tvCounter.setVisibility(View.VISIBLE);
        InitSDKManager.getInstance().init(getContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogPrint.v("fuck", "准备获取广告");
                InitSDKManager.setDownloadNotificationEnable(false);
                SpreadManager spreadManager = AdManager.createSpreadAd();
                spreadManager.loadSpreadAd(getContext(), getAdAccount().getAppId(), getAdAccount().getSlotId(), container);
                spreadManager.setSpreadNotifyType(0);
                spreadManager.setBackgroundColor(0x00000000);
                spreadManager.setSpreadListener(new AdViewSpreadListener() {
                    /*
                    * 开屏的点击事件
                    * */
                    @Override
                    public void onAdClicked() {
                        // Clicking the ad pauses the countdown so the main screen does not open
                        // while the user is viewing the ad. onResume lifts the pause.
                        setPaused(true);
                    }
                    /*
                    * 开屏的展示事件
                    * */

                    @Override
                    public void onAdDisplayed() {

                    }
                    /*
                    * 广告请求成功
                    * */

                    @Override
                    public void onAdReceived() {
                        Log.v("fuck","onAdReceived");
                    }
                    /*
                    * onAdFailedReceived 广告请求失败 String 失败原因
                    * */

                    @Override
                    public void onAdFailedReceived(String s) {
                        Log.v("fuck","onAdFailedReceived");
                    }
                    /*
                    * 开屏的关闭事件
                    * */

                    @Override
                    public void onAdClosed() {

                    }
                    /*
                    * 广告渲染成功后的关闭事件
                    * */
                    @Override
                    public void onAdSpreadPrepareClosed() {

                    }
                    /*
                    * 用户关闭广告
                    * */

                    @Override
                    public void onAdClosedByUser() {

                    }

                    @Override
                    public void onRenderSuccess() {

                    }
                });
                // Tapping the label posts SHOW_MAIN_ACTIVITY, which opens the main screen at once
                // unless it has already been started.
                tvCounter.setClickable(true);
                tvCounter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                    }
                });
            }
        }, 500);
    }


    /**
     * Asks the application object to load its required data. On success the callback opens the
     * main screen itself only if the countdown is already done; otherwise the timer's
     * PRE_SHOW_MAIN_ACTIVITY finds dataLoaded true later. On error the splash finishes without
     * opening the main screen.
     */
    private void loadPrimary2Memory() {
        getApp().loadNesseryData(new OnDataCenterListener() {

            @Override
            public void onDataLoadSuccess() {
                dataLoaded = true;
                long endTime = System.currentTimeMillis();
                // With minLoadTime 5, a load that ends after 3 s only sets dataLoaded. A load that
                // ends after 7 s, with counter already at 5, posts PRE_SHOW_MAIN_ACTIVITY
                // directly.
                if(endTime-startTime>minLoadTime * 1000 && counter >= minLoadTime){
                    handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                }
            }

            @Override
            public void onDataLoadError(Exception ex) {
                handler.sendEmptyMessage(MSG_CLOSE_ME);
            }

        });
    }

    /**
     * mainStarted is set first so later SHOW_MAIN_ACTIVITY messages are ignored. If the activity
     * is already destroyed, nothing is started, but finish still runs.
     */
    private void showMainScr() {
        mainStarted = true;
        if (!isDestroyed()) {
            Common.startActivity(ActivitySplashAdview.this, solvinix_2.class, null, null);
        }
        ActivitySplashAdview.this.finish();
    }


    /**
     * Runs once permissions are settled and starts both the ad request and the countdown.
     */
    private void showSplash() {
        fetchSplashAD(this, container, tvCounter, getAdAccount().getAppId(),
                getAdAccount().getSlotId(), null, 0);
        handler.sendEmptyMessage(MSG_TIMER_COUNTER);
    }

    /**
     * Tapping tv_counter clears the two flags and opens the main screen directly, without checking
     * dataLoaded.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_counter:
                interrupted = false;
                mainStarted = false;
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                break;
        }
    }

    /**
     * Collects the missing necessary and optional permissions. If none are missing, the splash
     * shows at once; otherwise one request with code 1024 is made, and onRequestPermissionsResult
     * continues from there.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        lackedPermission.addAll(PermissionsUtils.getNeedRequestPermissions(getContext(), necessaryPermissions));
        lackedPermission.addAll(PermissionsUtils.getNeedRequestPermissions(getContext(), optionalPermissions));
        if (lackedPermission.size() == 0) {
            showSplash();
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Serializes the splash flow through messages: MSG_LOAD_DATA and MSG_SHOW_SPLASH first, then
     * repeated MSG_TIMER_COUNTER ticks until PRE_SHOW_MAIN_ACTIVITY and SHOW_MAIN_ACTIVITY.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA: {
                    loadPrimary2Memory();
                    break;
                }
                case MSG_SHOW_SPLASH:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndRequestPermission();
                    } else {
                        showSplash();
                    }
                    break;
                case PRE_SHOW_MAIN_ACTIVITY: {
                    // Drops duplicate copies, since both the timer and the data callback can post
                    // this message.
                    handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
                    // Without dataLoaded this does nothing. The data callback checks the countdown
                    // itself when loading finishes.
                    if (dataLoaded && !interrupted && !mainStarted) {
                        handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                    }
                    break;
                }
                case SHOW_MAIN_ACTIVITY:
                    if (!mainStarted) {
                        showMainScr();
                    }
                    break;
                case MSG_TIMER_COUNTER:
                    // Removing pending ticks first keeps a single timer chain when several paths
                    // post this message.
                    handler.removeMessages(MSG_TIMER_COUNTER);
                    // While paused, a tick neither counts nor reschedules itself; onResume posts a
                    // new one.
                    if(!isPaused()) {
                        // With minLoadTime 5, ticks show 5, 4, 3, 2 and 1 while counter climbs to
                        // 5. The sixth tick, about 5 s after showSplash, posts
                        // PRE_SHOW_MAIN_ACTIVITY and schedules no further ticks.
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

    public boolean isPaused() {
        return paused;
    }

    private boolean paused=false;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    /**
     * Creates an empty AdAccount on first access so callers never get null.
     */
    public AdAccount getAdAccount() {
        if(adAccount==null){
            adAccount = new AdAccount();
        }
        return adAccount;
    }

    public void setAdAccount(AdAccount adAccount) {
        this.adAccount = adAccount;
    }
}
