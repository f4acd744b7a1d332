package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.dragRightThumb;
import static solvinix.com.TestSupport.standInSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sm.utils.Constants;
import com.sm.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.utils.MyClickSpan;

/**
 * The screens that show a web page (the URL their WebView was asked to load), the pick-up sign
 * and the app's dialog, started with the extras their starters pass.
 */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "utf-8");
    }

    @Test
    public void weatherLoadsThePageOfTheStationsCityElseOfTheDefaultLocation() throws Exception {
        standInSettings(app);
        // 天津西 is in the city 天津, which the weather service knows
        assertEquals("http://api.timetable.example:8083/weather/?location=101030100", loaded(open(WeatherActivity.class, "station", "天津西")));
        // a city it does not know: the default location
        assertEquals("http://api.timetable.example:8083/weather/?location=101010100", loaded(open(WeatherActivity.class, "station", "济南")));
    }

    @Test
    public void baikeLoadsTheStationPageAndTheTitleButtonSwitchesToTheCity() throws Exception {
        standInSettings(app);
        BaiKeActivity baike = open(BaiKeActivity.class, "zm", "北京南");
        assertEquals("https://wapbaike.baidu.com/item/" + enc("北京南站"), loaded(baike));
        assertEquals("北京南_百度百科", ((TextView) baike.findViewById(R.id.title_mid)).getText().toString());
        TextView modeButton = baike.findViewById(R.id.tv_right_text);
        assertEquals("城市", modeButton.getText().toString());

        baike.findViewById(R.id.pnl_btn_rigth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://wapbaike.baidu.com/search?word=" + enc("北京") + "&submit=" + enc("进入词条")
                + "&uid=&ssid=&st=1&bd_page_type=1&bk_fr=srch", loaded(baike));
        assertEquals("车站", modeButton.getText().toString());
        // the choice is kept for the next page
        assertEquals(1, app.getLocSettings().getBaikeMode());
    }

    @Test
    public void flightsOpenTheListOfTheTwoCitiesOnTheDayElseTheHomePage() throws Exception {
        JiPiaoActivity list = open(JiPiaoActivity.class, "startCity", "北京南", "destCity", "天津西", "rq", "2024-03-15");
        assertEquals(app.getString(R.string.qunarJPlist) + "&startCity=" + enc("北京") + "&destCity=" + enc("天津")
                + "&startDate=2024-03-15&backDate=&flightType=oneWay", loaded(list));
        assertEquals(app.getString(R.string.qunarJP), loaded(open(JiPiaoActivity.class, "model", "1")));
    }

    @Test
    public void hotelsOpenTheListOfTheCityForTwoNightsFromTodayElseTheHomePage() throws Exception {
        String checkIn = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String checkOut = DateUtils.getCurrentDateTime(DateUtils.dayOfTomorrow(System.currentTimeMillis(), 2), "yyyy-MM-dd");
        JiuDianActivity list = open(JiuDianActivity.class, "city", "天津西");
        assertEquals(app.getString(R.string.qunarJDlist) + "&keywords=&city=" + enc("天津") + "&checkInDate=" + checkIn
                + "&checkOutDate=" + checkOut, loaded(list));
        assertEquals(app.getString(R.string.qunarJD), loaded(open(JiuDianActivity.class, "model", "1")));
    }

    @Test
    public void aLinkInTextOpensItsPageInTheAppsBrowser() {
        new MyClickSpan(app, Constants.getURLyhxy(), "服务协议").onClick(null);
        Intent started = shadowOf(app).getNextStartedActivity();
        IEBrowserActivity browser = Robolectric.buildActivity(IEBrowserActivity.class, started).setup().get();
        assertEquals(Constants.getURLyhxy(), loaded(browser));
        assertEquals("服务协议", ((TextView) browser.findViewById(R.id.title1)).getText().toString());
    }

    @Test
    public void theSignShowsTheTypedTextAtTheChosenSize() {
        JieZhanShanPingActivity sign = open(JieZhanShanPingActivity.class);
        TextView info = sign.findViewById(R.id.tv_info);
        assertEquals("点击更换文字", info.getText().toString());
        assertEquals(sp(200), info.getTextSize(), 0.01);

        info.performClick();
        assertEquals(View.VISIBLE, sign.findViewById(R.id.pnl_edit).getVisibility());
        ((EditText) sign.findViewById(R.id.ed_info)).setText(" 接张三 ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the size bar's right end is its largest size (300)
        View bar = sign.findViewById(R.id.seekbar);
        dragRightThumb(bar, bar.getWidth());
        sign.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, sign.findViewById(R.id.pnl_info).getVisibility());
        assertEquals("接张三", info.getText().toString());
        assertEquals(sp(300), info.getTextSize(), 0.01);
    }

    float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    @Test
    public void theDialogsCancelButtonClosesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog(host, android.R.style.Theme_Dialog);
        Button cancel = new Button(host);
        cancel.setId(R.id.btn_cancel);
        dialog.setContentView(cancel);
        dialog.show();
        assertTrue(dialog.isShowing());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }
}
