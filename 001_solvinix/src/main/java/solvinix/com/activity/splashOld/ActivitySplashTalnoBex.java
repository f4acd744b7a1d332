/*
 * Runs the launch screen: it loads startup data through the app object while checking permissions,
 * then shows a skip countdown and opens solvinix_2. All steps are messages on one Handler, so they
 * run in order on the thread that created the activity and share the flags without locking. Two
 * events must both happen before the main screen opens: data loading succeeds, and at least
 * minLoadTime seconds have passed. The skip label, a returning browser result, or the guarded
 * SHOW_MAIN_ACTIVITY path can open it sooner. mainStarted keeps the SHOW_MAIN_ACTIVITY branch from
 * opening the next screen twice.
 */
package solvinix.com.activity.splashOld;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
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

/**
 * Splash screen: loads the app's data, checks permissions, drives a skip countdown, and opens
 * solvinix_2 at most once, guarded by mainStarted.
 */
public class ActivitySplashTalnoBex extends BaseActivity {

    final String TAG = ActivitySplashTalnoBex.class.getSimpleName();
    /**
     * The location permission can be added to optionalPermissions in onCreate, but only
     * necessaryPermissions decide whether the splash continues after the permission result.
     */
    String[] necessaryPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
    String[] optionalPermissions = {};
    final int RCODE_KP_BROWSER = 101;

    final int MSG_LOAD_DATA = 0x1001;
    final int PRE_SHOW_MAIN_ACTIVITY = 0x102;
    final int SHOW_MAIN_ACTIVITY = 0x103;
    final int MSG_SHOW_SPLASH = 0x104;
    final int MSG_TIMER_COUNTER = 0x105;
    final int MSG_CLOSE_ME = 0x106;

    private ViewGroup container;

    /**
     * Wall-clock time of onCreate; onDataLoadSuccess compares against it to decide whether the
     * minimum splash time has already passed.
     */
    long startTime;
    /**
     * Minimum splash duration in seconds. It is both the countdown start value and the threshold
     * (minLoadTime*1000 ms) used when data finishes loading.
     */
    int minLoadTime;
    /**
     * Set only on successful load; PRE_SHOW_MAIN_ACTIVITY refuses to advance until this is true.
     */
    boolean dataLoaded;
    boolean interrupted;
    boolean needRefreshPermission;

    private boolean paused = false;

    /**
     * 是否允许跳转标志位
     */
    private boolean canJump = false;

    /**
     * 用于展示倒计时的view
     */
    private TextView tvCounter;
    boolean mainStarted;

