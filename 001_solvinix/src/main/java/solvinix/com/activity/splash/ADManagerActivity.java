/*
 * Runs the splash-ad screen. onCreate starts the app's data load and the ad setup side by side.
 * initAd gets an AdAccount from ADFactoryPro and puts the fragment matching the account id into
 * the ad container; that fragment calls onFragmentLoaded to receive the account, then reports back
 * through onAdEvent. A failure can retry initAd, a success starts the skip countdown, and time-up,
 * skip and close events all lead to startMainActivity, which opens the main screen only once and
 * then finishes. With no account, control passes to ActivitySplashDefault instead.
 */
package solvinix.com.activity.splash;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.utils.Constants;
import com.sm.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.activity.MainActivity;
import solvinix.com.activity.splash.fragment.AdmobileFragment;
import solvinix.com.activity.splash.fragment.AdscopeFragment;
import solvinix.com.activity.splash.fragment.AdviewFragment;
import solvinix.com.activity.splash.fragment.ByteDanceFragment;
import solvinix.com.activity.splash.fragment.CSJChaPingFragment;
import solvinix.com.activity.splash.fragment.GDTChaPingFragment;
import solvinix.com.activity.splash.fragment.GDTFragment;
import solvinix.com.activity.splash.fragment.KuaiShouFragment;
import solvinix.com.inter.IFragmentEvent;
import solvinix.com.inter.ITickerEvent;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.SplashADListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.AdEvent;
import solvinix.com.utils.ADFactoryPro;
import solvinix.com.utils.Common;
import solvinix.com.view.MFragment;
import solvinix.com.view.TickerTextView;

/**
 * 开屏广告管理
 **/
