/*
 * Runs the app's main screen: a tab host whose eleven tabs each embed a child activity, with a row
 * of function views that pick the visible tab and mark which one is selected. At startup, onCreate
 * builds the tabs and queues work on the shared handler. That work fetches or loads the server
 * settings, checks for updates and ends in UpdateActivity, and it also reports crashes. onCreate
 * also starts an interstitial ad and a contributor full-screen video ad when the server settings
 * and local settings allow them, and reports ad tracker data once. The back key is handled here
 * for every tab, and each child activity gets its own rule.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.sm.utils.AppRunCounterUtils;
import com.sm.utils.Constants;
import com.sm.utils.MarketUtils;
import com.sm.utils.OkHttpUtil;
import com.sm.view.BaseTabActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.activity.l12306.ActivityLeftTicketsPre;
import solvinix.com.activity.l12306.ActivityPassengerEdit;
import solvinix.com.activity.l12306.ActivityPassengers;
import solvinix.com.activity.l12306.ActivityPayOrderWechat;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.AdAnalysisTracker;
import solvinix.com.pojo.AdBaseSettings;
import solvinix.com.pojo.AdContributor;
import solvinix.com.pojo.ForceUpdateSettings;
import solvinix.com.pojo.GGFXSettings;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.ADFactoryPro;
import solvinix.com.utils.Common;
import solvinix.com.utils.GsonUtil;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.view.SDToast;

/**
 * Child screens run inside this activity's tabs, so helpers such as setTipOnSettingMenu and the
 * back-key logic reach the tab views and the current child through this instance.
 */
public class MainActivity extends BaseTabActivity {

    /**
     * What codes for the handler below; they only need to differ from each other, because
     * handleMessage switches on them alone.
     */
    final int MSG_FIND_NEW_VERSION_ON_SERVER = 0x101;
    final int MSG_CHECK_UPDATE_PLAN = 0x136;
    final int MSG_AddAdvistmentView = 0x137;
    final int MSG_SHOW_UPDATE_DIALOG = 0x702;
    final int MSG_SHOW_GUIDE_PAGES = 0x703;
    final int MSG_SHOW_MESSAGE = 0x706;
    final int MSG_GET_REMOTE_SERVER_SETTINGS = 0x707;
    final int MSG_GET_REMOTE_SERVER_SETTINGS_OK = 0x708;
    final int MSG_GET_REMOTE_SERVER_SETTINGS_FAILE = 0x709;
    final int MSG_REPORT_CRASH_INFO = 0x152;
    final int MSG_SHOW_FX_TIP = 0x153;
    final int MSG_OPEN_MARKET = 0x1013;
    final String tagCCCX = "CCCX_TAB";
    private TabHost mTabHost;
    private Intent zzcxIntent;
    private Intent cccxIntent;
    private Intent ydglIntent;
    private Intent moreIntent;// 更多
    private Intent leftTicketsIntent;// 余票查询
    private Intent payOrderIntent;// 支付订单
    private Intent passengersIntent;// 乘车人列表
    private Intent passengerEditIntent;// 乘车人编辑
    private Intent displaySettingsIntent;// 显示设置
    private Intent discoveryIntent;// 发现
    private Intent updateSettingsIntent;// 更新设置

    /**
     * Tags name the tabs in setupIntent and in every setCurrentTabByTag call, so renaming one
     * means renaming both places; the back handler for UpdateSettingsActivity uses the literal
     * "MORE_TAB", which must stay equal to tagMORE.
     */
    static final String tagZZCX = "ZZCX_TAB";
    public static final String tagYDGL = "YDGL_TAB";
    public static final String tagMORE = "MORE_TAB";
    public static final String tagLeftTickets = "TICKETS_TAB";
    public static final String tagPayOrder = "PAY_TAB";
    public static final String tagPassengers = "PASSENGERS_TAB";
    public static final String tagPassengerEdit = "PASSENGERS_EDIT_TAB";
    public static final String tagDisplaySettings = "DISPLAY_SETTINGS_TAB";
    public static final String tagDiscovery = "DISCOVERY_TAB";
    public static final String tagUpdateSettings = "UPDATE_SETTINGS_TAB";
    /**
     * Custom keyboard panel from the main layout. switchToFucntion hides it for every index except
     * 1, and the back key hides it first while the tab for CCCZActivity is showing.
     */
    private View pnlUserDefineKeyboard;

    /**
     * Time of the last back press that showed the exit toast on the ZZCX tab; a second press
     * within 2000 ms of it finishes the activity.
     */
    long exitTime;

    private boolean dontshowDot;// 打开更多页面后不再显示小点点。

    /**
     * Label of the discovery function view; onCreate replaces its text with the server's tab name
     * when that name is not empty.
     */
    TextView tvDiscoveryTab;

    /**
     * 是否能够显示横幅广告。
     */
    private boolean canDisplayBanner;

