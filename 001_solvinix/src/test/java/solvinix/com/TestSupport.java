package solvinix.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.utils.server.SVRSettingFactory;

/**
 * What several screen tests share: the bundled data in place as at the app's first start,
 * waiting for the screens' threads and timers, and reading and clicking views.
 */
public class TestSupport {

    /** The bundled data copied to the data folder, then loaded (each within 10 s). */
    public static void loadBundledData(SmApplication app) throws InterruptedException {
        CountDownLatch copied = new CountDownLatch(1), loaded = new CountDownLatch(1);
        app.copyAssetDataToSDCard(new OnFileCopyListener() {
            public void onFinish(String dst, int total, int finished) { copied.countDown(); }
            public void onError(String dst) { }
        });
        assertTrue(copied.await(10, TimeUnit.SECONDS));
        app.loadNesseryData(new OnDataCenterListener() {
            public void onDataLoadSuccess() { loaded.countDown(); }
            public void onDataLoadError(Exception e) { }
        }, true);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }

    /** The settings as the launcher applies them: the stand-in's settings file. */
    public static void standInSettings(SmApplication app) throws Exception {
        try (InputStream in = SVRSettingFactory.class.getResourceAsStream("/solvinix/stub/server/ad-update.xml")) {
            app.setSVRSettings(new SVRSettingFactory().parseSVRSettingsString(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** Runs the main looper, its clock too, until cond holds: 500 rounds. */
    public static void await(String what, BooleanSupplier cond) throws InterruptedException {
        await(what, 500, cond);
    }

    /** Runs the main looper, its clock too (50 ms a round), until cond holds, at most rounds times. */
    public static void await(String what, int rounds, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < rounds && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view id in a list's row at position. */
    public static String row(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a range bar's right thumb (found by pressing from the bar's right end leftwards) to x. */
    public static void dragRightThumb(View bar, float x) {
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (float at = bar.getWidth() - 1; at >= 0 && !bar.isPressed(); at -= 2) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at, y, 0));
        }
        assertTrue("no thumb on the bar", bar.isPressed());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }
}
