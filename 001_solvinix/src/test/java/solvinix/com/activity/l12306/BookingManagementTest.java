package solvinix.com.activity.l12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.activity.l12306.Screens12306.*;
import static solvinix.com.TestSupport.click;
import static solvinix.com.TestSupport.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import solvinix.com.R;
import solvinix.com.activity.ActivityYDGL;
import solvinix.com.activity.IEBrowserActivity;
import solvinix.com.activity.JiPiaoActivity;
import solvinix.com.activity.JiuDianActivity;
import solvinix.com.pojo.YuShou;
import solvinix.stub.server.StubServer;
import solvinix.stub.server.TicketHost;

/**
 * The booking-management tab against the stand-in ticket host: its entries, and the login it
 * asks for first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BookingManagementTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** 12306 open all day; flights and hotels offered (as the settings may say). */
    @Before
    public void setUp() {
        YuShou hours = app().getSVRSettings().getRailwaySettings().getYushou();
        hours.setOpenLoginStartTime("00:00");
        hours.setOpenLoginEndTime("24:00");
        app().getSVRSettings().setJpZZCX(true);
        newSession();
    }

    static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The login screen the hub asked for, filled in and confirmed; its answer back to the hub. */
    static void logIn(ActivityYDGL hub, String user, String password) {
        Intent ask = shadowOf(hub).getNextStartedActivity();
        Activity12306Login login = start(Activity12306Login.class, ask);
        type(login, R.id.ed_12306_userid, user);
        type(login, R.id.ed_12306_pwd, password);
        click(login, R.id.chk_agreed);
        click(login, R.id.tv_ok);
        shadowOf(hub).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void eachEntryOpensItsScreenAfterTheLoginItAsksForWhichThenShows() throws Exception {
        ActivityYDGL hub = start(ActivityYDGL.class, intent(ActivityYDGL.class));
        assertEquals("未登录(先生/女士)", text(hub, R.id.btn_12306_login));
        assertTrue(text(hub, R.id.tv_todayCanBuy).startsWith("今天是"));

        // entries without a login
        click(hub, R.id.btn_jpyd);
        assertEquals(JiPiaoActivity.class.getName(), opened(hub));
        click(hub, R.id.btn_jdyd);
        assertEquals(JiuDianActivity.class.getName(), opened(hub));
        click(hub, R.id.pnl_12306_order_other);
        Intent other = shadowOf(hub).getNextStartedActivity();
        assertEquals(IEBrowserActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(hub.getString(R.string.qunarOrder), other.getStringExtra("url"));
        click(hub, R.id.btn_jdgl_sm);
        assertEquals(hub.getString(R.string.statement1), dialogMessage());

        // the completed orders need the login first: the login screen, then the orders
        click(hub, R.id.pnl_12306_order_finished);
        logIn(hub, "zhangsan", "zs123456");
        waitUntil("the orders", () -> ActivityHistoryOrders.class.getName().equals(opened(hub)));
        assertEquals("已登录(张三)", text(hub, R.id.btn_12306_login));
        assertEquals(View.GONE, hub.findViewById(R.id.iv_12306_login_flag).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.tv_unverfiy).getVisibility());

        // logged in, each entry opens at once
        app().setZZCXfz("北京");
        app().setZZCXdz("上海");
        app().setZZCXrq("2024-02-02");
        click(hub, R.id.pnl_12306_book);
        Intent book = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityLeftTicketsPre.class.getName(), book.getComponent().getClassName());
        assertEquals("北京|上海|2024-02-02", book.getStringExtra("fz") + "|" + book.getStringExtra("dz") + "|" + book.getStringExtra("rq"));
        click(hub, R.id.tv_12306_order_unfinish);
        assertEquals(ActivityPayOrder.class.getName(), opened(hub));
        click(hub, R.id.pnl_contact);
        assertEquals(ActivityPassengers.class.getName(), opened(hub));
        click(hub, R.id.pnl_12306_hy);
        assertEquals("手机已经核验通过,无需重复核验", toast());

        // logging out forgets the account
        click(hub, R.id.pnl_login);
        assertEquals("确定要退出12306在线功能吗?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("未登录(先生/女士)", text(hub, R.id.btn_12306_login));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_12306_login_flag).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheHostsMessageAndStaysLoggedOut() throws Exception {
        ActivityYDGL hub = start(ActivityYDGL.class, intent(ActivityYDGL.class));
        click(hub, R.id.pnl_12306_order_finished);
        logIn(hub, "zhangsan", "wrong");
        waitUntil("the host's answer", () -> toast() != null);
        assertEquals("密码输入错误。如果输错次数超过4次，用户将被锁定。", toast());
        assertEquals("未登录(先生/女士)", text(hub, R.id.btn_12306_login));
    }

    @Test
    public void checkingTheMobileRightAfterACaptchaLoginOpensTheMobileScreenWithTheHoldersNumber() throws Exception {
        ActivityYDGL hub = start(ActivityYDGL.class, intent(ActivityYDGL.class));
        click(hub, R.id.pnl_12306_hy);
        logIn(hub, "wangwu", "ww123456");
        waitUntil("the captcha", () -> shadowOf(hub).peekNextStartedActivity() != null);
        ActivityPasscode captcha = start(ActivityPasscode.class, shadowOf(hub).getNextStartedActivity());
        type(captcha, R.id.ed_verfiy_code, TicketHost.shownCaptcha());
        click(captcha, R.id.tv_ok);
        Intent[] mobile = new Intent[1];
        waitUntil("the mobile screen", () -> (mobile[0] = shadowOf(hub).getNextStartedActivity()) != null);
        assertEquals(ActivityChangeMobile.class.getName(), mobile[0].getComponent().getClassName());
        assertEquals("|ww123456", mobile[0].getStringExtra("mobile") + "|" + mobile[0].getStringExtra("password"));
    }
}
