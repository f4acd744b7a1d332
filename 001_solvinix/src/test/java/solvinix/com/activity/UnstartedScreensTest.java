package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import solvinix.com.CreateSNSActivity;
import solvinix.com.R;
import solvinix.com.activity.test.AdnetChaPingTestActivity;
import solvinix.stub.server.StubServer;

/**
 * The screens no code starts, opened as a starter would: the route map page of a train (from the
 * stand-in ticket host), the new-post form, the interstitial test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    static <T extends Activity> T open(Class<T> screen, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void until(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, cond.getAsBoolean());
    }

    @Test
    public void routeMapShowsThePageTheTicketHostNamesElseSaysThereIsNone() throws Exception {
        ActivityJiaoLuTu g1 = open(ActivityJiaoLuTu.class, "trainCode", "G1");
        assertEquals("G1交路图", ((TextView) g1.findViewById(R.id.title1)).getText().toString());
        WebView web = g1.findViewById(R.id.webView1);
        until("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://api.railapp.example:8085/jiaolutu?train=G1", shadowOf(web).getLastLoadedUrl());

        ActivityJiaoLuTu z9 = open(ActivityJiaoLuTu.class, "trainCode", "Z9");
        TextView info = z9.findViewById(R.id.tv_info);
        until("the notice", () -> info.getVisibility() == View.VISIBLE);
        assertEquals(" 暂无Z9车次交路图", info.getText().toString());
    }

    @Test
    public void aNewPostNeedsAWholeTrainNumberAndReturnsItUpperCased() {
        CreateSNSActivity post = open(CreateSNSActivity.class, "newsns", "true");
        ((EditText) post.findViewById(R.id.ed_input)).setText("车上有空调");
        EditText train = post.findViewById(R.id.ed_train);
        train.setText("g");
        post.findViewById(R.id.tv_ok).performClick();
        assertEquals("G 不是一个完整的车次!", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        train.setText("g1");
        post.findViewById(R.id.tv_ok).performClick();
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        Intent result = shadowOf(post).getResultIntent();
        assertEquals("G1", result.getStringExtra("train"));
        assertEquals("车上有空调", result.getStringExtra("message"));
    }

    @Test
    public void interstitialTestScreenHasNoAdToShowAndCountsDownTenSeconds() {
        AdnetChaPingTestActivity test = open(AdnetChaPingTestActivity.class, "x", "");
        test.findViewById(R.id.btn_display).performClick();
        assertEquals("请加载广告后再进行展示 ！ ", ShadowToast.getTextOfLatestToast());

        test.findViewById(R.id.btn_startCounter).performClick();
        TextView counter = test.findViewById(R.id.cdv_counter);
        assertEquals("10", counter.getText().toString());
        // ten one-second steps, each posted when the last ran (so a little later than 10 s in all)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("0", counter.getText().toString());
        assertEquals("倒计时结束", ShadowToast.getTextOfLatestToast());
    }
}
