package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.loadBundledData;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.inter.OnSVRSettingListener;
import solvinix.com.pojo.SVRSettings;
import solvinix.stub.server.StubServer;

/**
 * The on-time screen as the train screens open it (a train, today), on the bundled timetable,
 * with the settings of the stand-in config host: its stops and what the stand-in on-time page or
 * ticket host says of each, queried one stop at a time by hand or all in turn.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ZWDActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    /** As the start screens: the data copied and loaded, the remote settings applied. */
    @Before
    public void dataAndSettings() throws Exception {
        loadBundledData(app);
        CountDownLatch settled = new CountDownLatch(1);
        app.checkRemoteSettings(app, "http://config2.app.example:8081/down/ad-update.xml", "http://cdn.app.example/down/ad-update.xml",
                new OnSVRSettingListener() {
                    public void onSuccess(SVRSettings settings) { app.setSVRSettings(settings); settled.countDown(); }
                    public void onError() { }
                }, 1, 1);
        assertTrue(settled.await(20, TimeUnit.SECONDS));
    }

    ZWDActivity open(String cc) throws InterruptedException {
        // as the train-number screen: the train and today
        Intent i = new Intent(app, ZWDActivity.class).putExtra("cc", cc)
                .putExtra("rq", DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
        ZWDActivity z = Robolectric.buildActivity(ZWDActivity.class, i).setup().get();
        ListView lv = z.findViewById(R.id.lv_results);
        until("the stops", 0, () -> lv.getAdapter() != null);
        return z;
    }

    /** Runs the main looper (stepping the clock by step ms) until cond holds. */
    static void until(String what, long step, java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static View row(ZWDActivity z, int i) {
        ListView lv = z.findViewById(R.id.lv_results);
        return lv.getAdapter().getView(i, null, lv);
    }

    static String text(View v, int id) {
        TextView t = v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /** A stop answered with a time: that time, and how late it is against the timetable's arrival. */
    static void assertOnTimeOrLate(View row) {
        String arrival = text(row, R.id.tv_dk).substring(0, 5), expected = text(row, R.id.tv_yjdd);
        assertTrue(expected + " " + text(row, R.id.tv_zwd), expected.matches("\\d\\d:\\d\\d"));
        int late = Math.floorMod(minutes(expected) - minutes(arrival) + 720, 1440) - 720;
        assertEquals(late == 0 ? "正点" : late > 0 ? "晚" + late + "分钟" : "早" + -late + "分钟", text(row, R.id.tv_zwd));
    }

    static String onTimePage(String cc, String station) throws Exception {
        String url = "http://dynamic.12306.cn/mapping/kfxt/zwdcx/LCZWD/cx.jsp?cc=" + cc + "&cz=" + URLEncoder.encode(station, "UTF-8")
                + "&cxlx=0&rq=" + DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void aStopIsAskedByHandThenAllInTurnFromTheOnTimePage() throws Exception {
        ZWDActivity z = open("G1");
        assertEquals("G1正晚点信息", ((TextView) z.findViewById(R.id.title)).getText().toString());
        assertEquals("手动查询", ((TextView) z.findViewById(R.id.tv_mode)).getText().toString());
        View tianjin = row(z, 1);
        assertEquals("天津", text(tianjin, R.id.tv_train));
        assertEquals("09:30-09:32", text(tianjin, R.id.tv_dk));
        assertEquals(null, text(tianjin, R.id.tv_zwd));

        tianjin.findViewById(R.id.btn_zwd_query).performClick();
        until("天津's answer", 0, () -> text(row(z, 1), R.id.tv_zwd) != null);
        assertOnTimeOrLate(row(z, 1));
        assertTrue(onTimePage("G1", "天津").contains(text(row(z, 1), R.id.tv_yjdd)));
        assertEquals("查询", text(row(z, 2), R.id.btn_zwd_query));

        z.findViewById(R.id.pnl_refresh).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("自动查询", menu.getItems()[1].toString());
        menu.clickOnItem(1);
        assertEquals("自动查询", ((TextView) z.findViewById(R.id.tv_mode)).getText().toString());
        assertEquals(1, app.getLocSettings().getZWDMode());
        until("the last stop's answer", 1000, () -> text(row(z, 3), R.id.tv_zwd) != null);
        assertEquals("查询失败\n请重试", text(row(z, 0), R.id.tv_zwd));
        for (int i = 1; i < 4; i++) {
            assertOnTimeOrLate(row(z, i));
        }
    }

    @Test
    public void inTheTicketHostsModeEveryStopIsAskedOfTheHost() throws Exception {
        app.getSVRSettings().setZwdMode(1);
        app.getLocSettings().setZWDMode(1);
        ZWDActivity z = open("K101");
        assertEquals("自动查询", ((TextView) z.findViewById(R.id.tv_mode)).getText().toString());
        until("the last stop's answer", 1000, () -> text(row(z, 3), R.id.tv_zwd) != null);
        assertEquals("北京", text(row(z, 0), R.id.tv_train));
        assertEquals("查询失败\n请重试", text(row(z, 0), R.id.tv_zwd));
        assertEquals("济南", text(row(z, 2), R.id.tv_train));
        for (int i = 1; i < 4; i++) {
            assertOnTimeOrLate(row(z, i));
        }
    }
}
