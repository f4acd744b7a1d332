package solvinix.com.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.activity.MainActivity;
import solvinix.com.activity.UpdateActivity;
import solvinix.com.activity.ZZCXActivity;
import solvinix.com.activity.splash.ADManagerActivity;
import solvinix.com.activity.splash.ActivitySplashDefault;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.pojo.AdSplashSettings;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.GsonUtil;
import solvinix.com.realshadows.RealTabShadows;
import solvinix.stub.server.StubServer;

/**
 * The start from the manifest's launcher, each started activity started in turn as the system
 * would, with the stand-in servers answering.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Tabs.class,
        RealTabShadows.Group.class, RealTabShadows.Child.class, RealTabShadows.NoSandbox.class})
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    final SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    @After
    public void forgetTheNewVersion() {
        Common.mNewVersionFounded = false; // a static of the process, which the main screen set
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the next activity started; its intent. */
    Intent started(Class<?> expected) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the next activity started and starts it. */
    <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    /** As an earlier start did: the bundled data in the data folder. */
    void copyData() throws InterruptedException {
        boolean[] copied = new boolean[1];
        app.copyAssetDataToSDCard(new OnFileCopyListener() {
            public void onFinish(String dst, int total, int n) { copied[0] = true; }
            public void onError(String dst) { }
        });
        waitFor(() -> copied[0]);
    }

    void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityLauncher.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(ActivityLauncher.class, launcher).setup();
    }

    @Test
    public void firstRunAsksConsentCopiesTheDataAndOpensTheStationToStationTab() throws Exception {
        launch();
        ActivitySplashDefault splash = next(ActivitySplashDefault.class);
        assertEquals(1, splash.getStartReason());
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务协议和隐私政策", shadowOf(consent).getTitle().toString());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainActivity main = next(MainActivity.class);
        assertTrue(app.hasConfirmPolicies(app));
        assertFalse(app.isFirstRun());
        assertEquals(new File(app.getDataFloder(false)).list().length, app.getAssets().list("data").length);
        assertEquals(20240118, app.getDataCenter().getDataVer());
        assertEquals("ZZCX_TAB", main.getTabHost().getCurrentTabTag());
        assertTrue(main.getCurrentActivity() instanceof ZZCXActivity);
        assertTrue(main.findViewById(R.id.tv_f_zzcx).isSelected());

        // the config host announces newer data: asked once how to tell, then the update screen
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rg_tip_mode) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.rb_update_tip_dialog).performClick();
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, app.getLocSettings().getUpdateTipMode());
        UpdateActivity update = next(UpdateActivity.class);
        assertEquals("数据更新", update.getIntent().getStringExtra("title"));
        assertEquals("数据更新至2024.02.01", update.getIntent().getStringExtra("discri"));
    }

    @Test
    public void laterStartWithAdsGoesThroughTheAdSplashsNoAdToTheMainScreenAndReportsIt() throws Exception {
        app.setFirstRun(false);
        copyData();
        app.checkRemoteSettings(app, new OnSVRSettingListener() {
            public void onSuccess(SVRSettings settings) { app.setSVRSettings(settings); }
            public void onError() { }
        });
        waitFor(() -> app.isSettingFileDownloadOk());
        assertTrue(app.getSVRSettings().getAdSplash().isEnable());
        int reports = StubServer.adReports().size();

        launch();
        next(ADManagerActivity.class);
        // every channel answers "no ad": three more tries, then the main screen
        MainActivity main = next(MainActivity.class);
        String tracker = GsonUtil.toJson(app.getAdAnalysisTracker());
        assertEquals("NONE", app.getAdAnalysisTracker().getFinalAdType());
        assertEquals(4, tracker.split("FAILED", -1).length - 1);
        assertEquals("ZZCX_TAB", main.getTabHost().getCurrentTabTag());

        waitFor(() -> StubServer.adReports().size() > reports);
        Map<String, String> report = StubServer.adReports().get(reports);
        assertEquals("startup", report.get("event_type"));
        assertEquals(tracker, report.get("args"));
    }

    @Test
    public void eachSplashChannelsFragmentTakesItsNoAdOnToTheMainScreen() throws Exception {
        copyData();
        StringBuilder channels = new StringBuilder();
        for (char id : "01456789".toCharArray()) {
            channels.append(String.format("{id:'%s',appId:'1',slotId:'2',delayShowSkipView:0},", id));
        }
        app.getSVRSettings().setAdSplash(new AdSplashSettings(new JSONObject(
                "{enable:true,pattern:'01456789',autoOptimize:true,channels:[" + channels + "]}")));
        for (int run = 0; run < 2; run++) {
            Robolectric.buildActivity(ADManagerActivity.class).setup();
            started(MainActivity.class);
        }
        String tracker = GsonUtil.toJson(app.getAdAnalysisTracker());
        for (String tag : new String[]{"gdt", "chuanshanjia", "adview", "gdt_cp", "kuaishou", "chuanshanjia_cp", "adscope", "admobile"}) {
            assertTrue(tag, tracker.contains("\"tag\":\"" + tag + "\",\"status\":\"FAILED\""));
        }
    }
}