    /**
     * Kept as a field so the dialog's positive-button listener can look up the radio group inside
     * this same dialog.
     */
    Dialog dlgTip;

    // 插屏广告
    private UnifiedInterstitialAD iad;

    /**
     * Steps run in a fixed order: views and intents, then tabs, then queued update and crash work,
     * then ads, then the first tab selection, then the tracker report.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        pnlUserDefineKeyboard = findViewById(R.id.pnl_keyboard_area);

        // The intents must exist before setupIntent, because buildTabSpec uses each one as the
        // content of its tab.
        zzcxIntent = new Intent(getContext(), ZZCXActivity.class);
        cccxIntent = new Intent(getContext(), CCCZActivity.class);
        ydglIntent = new Intent(getContext(), ActivityYDGL.class);
        moreIntent = new Intent(getContext(), MoreActivity.class);
        leftTicketsIntent = new Intent(getContext(), ActivityLeftTicketsPre.class);
        payOrderIntent = new Intent(getContext(), ActivityPayOrderWechat.class);
        passengersIntent = new Intent(getContext(), ActivityPassengers.class);
        passengerEditIntent = new Intent(getContext(), ActivityPassengerEdit.class);
        displaySettingsIntent = new Intent(getContext(), DisplaySettingsActivity.class);
        discoveryIntent = new Intent(getContext(), DiscoveryActivity.class);
        updateSettingsIntent = new Intent(getContext(), UpdateSettingsActivity.class);

        tvDiscoveryTab = (TextView) findViewById(R.id.tv_f_sq);

        // setupIntent assigns mTabHost, so it has to run before preloadDiscoveryPage,
        // switchToFucntion or any setCurrentTabByTag call below.
        setupIntent();

        // 检查更新接口
        if (getApp().hasLastSVRSettings()) {
            handler.sendEmptyMessage(MSG_CHECK_UPDATE_PLAN);
        } else if (Common.isNetworkConnected(this)) {
            handler.sendEmptyMessage(MSG_GET_REMOTE_SERVER_SETTINGS);
        }

        // Queued rather than called, so the crash report is processed on a later pass of the
        // looper after onCreate returns.
        handler.sendEmptyMessage(MSG_REPORT_CRASH_INFO);

        // When the accessibility service is on, the multi-CC train info option is switched off.
        if (getApp().getLocSettings().isAccessibilityServiceOn() && getApp().getLocSettings().isShowTrainInfoMulitCC()) {
            getApp().getLocSettings().setShowTrainInfoMulitCC(false);
        }

        // 插屏广告
        if (getApp().getSVRSettings().getAdChaPingSettings().isEnable()) {
            // chaPingProcedure checks isEnable again itself, so this outer check only skips the
            // call.
            chaPingProcedure(this, getApp().getSVRSettings().getAdChaPingSettings());
        }


        LogPrinter.v(String.format("运行次数：%d", AppRunCounterUtils.getRunTimes(this)));
        // The contributor ad only shows when the run count is an exact multiple of the server
        // frequency. For example, a frequency of 3 shows it on runs 3, 6 and 9. A frequency of 0
        // never shows it.
        if (getApp().getSVRSettings().getAdContributor().isEnable()
                && getApp().getLocSettings().isGxzMode()
                && getApp().getSVRSettings().getAdContributor().getFrequency() > 0
                && AppRunCounterUtils.getRunTimes(this) %
                getApp().getSVRSettings().getAdContributor().getFrequency() == 0
                && hasCSJCPChannel(getApp().getSVRSettings().getAdContributor().getChannels(), "csj-cp")
        ) {
            // The consent dialog appears only until the user taps the positive button once. Any
            // other way of closing it leaves the flag false, so the dialog is shown again on the
            // next qualifying run.
            boolean gxzPrompted = SharedPreferencesUtils.dbGetBoolean(getApp(), "gxz_prompted");
            String message = getApp().getSVRSettings().getAdContributor().getPrompt();
            String prompt = TextUtils.isEmpty(message) ?
                    "现在将要显示一条广告。感谢您启用了支持一下模式，您的支持就是我们最大动力！"
                    : message;
            LogPrinter.v("将要显示一条插屏广告..........");
            if (!gxzPrompted) {
                // Only the positive button starts the ad and stores the flag; every button,
                // including that one, then dismisses the dialog.
                Common.showDialog(getCurrentActivity(), "提示", prompt, "同意", null, (dialog, which) -> {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        gxzProcedure(getApp(), getApp().getSVRSettings().getAdContributor());
                        SharedPreferencesUtils.dbSetValue(getApp(), "gxz_prompted", true);
                    }
                    dialog.dismiss();
                });
            } else {
                gxzProcedure(this, getApp().getSVRSettings().getAdContributor());
            }
        }

        // 设置发现页面标题
        if (!TextUtils.isEmpty(getApp().getSVRSettings().getDiscoveryInfo().getTabname())) {
            tvDiscoveryTab.setText(getApp().getSVRSettings().getDiscoveryInfo().getTabname());
        }
        // 是否预加载发现页面
        boolean needPreloadDiscoveryPage = getApp().getSVRSettings().getDiscoveryInfo().isEnable()
                && getApp().getSVRSettings().getDiscoveryInfo().isPreload();
        LogPrinter.v(String.format("是否需要后台加载发现页面：%b", needPreloadDiscoveryPage));
        // Preloading selects the discovery tab and then the first tab. Without preloading, only
        // the first function view is marked; the first tab added in setupIntent is already the
        // current tab.
        if (needPreloadDiscoveryPage) {
            preloadDiscoveryPage();
        } else {
            switchToFucntion(0);
        }

        // The extra is removed from this activity's intent, so later reads of getIntent() no
        // longer see it and the tracker is not reported from it again.
        if (getIntent().hasExtra("tracker")) {
            getIntent().removeExtra("tracker");

            if (getApp().getSVRSettings().getGgfxSettings().isEnable())
                reportAdAnalysis(this, getApp().getSVRSettings().getGgfxSettings(), getApp().getAdAnalysisTracker());
            else
                LogPrinter.v("无需上报广告tracker数据....");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only in tip mode 1, where updates are shown just as a dot on More, the dot follows
        // Common.mNewVersionFounded. Once the user has opened More, dontshowDot keeps the dot from
        // coming back on resume.
        if (getApp().getLocSettings().getUpdateTipMode() == 1 && !dontshowDot) {
            setTipOnSettingMenu(Common.mNewVersionFounded);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interstitial ad object lives as long as this activity and is released with it.
        if (iad != null)
            iad.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Only the down event of BACK is handled. Every path returns false without calling super,
        // so the default back action never runs for it; all other keys and the BACK up event go to
        // super.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_DOWN) {

            Activity currentActivity = getCurrentActivity();

            // Matching by class name is exact, so a subclass of these activities would fall
            // through to the final else branch.
            if (currentActivity.getClass().getName().equals(solvinix.com.activity.ZZCXActivity.class.getName())) {
                // On the ZZCX tab, back closes the transfer list first, then the dynamic input
                // panel, and only then counts toward exiting.
                View dlg = currentActivity.findViewById(R.id.lv_transfer);
                if (dlg != null && dlg.getVisibility() == View.VISIBLE)
                    dlg.setVisibility(View.GONE);
                else if (currentActivity.findViewById(R.id.pnl_input_dynamic) != null
                        && currentActivity.findViewById(R.id.pnl_input_dynamic).getVisibility() == View.VISIBLE) {
                    currentActivity.findViewById(R.id.pnl_input_dynamic).setVisibility(View.GONE);
                } else {
                    // Example: with exitTime 10000, a press at 11500 is 1500 ms later and
                    // finishes; a press at 12500 is 2500 ms later, so it shows the toast again and
                    // sets exitTime to 12500.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast toast = SDToast.makeText(getApplicationContext(),
                                "　再按一次退出程序　", Toast.LENGTH_SHORT);
                        // Adds 10 px of padding above and below the toast's message view.
                        toast.getView().findViewById(R.id.message).setPadding(0, 10, 0, 10);
                        toast.show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                }
            } else if (currentActivity.getClass().getName().equals(solvinix.com.activity.l12306.ActivityLeftTicketsPre.class.getName())) {
                mTabHost.setCurrentTabByTag(tagYDGL);

            } else if (currentActivity.getClass().getName().equals(solvinix.com.activity.l12306.ActivityPayOrderWechat.class.getName())) {
                // Stores the string "true", not a boolean, under "reloadUncompleteOrders" before
                // going back to the YDGL tab.
                SharedPreferencesUtils.dbSetValue(MainActivity.this, SharedPreferencesUtils.defaultDBName,
                        "reloadUncompleteOrders", "true");
                mTabHost.setCurrentTabByTag(tagYDGL);

            } else if (currentActivity.getClass().getName().equals(ActivityYDGL.class.getName())) {
                Button btnJDGLSM = (Button) currentActivity.findViewById(R.id.btn_jdgl_sm);
                // A button text of "返回" means ActivityYDGL is in an inner view, so its own click
                // handler takes the back step; otherwise back returns to the first tab.
                if (btnJDGLSM.getText().equals("返回")) {
                    ActivityYDGL act = (ActivityYDGL) currentActivity;
                    act.onClick(btnJDGLSM);
                } else {
                    mTabHost.setCurrentTabByTag(tagZZCX);
                    switchToFucntion(0);
                }

            } else if (currentActivity.getClass().getName().equals(solvinix.com.activity.l12306.ActivityPassengers.class.getName())) {
                mTabHost.setCurrentTabByTag(tagYDGL);

            } else if (currentActivity.getClass().getName().equals(solvinix.com.activity.l12306.ActivityPassengerEdit.class.getName())) {
                mTabHost.setCurrentTabByTag(tagPassengers);

            } else if (currentActivity.getClass().getName().equals(DisplaySettingsActivity.class.getName())) {
                mTabHost.setCurrentTabByTag(tagMORE);

            } else if (currentActivity instanceof CCCZActivity) {
                // On the CCCZ tab, an open custom keyboard is closed first; a second back then
                // leaves the tab.
                if (pnlUserDefineKeyboard.getVisibility() == View.VISIBLE) {
                    pnlUserDefineKeyboard.setVisibility(View.GONE);
                } else {
                    mTabHost.setCurrentTabByTag(tagZZCX);
                    switchToFucntion(0);
                }

            } else if (currentActivity instanceof UpdateSettingsActivity) {
                mTabHost.setCurrentTabByTag("MORE_TAB");
            } else {
                mTabHost.setCurrentTabByTag(tagZZCX);
                switchToFucntion(0);
            }
            return false;
        }

        return super.dispatchKeyEvent(ev);
    }

    /**
     * Tabs are added in this order, so the ZZCX tab, added first, starts out as the current tab.
     * All tabs share one icon, and the tabs after More reuse the main_ydgl label.
     */
    private void setupIntent() {
        mTabHost = getTabHost();

        mTabHost.addTab(buildTabSpec(tagZZCX, R.string.main_zzcx, R.drawable.pic_menu_zzcx, zzcxIntent));
        mTabHost.addTab(buildTabSpec(tagCCCX, R.string.main_cccx, R.drawable.pic_menu_zzcx, cccxIntent));
        mTabHost.addTab(buildTabSpec(tagYDGL, R.string.main_ydgl, R.drawable.pic_menu_zzcx, ydglIntent));
        mTabHost.addTab(buildTabSpec(tagMORE, R.string.main_more, R.drawable.pic_menu_zzcx, moreIntent));

        mTabHost.addTab(buildTabSpec(tagDisplaySettings, R.string.main_ydgl, R.drawable.pic_menu_zzcx,
                displaySettingsIntent));
        mTabHost.addTab(buildTabSpec(tagLeftTickets, R.string.main_ydgl, R.drawable.pic_menu_zzcx, leftTicketsIntent));
        mTabHost.addTab(buildTabSpec(tagPayOrder, R.string.main_ydgl, R.drawable.pic_menu_zzcx, payOrderIntent));
        mTabHost.addTab(buildTabSpec(tagPassengers, R.string.main_ydgl, R.drawable.pic_menu_zzcx, passengersIntent));
        mTabHost.addTab(
                buildTabSpec(tagPassengerEdit, R.string.main_ydgl, R.drawable.pic_menu_zzcx, passengerEditIntent));
        mTabHost.addTab(buildTabSpec(tagDiscovery, R.string.main_discovery, R.drawable.pic_menu_zzcx, discoveryIntent));
        mTabHost.addTab(buildTabSpec(tagUpdateSettings, R.string.main_ydgl, R.drawable.pic_menu_zzcx, updateSettingsIntent));

    }