    AdAccount adAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreenMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_talnobex);
        setAdAccount(new AdAccount(JSONFactory.safeParseJSONObject(getIntent().getStringExtra("adAccount"))));
        startTime = System.currentTimeMillis();
        // With 5, the label counts 5,4,3,2,1 at one-second steps, and the sixth tick posts
        // PRE_SHOW_MAIN_ACTIVITY.
        minLoadTime = 5;
        container = this.findViewById(R.id.splash_container);
        tvCounter = this.findViewById(R.id.tv_counter);
        tvCounter.setVisibility(View.GONE);

        // Adds location to the request only when the run count is a multiple of 10, e.g. runs 10,
        // 20, 30.
        if(AppRunCounterUtils.getRunTimes(this, true)%10 == 0){
            optionalPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
        // Loading and permission handling are queued together, so data can arrive before or after
        // the countdown ends.
        handler.sendEmptyMessage(MSG_LOAD_DATA);
        handler.sendEmptyMessage(MSG_SHOW_SPLASH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RCODE_KP_BROWSER){
            handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown chain if it was marked paused; the timer branch clears any
        // pending tick first, so this does not start a second chain.
        if(isPaused()) {
            setPaused(false);
            handler.sendEmptyMessage(MSG_TIMER_COUNTER);
        }
        if (canJump) {
            nextTwo();
        }
        this.canJump = true;
        // Set after the permission dialog, so returning from system settings re-runs the check and
        // continues the splash when the utility returns true.
        if(needRefreshPermission){

            if(PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, 1024)){
                showSplash();
            }else{
                needRefreshPermission = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1024){
            if(PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions)){
                showSplash();
            }else {
                Spanned msg = Html.fromHtml(String.format("<small>我们需要两项必要启动权限<br>1、存储权限：用于存储数据<br>2、电话权限：用于保障账户安全<small>"));
                Common.showDialog(getContext(), "提示", msg, "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            PermissionsUtils.jumpToPermissions(getContext());
                        }else{
                            handler.sendEmptyMessage(MSG_CLOSE_ME);
                        }
                        // Set on both buttons; after closing, the flag only matters if the
                        // activity resumes again.
                        needRefreshPermission = true;
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void fetchSplashAD(AdAccount account) {
        // Initial label uses the full minLoadTime; later ticks rewrite it as minLoadTime minus
        // counter.
        tvCounter.setText(String.format("%d秒跳过", minLoadTime));
        tvCounter.setClickable(true);
        tvCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label skips the rest of the countdown but still passes the
                // mainStarted guard, so it opens the main screen at most once.
                handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
            }
        });
        tvCounter.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(MSG_TIMER_COUNTER);
    }

    // 加载必要数据
    private void loadPrimary2Memory(){
        getApp().loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                dataLoaded = true;
                long endTime = System.currentTimeMillis();
                int timer = minLoadTime*1000;
                // If loading finishes within minLoadTime, nothing is posted here; the countdown's
                // last tick posts PRE_SHOW_MAIN_ACTIVITY instead. Example: data ready at 3 s waits
                // for the timer at about 5 s, while data ready at 7 s posts from here because the
                // timer's earlier attempt found dataLoaded false.
                if((endTime - startTime)>timer){
                    handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                }
            }

            @Override
            public void onDataLoadError(Exception error) {
                handler.sendEmptyMessage(MSG_CLOSE_ME);
            }
        });
    }

    private void showMainScr(){
        // Set before starting the activity, so any SHOW_MAIN_ACTIVITY still queued is ignored.
        mainStarted = true;
        // The finish call is reached even when the activity is already destroyed, so the splash
        // always ends here.
        if(!isDestroyed()) Common.startActivity(this, solvinix_2.class, null,null);
        finish();
    }

    /**
     * 显示开屏
     */
    private void showSplash(){
        AdAccount account = getAdAccount();
        fetchSplashAD(account);
    }

    public void onClick(View v) {
        if(v.getId() == R.id.tv_counter) {
            // Clears both guards before posting, so this path reaches showMainScr even if
            // mainStarted was already set.
            interrupted = false;
            mainStarted = false;
            handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOAD_DATA:
                    loadPrimary2Memory();
                    break;
                case PRE_SHOW_MAIN_ACTIVITY:
                    // Drops duplicate requests queued by both the loader and the timer, so only
                    // one check runs.
                    handler.removeMessages(PRE_SHOW_MAIN_ACTIVITY);
                    if(dataLoaded && !interrupted && !mainStarted) handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
                    break;
                case SHOW_MAIN_ACTIVITY:
                    if(!mainStarted) showMainScr();
                    break;
                case MSG_SHOW_SPLASH:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndRequestPermission();
                    } else {
                        showSplash();
                    }
                    break;
                case MSG_TIMER_COUNTER:
                    // Removing pending ticks first keeps at most one timer chain alive when
                    // onResume or fetchSplashAD post another tick.
                    handler.removeMessages(MSG_TIMER_COUNTER);
                    if(!isPaused()) {
                        // counter starts at 0 and increases once per second; when it reaches
                        // minLoadTime, the countdown hands off to the data-ready check instead of
                        // rescheduling.
                        if(counter>=minLoadTime){
                            handler.sendEmptyMessage(PRE_SHOW_MAIN_ACTIVITY);
                        }else{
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

    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList();
        lackedPermission.addAll(PermissionsUtils.getNeedRequestPermissions(getContext(), necessaryPermissions));
        lackedPermission.addAll(PermissionsUtils.getNeedRequestPermissions(getContext(), optionalPermissions));

        // Requests only permissions not yet granted; with none missing, the splash shows
        // immediately without a dialog.
        if (lackedPermission.size() == 0) {
            // 权限都已经有了，直接显示开屏
            showSplash();
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 请求权限
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Seconds already counted down; shared by all timer ticks of this activity instance.
     */
    int counter;

    /**
     * 允许跳转时进入主页，否则仅置位跳转标志
     */
    private void nextTwo() {
        // Posts the navigation only when jumping is allowed; otherwise it just enables jumping for
        // the next call.
        if (canJump) {
            handler.sendEmptyMessage(SHOW_MAIN_ACTIVITY);
        } else {
            this.canJump = true;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public AdAccount getAdAccount() {
        // Lazily creates an empty account so showSplash never receives null.
        if(adAccount == null){
            adAccount = new AdAccount();
        }
        return adAccount;
    }

    public void setAdAccount(AdAccount adAccount) {
        this.adAccount = adAccount;
    }
}
