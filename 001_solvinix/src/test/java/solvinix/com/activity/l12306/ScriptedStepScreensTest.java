package solvinix.com.activity.l12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.activity.l12306.Screens12306.*;
import static solvinix.com.TestSupport.click;
import static solvinix.com.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solvinix.com.R;
import solvinix.stub.server.StubServer;
import solvinix.stub.server.TicketHost;

/**
 * The screens the ticket host's scripts open through the app's 12306 client (captcha, slider page,
 * seat choice), started as the client starts them, and the on-time screen's captcha form.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScriptedStepScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** A login of an account whose host asks a captcha; the screen the client then opens. */
    static Intent loginWithCaptcha(Answer[] answer, String user, String password, Class<?> screen) throws Exception {
        newSession();
        answer[0] = get(String.format("/12306/login?username=%s&passwd=%s", user, password));
        idleFor(0);
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static void loggedIn(Answer a) {
        waitUntil("the login", a::ended);
        done(a);
        done(get("/12306/passenger"));
    }

    static int imageWidth(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_verfiy_code)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void theTypedCaptchaLogsInAndACancelReturns() throws Exception {
        Answer[] a = new Answer[1];
        ActivityPasscode pc = start(ActivityPasscode.class, loginWithCaptcha(a, "wangwu", "ww123456", ActivityPasscode.class));
        assertTrue(imageWidth(pc) > 0);
        type(pc, R.id.ed_verfiy_code, TicketHost.shownCaptcha());
        click(pc, R.id.tv_ok);
        loggedIn(a[0]);

        ActivityController<ActivityPasscode> c = Robolectric.buildActivity(ActivityPasscode.class,
                loginWithCaptcha(a, "wangwu", "ww123456", ActivityPasscode.class)).setup();
        click(c.get(), R.id.tv_cancel);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertTrue(a[0].cancelled);
        assertEquals("用户未登录或登录已过期，请重新登录", get("/12306/passenger").failure.getMessage());
    }

    @Test
    public void theSecondCaptchaFormRefreshesItsImageAndTakesTheCodeAlsoForAnImageInTheScript() throws Exception {
        Answer[] a = new Answer[1];
        Intent first = loginWithCaptcha(a, "zhaoliu", "zl123456", ActivityPasscode2.class);
        ActivityPasscode2 p2 = start(ActivityPasscode2.class, first);
        assertTrue(imageWidth(p2) > 0);
        click(p2, R.id.tv_ok);
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
        click(p2, R.id.tv_refresh);
        waitUntil("a new image", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(first.getStringExtra("url"), again.getStringExtra("url"));
        assertNotNull(again.getParcelableExtra("bitmap"));
        ActivityPasscode2 shown = start(ActivityPasscode2.class, again);
        type(shown, R.id.ed_verfiy_code, TicketHost.shownCaptcha());
        click(shown, R.id.tv_ok);

        loggedIn(a[0]);

        Intent inScript = loginWithCaptcha(a, "sunqi", "sq123456", ActivityPasscode2.class);
        assertTrue(inScript.getBooleanExtra("fromPassword3", false));
        ActivityPasscode2 p3 = start(ActivityPasscode2.class, inScript);
        assertTrue(imageWidth(p3) > 0);
        type(p3, R.id.ed_verfiy_code, TicketHost.shownCaptcha());
        click(p3, R.id.tv_ok);
        loggedIn(a[0]);
    }

    @Test
    public void theOnTimeCaptchaFormReturnsTheCodeOrItsDefault() {
        Bitmap image = Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888);
        // as the on-time screen: the image, for a result
        Intent i = intent(ActivityVerfiyCode.class).putExtra("img", image);
        ActivityVerfiyCode typed = start(ActivityVerfiyCode.class, i);
        assertEquals(80, imageWidth(typed));
        type(typed, R.id.ed_verfiy_code, " 5678 ");
        click(typed, R.id.tv_ok);
        assertEquals("5678", shadowOf(typed).getResultIntent().getStringExtra("yzm"));

        ActivityVerfiyCode cancelled = start(ActivityVerfiyCode.class, i);
        click(cancelled, R.id.tv_cancel);
        assertEquals(Activity.RESULT_OK, shadowOf(cancelled).getResultCode());
        assertEquals("1234", shadowOf(cancelled).getResultIntent().getStringExtra("yzm"));
    }

    @Test
    public void theSliderPageIsShownAndItsAnswerLogsIn() throws Exception {
        Answer[] a = new Answer[1];
        ActivityHTML page = start(ActivityHTML.class, loginWithCaptcha(a, "zhouba", "zb123456", ActivityHTML.class));
        android.webkit.WebView web = page.findViewById(R.id.webView1);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertEquals("http://api.railapp.example:8085/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(html.contains("请向右拖动滑块完成验证"));
        // the page, slid to its end, goes to its answer
        Matcher m = Pattern.compile("location.href='(solvinix://back\\?[^']+)'").matcher(html);
        assertTrue(m.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
        assertTrue(page.isFinishing());
        loggedIn(a[0]);
    }

    @Test
    public void theSliderPageLeftWithBackGivesTheLoginBackTheClientAndItsCancel() throws Exception {
        Answer[] a = new Answer[1];
        ActivityController<ActivityHTML> page = Robolectric.buildActivity(ActivityHTML.class,
                loginWithCaptcha(a, "zhouba", "zb123456", ActivityHTML.class)).setup();
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(0);
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertSame(a[0], app().getH12306().getINetWorkHandler());
        assertTrue(a[0].cancelled);
    }

    @Test
    public void theSeatChosenIsBooked() throws Exception {
        signIn("lisi", "ls123456");
        lock("G1");
        Answer a = submit("O");
        idleFor(0);
        ActivityChooseSeat cs = start(ActivityChooseSeat.class, shadowOf(app()).getNextStartedActivity());
        assertEquals("确定(0/1)", text(cs, R.id.btn_confirm));
        ListView rows = cs.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("F", text(row, R.id.tv_seat6));
        assertEquals("过道", text(row, R.id.tv_seat4));
        row.findViewById(R.id.pnl_seat6).performClick();
        assertEquals("确定(1/1)", text(cs, R.id.btn_confirm));
        click(cs, R.id.btn_confirm);
        waitUntil("the order", a::ended);
        String seq = done(a).getResult();
        assertNotNull(seq);
        assertTrue(unpaid().getDetailInfos().get(0).getSeatInfoKey().matches("二等座 \\d\\d车\\d\\dF号 .*"));
        done(get("/12306/canceluncompleteorder?sequenceno=" + seq));
    }
}
