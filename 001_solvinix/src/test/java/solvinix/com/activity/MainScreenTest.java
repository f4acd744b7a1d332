package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.activity.l12306.ActivityLeftTicketsPre;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.pojo.AdContributor;
import solvinix.com.pojo.ForceUpdateSettings;
import solvinix.com.realshadows.RealTabShadows;

/**
 * The main screen: its tabs, the train-number keypad and the back key, with the bundled data
 * copied and loaded as the first start does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Tabs.class,
        RealTabShadows.Group.class, RealTabShadows.Child.class, RealTabShadows.NoSandbox.class})
public class MainScreenTest {

    final SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();
    MainActivity main;

    @Before
    public void startWithData() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        app.copyAssetDataToSDCard(new OnFileCopyListener() {
            public void onFinish(String dst, int total, int n) {
                app.loadNesseryData(new OnDataCenterListener() {
                    public void onDataLoadSuccess() { loaded.countDown(); }
                    public void onDataLoadError(Exception e) { }
                });
            }
            public void onError(String dst) { }
        });
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabOpensItsScreen() {
        int[] items = {R.id.tv_f_cccx, R.id.tv_f_ydgl, R.id.tv_f_more, R.id.tv_f_sq, R.id.tv_f_zzcx};
        Class<?>[] screens = {CCCZActivity.class, ActivityYDGL.class, MoreActivity.class, DiscoveryActivity.class, ZZCXActivity.class};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            assertEquals(screens[i], main.getCurrentActivity().getClass());
            assertTrue(main.findViewById(items[i]).isSelected());
        }
        // More's entries open their tabs, whose back returns to More
        tap(R.id.tv_f_more);
        main.getCurrentActivity().findViewById(R.id.pnl_display_mode).performClick();
        assertEquals(DisplaySettingsActivity.class, main.getCurrentActivity().getClass());
        ((DisplaySettingsActivity) main.getCurrentActivity()).onBackClick(null);
        assertEquals(MoreActivity.class, main.getCurrentActivity().getClass());
        // a child screen's back returns to its parent tab
        main.getTabHost().setCurrentTabByTag(MainActivity.tagLeftTickets);
        assertEquals(ActivityLeftTicketsPre.class, main.getCurrentActivity().getClass());
        back();
        assertEquals(ActivityYDGL.class, main.getCurrentActivity().getClass());
    }

    @Test
    public void aContributorAdSettingOfFrequencyZeroStartsWithoutTheAd() throws Exception {
        app.getSVRSettings().setAdContributor(new AdContributor(new JSONObject(
                "{\"enable\":true,\"frequency\":0,\"channels\":[{\"id\":\"csj-cp\"}]}")));
        app.getLocSettings().setGxzMode(true);
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ZZCXActivity.class, started.getCurrentActivity().getClass());
    }

    @Test
    public void onlyAVersionBelowTheMinimumIsForcedToUpdate() {
        ForceUpdateSettings minimum = new ForceUpdateSettings(true, "1.10", "");
        assertFalse(main.needForceUpdate("1.10", minimum));
        assertFalse(main.needForceUpdate("1.11", minimum));
        assertTrue(main.needForceUpdate("1.9", minimum));
        assertFalse(main.needForceUpdate("1.9", new ForceUpdateSettings(false, "1.10", "")));
    }

    @Test
    public void theKeypadTypesIntoTheTrainNumberFieldAndBackHidesItThenLeaves() {
        tap(R.id.tv_f_cccx);
        EditText train = main.getCurrentActivity().findViewById(R.id.ed_cc);
        View keypad = main.findViewById(R.id.pnl_keyboard_area);
        train.requestFocus();
        train.performClick();
        assertEquals(View.VISIBLE, keypad.getVisibility());
        for (String key : new String[]{"G", "1", "0", "删除", "2"}) {
            keypad.findViewWithTag(key).performClick();
        }
        assertEquals("G12", train.getText().toString());

        back();
        assertEquals(View.GONE, keypad.getVisibility());
        back();
        assertEquals(ZZCXActivity.class, main.getCurrentActivity().getClass());
        back();
        assertEquals("　再按一次退出程序　", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }
}