    /**
     * Selects the discovery tab so its content is created now, then selects the first tab by
     * passing the tv_f_zzcx view through the same handler that taps use.
     */
    private void preloadDiscoveryPage() {
        switchToFucntion(5);
        mTabHost.setCurrentTabByTag(tagDiscovery);
        onFunctionClick(findViewById(R.id.tv_f_zzcx));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * Any action other than NO_NEED_UPDATE sets the global flag that onResume reads and posts
     * MSG_FIND_NEW_VERSION_ON_SERVER. A delay of 0 still defers the handling to the next pass of
     * the looper.
     */
    private void checkUpdate() {
        if (getApp().getSVRSettings().getUpdateAction() != SVRSettings.UpdateAction.NO_NEED_UPDATE) {
            LogPrinter.v("fuck", "检查更新结果：" + getApp().getSVRSettings().getUpdateAction());
            Common.mNewVersionFounded = true;
            handler.sendEmptyMessageDelayed(MSG_FIND_NEW_VERSION_ON_SERVER, 0);
        }
    }

    /**
     * Holds the tip dialog shown before a forced update; the update dialog is queued only from its
     * button.
     */
    Dialog dlgForceUpdate = null;
    /**
     * Bound to the looper of the thread that creates the activity. Messages sent from any thread,
     * including the settings callbacks, are handled here one at a time in the order sent.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_CRASH_INFO:
                    getApp().processCrashReport();
                    break;
                case MSG_SHOW_FX_TIP:
                    Bundle b = msg.getData();
                    boolean v = b.getBoolean("show");
                    showDiscoveryTip(v);
                    break;
                case MSG_CHECK_UPDATE_PLAN:
                    // The condition reduces to "not Wi-Fi-only, or on Wi-Fi": with Wi-Fi-only set
                    // and a mobile connection, nothing is fetched.
                    boolean isWIFI = Common.isWifi(getContext());
                    if (!getApp().getLocSettings().isCheckUpdateOnlyWIFI()
                            || getApp().getLocSettings().isCheckUpdateOnlyWIFI() && isWIFI) {
                        handler.sendEmptyMessage(MSG_GET_REMOTE_SERVER_SETTINGS);
                    }
                    break;
                case MSG_GET_REMOTE_SERVER_SETTINGS:
                    // Chain: requestRemoteServerSettings, then versionTip, then OK, then
                    // checkUpdate, then FIND_NEW_VERSION, then SHOW_UPDATE_DIALOG.
                    requestRemoteServerSettings(getContext());// 回调再调用checkUpdate()
                    break;
                case MSG_GET_REMOTE_SERVER_SETTINGS_OK:
                    checkUpdate();
                    break;
                // A failed fetch ends the chain: no update check and no dialog.
                case MSG_GET_REMOTE_SERVER_SETTINGS_FAILE:
                    break;
                case MSG_FIND_NEW_VERSION_ON_SERVER:// 检测到新版本
                    // 强制更新
                    ForceUpdateSettings settings = getApp().getSVRSettings().getForceUpdateSettings();
                    if (needForceUpdate(Common.getAppStringById(getContext(), R.string.softver), settings)) {
                        if (!TextUtils.isEmpty(settings.getTip())) {
                            dlgForceUpdate = Common.showDialog(getContext(), "温馨提示", settings.getTip(), "确定", null, false, (dialog, which) -> {
                                handler.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
                            });
                        } else {
                            handler.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
                        }
                        break;
                    }

                    // Days between the server's data version and the local data version. Math.abs
                    // below makes the sign irrelevant.
                    int dayBetween = Common.daysBetween(getApp().getSVRSettings().getMapDataVer(),
                            String.valueOf(getApp().getDataCenter().getDataVer()));
                    LogPrinter.v("fuck", "本地数据 与 服务器数据 相差天数：" + dayBetween);

                    // 检测数据是否有效
                    if (Math.abs(dayBetween) > getApp().getSVRSettings().getNecessaryUpdate().getDays()) {
                        handler.sendMessage(Common.nMessage(MSG_SHOW_UPDATE_DIALOG, "extendmsg",
                                String.format("温馨提示：%s", getApp().getSVRSettings().getNecessaryUpdate().getMessage())));
                        break;
                    }

                    // 未设置过【提示模式】，弹出提示框让用户选择。
                    if (!SharedPreferencesUtils.dbGetBoolean(getContext(), "hideUpdateModeTip")
                            && getApp().getLocSettings().getUpdateTipMode() < 0) {
                        dlgTip = Common.showDialog(getContext(), R.layout.dlg_message_updatetip_mode, "请选择操作",
                                "当检测到新版本后如何提示您，本次选择以后也可以在设置中更改。", "确定", "下次再选", true, null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Checking rb_update_tip_dialog stores mode 0, meaning a
                                        // dialog every time; any other checked button stores mode
                                        // 1, meaning the dot only. Mode 1 takes effect in the else
                                        // branch below and in onResume.
                                        if (which == Dialog.BUTTON_POSITIVE) {
                                            RadioGroup rgTipMode = (RadioGroup) dlgTip.findViewById(R.id.rg_tip_mode);
                                            int checkedId = rgTipMode.getCheckedRadioButtonId();
                                            if (checkedId > -1) {
                                                SharedPreferencesUtils.dbSetValue(getContext(), "hideUpdateModeTip", true);
                                                // 更改【提示模式】设置
                                                getApp().getLocSettings().setUpdateTipMode(
                                                        checkedId == R.id.rb_update_tip_dialog ? 0 : 1);
                                                getApp().getLocSettings().saveAll(getContext());
                                                // 弹出提示框
                                                handler.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);

                                            } else {
                                                // With nothing checked, the listener returns before
                                                // dismiss, so neither the mode nor the flag is
                                                // saved.
                                                Toast.makeText(getContext(), "请先选择一个操作", 0).show();
                                                return;
                                            }
                                        } else {
                                            // "下次再选" still opens the update dialog this time but
                                            // saves nothing, so the choice is asked again on the
                                            // next update.
                                            handler.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // 每次都处理+弹出对话框
                        if (getApp().getLocSettings().getUpdateTipMode() == 0) {
                            handler.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
                        } else {
                            // 每次不处理,仅在[更多]标签上显示小标志
                            setTipOnSettingMenu(true);
                        }
                    }
                    break;
                case MSG_SHOW_MESSAGE:
                    // Reads the error text from the "msg" key of the message data.
                    Common.msgTohandler(getContext(), "错误", msg.getData().getString("msg"), null, null, handler);
                    break;
                case MSG_AddAdvistmentView:
                    // Sets the banner flag, which other classes read through isCanDisplayBanner.
                    setCanDisplayBanner(true);
                    break;

                case MSG_SHOW_UPDATE_DIALOG:// 显示更新对话框
                    // Title and description depend on the update action. Any other action leaves
                    // both null, and extendmsg is null unless the stale-data branch set it.
                    String title = null;
                    String discri = null;
                    if (getApp().getSVRSettings().getUpdateAction() == SVRSettings.UpdateAction.NEED_APK) {
                        title = "软件更新";
                        String tips = getApp().getSVRSettings().getTips();
                        if (Common.isNullOrEmpty(tips)) {
                            // The APK case shows the data version as received, while the
                            // data-package case below passes it through formatDataVer.
                            discri = String.format("数据更新至%s", getApp().getSVRSettings().getMapDataVer());
                        } else {
                            discri = tips;
                        }
                    } else if (getApp().getSVRSettings().getUpdateAction() == SVRSettings.UpdateAction.NEED_DATAPACKAGE) {
                        title = "数据更新";
                        if (TextUtils.isEmpty(getApp().getSVRSettings().getTips())) {
                            discri = String.format("最新数据 %s", formatDataVer(getApp().getSVRSettings().getMapDataVer()));
                        } else {
                            discri = String.format("%s", getApp().getSVRSettings().getTips());
                        }
                    }
                    String extendmsg = msg.getData().getString("extendmsg");
                    LogPrinter.v("fuck", "extendmsg:" + extendmsg);
                    // UpdateActivity receives the three values under the keys "title", "discri"
                    // and "extendmsg".
                    Common.startActivity(getContext(), UpdateActivity.class, Common.nBundle(new String[]{"title", "discri", "extendmsg"}, new String[]{title, discri, extendmsg}));
                    break;

                case MSG_OPEN_MARKET:
                    // Opens the app store page for this app's own package name.
                    new MarketUtils().openInMarket(getContext(), getPackageName());
                    break;
            }
        }
    };

    /**
     * Each case keeps the selection index and the tab in step. No case here selects index 2, the
     * tv_f_czcx view.
     */
    public void onFunctionClick(View v) {
        switch (v.getId()) {
            case R.id.tv_f_zzcx:
                switchToFucntion(0);
                mTabHost.setCurrentTabByTag(tagZZCX);
                break;
            case R.id.tv_f_cccx:
                switchToFucntion(1);
                mTabHost.setCurrentTabByTag(tagCCCX);
                break;
            case R.id.tv_f_ydgl:
                switchToFucntion(3);
                mTabHost.setCurrentTabByTag(tagYDGL);
                break;
            case R.id.tv_f_more:
                switchToFucntion(4);
                mTabHost.setCurrentTabByTag(tagMORE);
                // The dot's visibility is its only state. Hiding it here and setting dontshowDot
                // keeps onResume from showing it again.
                if (isTipOnSettingMenu()) {
                    dontshowDot = true;
                    setTipOnSettingMenu(false);
                }
                break;
            case R.id.tv_f_sq:
                // The discovery marker is hidden on every tap, even when the tab cannot open
                // because there is no network.
                handler.sendMessage(Common.nMessage(MSG_SHOW_FX_TIP, "show", false));
                boolean isConnected = Common.isNetworkConnected(getApplicationContext());
                if (isConnected) {
                    switchToFucntion(5);
                    mTabHost.setCurrentTabByTag(tagDiscovery);
                } else {
                    Toast.makeText(getApplicationContext(),
                            Common.getAppStringById(getApplicationContext(), R.string.caution_no_network_v1),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 切换到功能
     */
    private void switchToFucntion(int index) {
        // Index k selects ids[k], so callers' numbers must follow this array's order. The loop
        // bound 6 is the array's length; an index outside 0 to 5 leaves every view unselected.
        int[] ids = {R.id.tv_f_zzcx, R.id.tv_f_cccx, R.id.tv_f_czcx, R.id.tv_f_ydgl, R.id.tv_f_more, R.id.tv_f_sq};
        for (int k = 0; k < 6; k++) {
            if (k == index)
                findViewById(ids[k]).setSelected(true);
            else
                findViewById(ids[k]).setSelected(false);
        }

        // The custom keyboard stays as it is only for index 1; every other selection hides it.
        if (pnlUserDefineKeyboard != null && index != 1) {
            pnlUserDefineKeyboard.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化远程服务器中的设置
     */
    public void requestRemoteServerSettings(Context context) {
        // When the settings file was already downloaded, the stored copy is used and no request is
        // made. Both branches end in versionTip, after which checkUpdate reads
        // getApp().getSVRSettings().
        if (getApp().isSettingFileDownloadOk()) {
            versionTip(getApp().loadLastSVRSettings());
            if (getApp().isNeedDiscoveryTip()) {
                handler.sendMessage(Common.nMessage(MSG_SHOW_FX_TIP, "show", true));// 显示发现tip
                getApp().setNeedDiscoveryTip(false);
            }
        } else {
            LogPrinter.v("fuck", "solvinix.java 获取配置文件....");
            getApp().checkRemoteSettings(context, new OnSVRSettingListener() {
                @Override
                public void onSuccess(SVRSettings settings) {
                    // The discovery marker is shown at most once per request of the flag, because
                    // the flag is cleared right after posting.
                    if (getApp().isNeedDiscoveryTip()) {
                        handler.sendMessage(Common.nMessage(MSG_SHOW_FX_TIP, "show", true));// 显示发现tip
                        getApp().setNeedDiscoveryTip(false);
                    }
                    // Stored before versionTip, so checkUpdate, which runs later from the handler,
                    // sees the new settings.
                    getApp().setSVRSettings(settings);
                    versionTip(getApp().getSVRSettings());
                }

                @Override
                public void onError() {
                    handler.sendEmptyMessage(MSG_GET_REMOTE_SERVER_SETTINGS_FAILE);
                }
            });
        }
    }

    /**
     * 通知已取得服务器设置，进而检查更新
     */
    private void versionTip(SVRSettings settings) {
        // Only queues the OK message; the update check itself runs later on the handler.
        handler.sendEmptyMessage(MSG_GET_REMOTE_SERVER_SETTINGS_OK);

    }

    /**
     * 显示/隐藏发现小人
     */
    private void showDiscoveryTip(boolean show) {
        View tabFlag = findViewById(R.id.tab_flag_fx);
        tabFlag.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 在更多选项上显示一个标志，表示有升级
     */
    public void setTipOnSettingMenu(boolean show) {
        // getContext() returns this activity, so the dot is looked up in the main layout rather
        // than in a child tab.
        View tabFlag = getContext().findViewById(R.id.tab_flag_update);
        tabFlag.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isTipOnSettingMenu() {
        View tabFlag = getContext().findViewById(R.id.tab_flag_update);
        return tabFlag.getVisibility() == View.VISIBLE;
    }

    /**
     * Example: "12345678" becomes "1234.56.78". A string shorter than 8 characters makes substring
     * throw, so it is returned unchanged; characters after the eighth are dropped.
     */
    private String formatDataVer(String ver) {
        try {
            return ver.substring(0, 4) + "." + ver.substring(4, 6) + "." + ver.substring(6, 8);
        } catch (Exception e) {
            return ver;
        }
    }

    public void onUserDefineKeyboardClick(View v) {
        Activity activity = getCurrentActivity();
        // Key presses from the shared keyboard panel go only to CCCZActivity; on any other tab
        // they are ignored.
        if (activity instanceof CCCZActivity) {
            CCCZActivity act = (CCCZActivity) getCurrentActivity();
            act.onUserDefineKeyboardClick(v);
        }
    }

    public boolean isCanDisplayBanner() {
        return canDisplayBanner;
    }

    public void setCanDisplayBanner(boolean canDisplayBanner) {
        this.canDisplayBanner = canDisplayBanner;
    }

    /**
     * 插屏广告
     */
    public void chaPingProcedure(Context context, AdBaseSettings settings) {
        // ADFactoryPro picks an ad account for the interstitial slot. Only an account with id "5"
        // is served here; any other account is just logged.
        if (!settings.isEnable()) return;

        AdAccount plant = new ADFactoryPro().getADPlant(context, settings, Constants.AD_CHAPING, 5);// 插屏广告
        if (plant != null) {
            if ("5".equals(plant.getId())) {
                // The SDK is started once per app, with the chosen account's app id, before the
                // first ad object is made.
                if (!getApp().isGDTInited())
                    getApp().initGDT(plant.getAppId());
                String posId = plant.getSlotId();

                // Any earlier ad is closed and released first, so at most one interstitial object
                // is held in iad.
                if (iad != null) {
                    iad.close();
                    iad.destroy();
                    iad = null;
                }
                if (iad == null) {
                    iad = new UnifiedInterstitialAD(this, posId, new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                        }

                        @Override
                        public void onVideoCached() {
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                        }

                        @Override
                        public void onADOpened() {
                        }

                        /*
                        曝光回调
                         */
                        @Override
                        public void onADExposure() {
                        }

                        @Override
                        public void onADClicked() {
                        }

                        @Override
                        public void onADLeftApplication() {
                            // Leaving the app through the ad closes it.
                            if (iad != null)
                                iad.close();
                        }

                        /**
                         * 插屏广告关闭回调
                         */
                        @Override
                        public void onADClosed() {
                        }

                        /**
                         * 广告渲染失败回调
                         */
                        @Override
                        public void onRenderFail() {
                        }

                        /**
                         * 广告渲染成功回调，广告有效时展示
                         */
                        @Override
                        public void onRenderSuccess() {
                            // Showing waits for a successful render and is skipped if the ad is no
                            // longer valid.
                            if (iad != null && iad.isValid()) {
                                iad.show();
                            }
                        }
                    });
                    iad.setMediaListener(new UnifiedInterstitialMediaListener() {
                        /**
                         * 视频缓存成功
                         */
                        @Override
                        public void onVideoReady(long l) {

                        }

                        @Override
                        public void onVideoError(AdError adError) {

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
                        public void onVideoPageOpen() {

                        }

                        @Override
                        public void onVideoPageClose() {
                            // Closing the video detail page closes the interstitial too.
                            if (iad != null)
                                iad.close();
                        }

                        /**
                         * 视频初始化时触发该回调
                         */
                        @Override
                        public void onVideoInit() {
                        }

                        /**
                         * 视频加载时触发该回调
                         */
                        @Override
                        public void onVideoLoading() {
                        }
                    });
                }

                // Video plays muted both when it autoplays and on the detail page.
                VideoOption videoOption = new VideoOption.Builder() //
                        .setAutoPlayMuted(true) //
                        .setAutoPlayPolicy(0) //
                        .setDetailPageMuted(true) //
                        .build();
                iad.setVideoOption(videoOption);

                // 拉取广告数据，渲染成功后在 onRenderSuccess() 中展示
                iad.loadAD();
            } else {
                LogPrinter.v("fuck", "当前版本不支持此广告！");
            }
        }
    }

    /**
     * Starts the SDK once per app, then requests a full-screen video ad. The ad is shown over the
     * tab's current child activity, not over this activity.
     */
    public void gxzProcedure(Context context, AdContributor settings) {
        if (!getApp().isCJSInited())
            getApp().initBytedance("YOUR_CSJ_APP_ID");
        TTAdSdk.getAdManager().createAdNative(getApp())
                .loadFullScreenVideoAd(new AdSlot.Builder().setCodeId("YOUR_CSJ_CODE_ID") //
                        .setExpressViewAcceptedSize(500, 500) //
                        .setSupportDeepLink(true) //
                        .setOrientation(1) //
                        .build(), new TTAdNative.FullScreenVideoAdListener() {//
                    @Override
                    public void onError(int i, String s) {

                    }

                    /**
                     * 视频广告加载成功
                     */
                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        // The loaded ad is shown as soon as its load callback arrives.
                        ttFullScreenVideoAd.showFullScreenVideoAd(getCurrentActivity());
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    /**
                     * 视频广告完全缓存成功
                     */
                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        ad.showFullScreenVideoAd(getCurrentActivity());

                    }
                });
    }

    /**
     * Linear search with exact, case-sensitive id matching. An empty list gives false, and the
     * loop stops at the first match.
     */
    public boolean hasCSJCPChannel(ArrayList<AdAccount> channels, String id) {
        boolean rtv = false;
        for (AdAccount channel : channels) {
            if (channel.getId().equals(id)) {
                rtv = true;
                break;
            }
        }
        return rtv;
    }

    // 上报广告Tracker
    public void reportAdAnalysis(Context context, GGFXSettings settings, AdAnalysisTracker analysisTracker) {
        // The tracker object is serialized to JSON and URL-encoded so it can travel as the single
        // "args" query value.
        String tracker = URLEncoder.encode(GsonUtil.toJson(analysisTracker));
        LogPrinter.v(String.format("广告分析数据：%s", GsonUtil.toJson(analysisTracker)));
        String version = String.valueOf(20240118);
        String event_type = "startup";

        // The query string is appended straight to the configured URL, with event_type fixed to
        // "startup" and platform fixed to "android".
        String arg = String.format("?platform=android&version=%s&event_type=%s&args=%s", version, event_type, tracker);
        String requestUrl = String.format("%s%s", settings.getSettings().getUrl(), arg);
        // The GET runs on a new thread, because Android does not allow network calls on the main
        // thread. A failure is only logged and is not retried.
        new Thread() {
            @Override
            public void run() {
                try {
                    new OkHttpUtil(context).httpGET(requestUrl);
                    LogPrinter.v("上报广告分析结果，成功！");
                } catch (Exception e) {
                    LogPrinter.v("上报广告分析结果，出错！");
                }
            }
        }.start();
    }

    /**
     * 判断是否需要强制更新（开关开启）
     *
     * @param version 当前版本
     */
    public boolean needForceUpdate(String version, ForceUpdateSettings settings) {
        // Versions are compared part by part as whole numbers. For example, a current version of
        // "3.5" with a minimum of "3.6" forces an update, while "3.6" itself and "3.10" do not. A
        // non-numeric part throws NumberFormatException.
        return settings.isEnable() && compareVersion(version, settings.getMiniVersion()) < 0;
    }

    private static int compareVersion(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Returns the activity itself with its own type, so code inside listeners and anonymous
     * classes can reach this activity's views and dialogs.
     */
    public MainActivity getContext() {
        return this;
    }
}
