package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.JiFenManager;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.stub.server.FeedbackHost;
import solvinix.stub.server.StubServer;

/**
 * The More side's screens, each started as its tab or starter starts it, with the stand-in
 * servers (config host, feedback server, discovery page) answering.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    /** Runs the main looper until done (the app's worker threads post there). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** As the launcher does: the settings from the config host, applied. */
    void fetchSettings() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        app.checkRemoteSettings(app, new OnSVRSettingListener() {
            @Override
            public void onSuccess(SVRSettings settings) {
                app.setSVRSettings(settings);
                done.countDown();
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** As the first start does: the bundled data copied to the data folder and loaded. */
    void copyAndLoadData() throws InterruptedException {
        boolean[] loaded = new boolean[1];
        app.copyAssetDataToSDCard(new OnFileCopyListener() {
            @Override
            public void onFinish(String folder, int total, int success) {
                app.loadNesseryData(new OnDataCenterListener() {
                    @Override
                    public void onDataLoadSuccess() {
                        loaded[0] = true;
                    }

                    @Override
                    public void onDataLoadError(Exception e) {
                    }
                });
            }

            @Override
            public void onError(String folder) {
            }
        });
        waitFor(() -> loaded[0]);
    }

    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    LocalSettings saved() {
        return new LocalSettings(SharedPreferencesUtils.dbGetJSONObject(app, "localSettings"));
    }

    @Test
    public void moreLeadsToAboutWhoseLinksOpenTheBrowser() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.pnl_yszc).performClick();
        assertEquals("http://api.timetable.example:8083/yszc.html", next(more, IEBrowserActivity.class).getStringExtra("url"));

        more.findViewById(R.id.pnl_help).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(more, AboutActivity.class)).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_resver)).getText().toString().startsWith("©2006~"));
        about.findViewById(R.id.tv_fwtk).performClick();
        Intent page = next(about, IEBrowserActivity.class);
        assertEquals("http://api.timetable.example:8083/yhxy.html", page.getStringExtra("url"));
        IEBrowserActivity browser = Robolectric.buildActivity(IEBrowserActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void displaySettingsChangeTheResultLayout() {
        assertEquals(2, saved().getMobileLayoutMode());
        DisplaySettingsActivity settings = Robolectric.buildActivity(DisplaySettingsActivity.class).setup().get();
        settings.findViewById(R.id.radio_mobile_mode_layout_3).performClick();
        assertEquals(3, saved().getMobileLayoutMode());
        assertEquals(0, saved().getCcxqCCdisplayMode());
        assertEquals(3, app.getLocSettings().getMobileLayoutMode());
    }

    @Test
    public void updateSettingsAreSaved() {
        UpdateSettingsActivity settings = Robolectric.buildActivity(UpdateSettingsActivity.class).setup().get();
        settings.findViewById(R.id.rb_update_net_wifi).performClick();
        settings.findViewById(R.id.rb_update_tip_1).performClick();
        assertTrue(saved().isCheckUpdateOnlyWIFI());
        assertEquals(1, saved().getUpdateTipMode());
    }

    @Test
    public void donaterModeIsSaved() {
        DonaterSettingsActivity settings = Robolectric.buildActivity(DonaterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.rb_2).performClick();
        assertEquals(2, saved().getDonaterMode());
    }

    @Test
    public void feedbackUnderTenCharactersIsRefusedALongerOneIsSent() throws Exception {
        APPfeedbackActivity feedback = Robolectric.buildActivity(APPfeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.ed_feedback);
        text.setText("查询太慢了");
        feedback.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("问题描述不能低于10个字", ShadowToast.getTextOfLatestToast());

        String message = "希望查询结果里能显示每趟车的正晚点信息";
        text.setText(message);
        feedback.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "反馈信息成功,非常感谢您的建议".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> received = FeedbackHost.received();
        Map<String, String> last = received.get(received.size() - 1);
        assertEquals(message, last.get("content"));
        assertEquals("1.0", last.get("version1"));
    }

    @Test
    public void dataUpdateFromTheStandInChangesTheDataVersion() throws Exception {
        copyAndLoadData();
        assertEquals(20240118, app.getDataCenter().getDataVer());
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("软件版本1.0，数据版本2024.01.18", ((TextView) more.findViewById(R.id.textview_version_info)).getText().toString());

        // the version tap checks the config host, which announces newer data
        more.findViewById(R.id.pnl_version_info).performClick();
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
        Intent update = next(more, UpdateActivity.class);
        assertEquals("数据更新", update.getStringExtra("title"));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_update_start).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据版本：20240201", shadowOf(done).getMessage().toString());
        assertEquals(20240201, app.getDataCenter().getDataVer());
        assertTrue(app.getDataCenter().getCCTK().size() > 0);

        // checked again, nothing is newer
        more.findViewById(R.id.pnl_version_info).performClick();
        waitFor(() -> "　当前已是最新版本　".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void discoveryLoadsTheSettingsPageAndItsBridgeOpensAScreen() throws Exception {
        fetchSettings();
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        WebView web = discovery.findViewById(R.id.webview_sns);
        assertEquals("http://api.timetable.example:8083/discovery/index.html", shadowOf(web).getLastLoadedUrl());

        // the settings cache the page (written on a worker thread: wait for all of it); its first
        // link calls the bridge as the page's script does
        waitFor(() -> app.getDiscoveryHistoryCachedPage() != null
                && String.valueOf(Common.readFile(app.getDiscoveryHistoryCachedPage())).contains("</html>"));
        String page = Common.readFile(app.getDiscoveryHistoryCachedPage());
        Matcher action = Pattern.compile("data-action='([^']*)'").matcher(page);
        assertTrue(action.find());
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method call = bridge.getClass().getMethod("androidNativeAction", String.class);
        call.setAccessible(true);
        call.invoke(bridge, action.group(1));
        next(discovery, APPfeedbackActivity.class);

        // a later visit shows the saved page
        DiscoveryActivity again = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        assertEquals(page, shadowOf((WebView) again.findViewById(R.id.webview_sns)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void supportUsRefusesWithTheStandInsNoAdAndItsLimit() throws Exception {
        fetchSettings();
        SuportUsActivity support = Robolectric.buildActivity(SuportUsActivity.class).setup().get();
        waitFor(() -> support.getStandardNetTime() != 0);
        assertEquals("积分：0", ((TextView) support.findViewById(R.id.tv_points)).getText().toString());

        support.findViewById(R.id.btn_show_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isCJSInited());
        assertNull(support.mttRewardVideoAd);
        assertEquals(0, JiFenManager.getPoints(app).getPoints());

        support.findViewById(R.id.btn_show_ad).performClick();
        assertEquals("请过60秒后在看，谢谢!", ShadowToast.getTextOfLatestToast());
    }
}