public class ADManagerActivity extends FragmentActivity implements SplashADListener, IFragmentEvent {
    AdAccount adAccount;//广告账号
    RelativeLayout pnlAdContainer;//广告容器
    ViewGroup pnlSolvinixLogo;//底部Logo显示面板
    TextView tvCopyRight;//版权信息
    /**
     * Set only by a success event (type 1). It gates the countdown calls in onPause, onResume and
     * onDestroy, so those do nothing before an ad has shown.
     */
    boolean adLoaded = false;//广告是否已加载？
    /**
     * Set only when initData's load succeeds. While it is false the skip button is ignored.
     */
    boolean dataLoaded = false;//数据装载完毕？
    TickerTextView skipView;//跳过按钮
    /**
     * Counts failures that were retried and is never reset. With auto-optimize on, failures one to
     * three each call initAd again, and the fourth goes straight to the main screen.
     */
    int errCount;//广告错误计数
    /**
     * Guards startMainActivity, because time-up, skip and ad-close events can all arrive for the
     * same ad.
     */
    boolean mainActivityStarted;//主界面已经启动
    /**
     * Tag from the most recent onAdEvent. The ticker callbacks get no tag of their own, so they
     * report this one to the tracker.
     */
    String lastAdTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_admanager);
        // iTickerEvent is a field initializer, so it is already assigned here. getSkipView also
        // looks up the counter view on first use.
        getSkipView().setTickerEvent(iTickerEvent);
        tvCopyRight = findViewById(R.id.bottomText);
        String copyright = String.format("Copyright© 2006-%s ExampleSoft AllRights" +
                " Reserved", DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy"));
        tvCopyRight.setText(copyright);
        pnlAdContainer = findViewById(R.id.splash_container);
        pnlSolvinixLogo = findViewById(R.id.bottomRl);
        // The data load and the ad load run independently. Only the skip button waits on the data,
        // through dataLoaded.
        initData();
        initAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown only if a success event started it.
        if (isAdLoaded())
            counterStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogPrinter.v("ADManagerActivity onResume");
        if (isAdLoaded())
            counterResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogPrinter.v("ADManagerActivity onPause，isAdLoaded=" + isAdLoaded());
        if (isAdLoaded())
            counterPause();
    }

    public void initData() {
        // Only success changes state. On error dataLoaded stays false, so leaving the screen
        // depends on the timer or on ad events.
        getApp().loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                ADManagerActivity.this.setDataLoaded(true);
            }

            @Override
            public void onDataLoadError(Exception e) {

            }
        });
    }

    public void initAd() {
        ADFactoryPro adFactory = new ADFactoryPro();
        // The factory chooses the account for the splash slot from the server's splash settings.
        // Each retry from onAdEvent comes back here and asks again.
        AdAccount adAccount =
                adFactory.getADPlant(getContext(),
                        getApp().getSVRSettings().getAdSplash(),
                        Constants.AD_SPLASH, 1);
        setAdAccount(adAccount);

        if (getAdAccount() != null) {
            // A full-screen ad drops the ABOVE rule so the container covers the bottom logo panel.
            // Otherwise the container is kept above bottomRl.
            if (this.getAdAccount().isFullScreen()) {
                ((RelativeLayout.LayoutParams) pnlAdContainer.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
            } else
                ((RelativeLayout.LayoutParams) pnlAdContainer.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.bottomRl);
            // Sends an "ad_analysis" analytics event keyed "type" with the account's app id.
            HashMap<String, String> map = new HashMap<>();
            map.put("type", getAdAccount().getAppId());
            MobclickAgent.onEvent(this.getContext(), "ad_analysis", map);
            LogPrinter.v("ad_analysis...");

            // The account id selects the fragment. Ids not listed here, such as "2" or "3", put no
            // fragment in place.
            if (getAdAccount().getId().equals("0"))
                replaceFragment(new GDTFragment());
            else if (getAdAccount().getId().equals("1"))
                replaceFragment(new ByteDanceFragment());
            else if (getAdAccount().getId().equals("4"))
                replaceFragment(new AdviewFragment());
            else if (getAdAccount().getId().equals("5"))
                replaceFragment(new GDTChaPingFragment());
            else if (getAdAccount().getId().equals("6"))
                replaceFragment(new KuaiShouFragment());
            else if (getAdAccount().getId().equals("7"))
                replaceFragment(new CSJChaPingFragment());
            else if (getAdAccount().getId().equals("8"))
                replaceFragment(new AdscopeFragment());
            else if (getAdAccount().getId().equals("9"))
                replaceFragment(new AdmobileFragment());
        } else {
            // No account: hand over to the default splash with start reason 6, which that screen
            // logs as having no matching splash media.
            Common.startActivity(getContext(),
                    ActivitySplashDefault.class,
                    Common.nBundle("startReason",
                            6));
            finish();
        }

    }

    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.splash_container, fragment);
        // Allowing state loss lets a retry from onAdEvent swap fragments even after the activity's
        // state has been saved, where commit() would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    public SmApplication getApp() {
        return (SmApplication) this.getApplication();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onAdEvent(int eventType, String adTag, Object extra) {
        setLastAdTag(adTag);
        if (eventType == 2) {
            String errStr = (String) extra;
            LogPrinter.v("广告加载错误：" + errStr);
            getApp().getAdAnalysisTracker().getAdEvents().add(new AdEvent(
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                    adTag, "FAILED"));
            // Example with auto-optimize on: failures 1, 2 and 3 find errCount at 0, 1 and 2, so
            // each increments it and reloads. The fourth finds 3, records "NONE" and leaves. With
            // auto-optimize off, the first failure leaves.
            if (getApp().getSVRSettings().getAdSplash().isAutoOptimize()) {
                if (getErrCount() < 3) {
                    LogPrinter.v(errStr + " 广告加载错误，自动下一个！");
                    setErrCount(getErrCount() + 1);
                    this.initAd();
                } else {
                    LogPrinter.v("广告加载错误次数太多，自动进入主界面");
                    getApp().getAdAnalysisTracker().setFinalAdType("NONE");
                    startMainActivity();
                }

            } else {
                LogPrinter.v("未开启广告优化，自动进入主界面！");
                getApp().getAdAnalysisTracker().setFinalAdType("NONE");
                startMainActivity();
            }
        } else if (eventType == 1) {
            LogPrinter.v(String.format("广告加载成功：%s ====================", adTag));
            this.setAdLoaded(true);
            // This screen's own countdown runs only when the account allows it, for the server-set
            // splash duration.
            if (!(this.getAdAccount().isDisableUserDefinedCounter())) {
                skipView.start(getApp().getSVRSettings().getAdSplash().getDuration());
                skipView.setVisibility(View.VISIBLE);
            }
            // The logo panel is hidden for full-screen ads, matching the container rule set in
            // initAd.
            pnlSolvinixLogo.setVisibility(this.getAdAccount().isFullScreen() ? View.GONE : View.VISIBLE);
            getApp().getAdAnalysisTracker().setFinalAdType(getLastAdTag());
            getApp().getAdAnalysisTracker().getAdEvents().add(new AdEvent(
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                    adTag, "SUCCESS"));
        } else if (eventType == 3) {
            getApp().getAdAnalysisTracker().setFinalAdType(getLastAdTag());
            getApp().getAdAnalysisTracker().getAdEvents().add(new AdEvent(
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                    adTag, "CLICKED"));
        } else if (eventType == 4) {
            // Keeps any final type already set, for example by a success event, and fills it in
            // only when it is empty.
            if (TextUtils.isEmpty(getApp().getAdAnalysisTracker().getFinalAdType())) {
                getApp().getAdAnalysisTracker().setFinalAdType(getLastAdTag());
            }
            getApp().getAdAnalysisTracker().getAdEvents().add(new AdEvent(
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                    adTag, "CLICKED|TIMEUP"));
            String msg = (String) extra;
            LogPrinter.v(msg);
            startMainActivity();
        }
    }

    @Override
    public void onFragmentLoaded(MFragment frag, String eventType) {
        // The fragment calls this when it is ready and receives whichever account initAd stored
        // last.
        frag.showAd(getAdAccount());
    }

    private void startMainActivity() {
        // The isDestroyed check stops a late callback from starting the main screen from a
        // destroyed activity.
        if (!this.isMainActivityStarted() && !isDestroyed()) {
            this.setMainActivityStarted(true);
            Common.startActivity(this, MainActivity.class,
                    Common.nBundle("tracker", true));
            finish();
        }
    }

    public AdAccount getAdAccount() {
        return adAccount;
    }

    public void setAdAccount(AdAccount adAccount) {
        this.adAccount = adAccount;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public int getErrCount() {
        return errCount;
    }

    public void setErrCount(int errCount) {
        this.errCount = errCount;
    }

    public TickerTextView getSkipView() {
        // Looked up lazily, so the field is set from onCreate's first call onward.
        if (skipView == null)
            skipView = findViewById(R.id.tv_counter);
        return skipView;
    }

    public void setSkipView(TickerTextView skipView) {
        this.skipView = skipView;
    }

    public boolean isMainActivityStarted() {
        return mainActivityStarted;
    }

    public void setMainActivityStarted(boolean mainActivityStarted) {
        this.mainActivityStarted = mainActivityStarted;
    }

    /**
     * Repeats the adLoaded check, so it is also harmless when called directly before any ad has
     * loaded.
     */
    public void counterPause() {
        if (this.isAdLoaded()) {
            skipView.pause();
        }

    }

    public void counterResume() {
        if (this.isAdLoaded()) {
            // Calls the no-argument start(), and only after a success event has first started the
            // ticker with a duration.
            skipView.start();
        }

    }

    public void counterStop() {
        // Null check lets this run whether or not the view has been looked up.
        if (skipView != null)
            skipView.stop();
    }

    public String getLastAdTag() {
        return lastAdTag;
    }

    public void setLastAdTag(String lastAdTag) {
        this.lastAdTag = lastAdTag;
    }

    /**
     * Callbacks from the skip counter. Both record the last ad tag on the tracker before leaving.
     */
    ITickerEvent iTickerEvent = new ITickerEvent() {
        @Override
        public void onTimeOver() {
            LogPrinter.v("计时结束...");
            getApp().getAdAnalysisTracker().setFinalAdType(getLastAdTag());
            getApp().getAdAnalysisTracker().getAdEvents().add(new AdEvent(
                    DateUtils.getCurrentDateTime("yyyy-MM-dd " +
                            "HH:mm:ss"), getLastAdTag(),
                    "TIMEUP"));
            startMainActivity();
        }

        @Override
        public void onSkipViewClicked() {
            LogPrinter.v("点击了跳过按钮");
            // Skip is ignored until the data load has succeeded, so the user cannot reach the main
            // screen before its data is ready.
            if (isDataLoaded()) {
                getApp().getAdAnalysisTracker().setFinalAdType(getLastAdTag());
                getApp().getAdAnalysisTracker().getAdEvents().add(new AdEvent(
                        DateUtils.getCurrentDateTime("yyyy-MM-dd " +
                                "HH:mm:ss"), getLastAdTag(),
                        "CLICKED"));
                startMainActivity();
            }

        }
    };


    public void onClick(View v) {

    }
}
