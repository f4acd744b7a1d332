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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solvinix.com.R;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.DataPayload;
import solvinix.com.utils.h12306.net.HttpActions;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.stub.server.EpayGateway;
import solvinix.stub.server.InsurancePartner;
import solvinix.stub.server.StubServer;

/**
 * The screens of an order, opened as the order screens open them, against the stand-in ticket
 * host, pay gateway and insurance partner: the e-ticket's QR, the WeChat pay page, the free
 * insurance for the order's passengers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** lisi's K101 hard seat, booked and unpaid. */
    static Ticket booked() throws Exception {
        signIn("lisi", "ls123456");
        lock("K101");
        done(submit("1"));
        return unpaid();
    }

    @Test
    public void aPaidTicketsQrIsShown() throws Exception {
        Ticket t = booked();
        assertTrue(EpayGateway.markPaid(t.getId()));
        Ticket paid = null;
        for (Ticket p : H12306Constructor.getTicketOrder(done(get("/12306/orderquery?querytype=complete&ordertype=1")))
                .stream().map(o -> o.getTickets().get(0)).toList()) {
            paid = p.getId().equals(t.getId()) ? p : paid;
        }
        // as the order history: the train and the ticket's print payload
        ActivityETicket e = start(ActivityETicket.class, intent(ActivityETicket.class).putExtra("cc", "K101")
                .putExtra("eticket", paid.getTicketInfoPlayLoad().getJSONObject().toString()));
        assertEquals("K101电子客票", text(e, R.id.title_mid));
        ImageView qr = e.findViewById(R.id.iv_qr);
        waitUntil("the QR", () -> qr.getDrawable() != null);
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals(View.VISIBLE, e.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void theWechatPayPageIsShownAndItsLinkOpensWechat() throws Exception {
        Ticket t = booked();
        // as the unpaid-order screen: the pay form to the gateway, its page to the host, the channel's page kept
        ActionMsg secret = done(get("/12306/payorder?sequenceno=" + t.getId()));
        DataPayload form = new DataPayload(secret.getResultJSONObject());
        Answer gateway = new Answer();
        new HttpActions(app()).post(Keys.URL_PAY + Keys.URL_PAY_SUB_WEB, form.getKeys(), form.getValues(), gateway);
        ActionMsg channel = done(post("/12306/payorder/other", new String[]{"way", "pay_info", "web_pay_info"},
                new String[]{"wechat", EntityUtils.toString(gateway.response.getEntity()), secret.getPreferences().optString("web_pay_info")}));
        String content = channel.getResultJSONObject().optString("content"), base = channel.getResultJSONObject().optString("base_url");
        SharedPreferencesUtils.dbSetValue(app(), new String[]{"payHtml", "baseURL"}, new String[]{content, base});
        app().setTicketForPay(t);

        ActivityPayOrderWechat pay = start(ActivityPayOrderWechat.class, intent(ActivityPayOrderWechat.class));
        assertEquals("编号：" + t.getId(), text(pay, R.id.tv_order_id));
        assertTrue(text(pay, R.id.tv_train).startsWith("车次：K101 北京-上海 " + tomorrow()));
        assertEquals("乘客：李四 二代身份证 成人票", text(pay, R.id.tv_passenger));
        assertTrue(text(pay, R.id.tv_seat).startsWith("席位：硬座 "));
        WebView web = pay.findViewById(R.id.webView);
        assertEquals(content, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(base, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("", SharedPreferencesUtils.dbGetString(app(), "payHtml"));
        assertEquals(content, new String(Files.readAllBytes(new File(app().getCacheDir(4102), "pay.txt").toPath()), Charset.forName("GB2312")));

        // the page's link to WeChat
        Matcher m = Pattern.compile("href=\"(weixin://[^\"]+)\"").matcher(content);
        assertTrue(m.find());
        String link = m.group(1).replace("&amp;", "&");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, text(pay, R.id.ed_url));
        idleFor(0);
        Intent wechat = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals(link, wechat.getDataString());
        assertTrue(pay.isFinishing());
        done(get("/12306/canceluncompleteorder?sequenceno=" + t.getId()));
    }

    @Test
    public void theOrdersPassengersClaimTheFreeInsurance() throws Exception {
        Ticket t = booked();
        // as the unpaid-order screen: the order's tickets
        app().setTicketOrders(t.getDetailInfos());
        ActivityPassengerBaoXian bx = start(ActivityPassengerBaoXian.class, intent(ActivityPassengerBaoXian.class));
        ListView lv = bx.findViewById(R.id.lv_passenger);
        Passenger p = app().getH12306Passenger().get(0);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("李四", text(row, R.id.tv_name));
        assertEquals(p.getIdNo(), text(row, R.id.tv_mobile));
        int before = InsurancePartner.claims().size();

        click(bx, R.id.btn_confirm);
        waitUntil("the claim", () -> dialog() != null && dialogMessage().equals(app().getString(R.string.pickbx_ok)));
        List<Map<String, String>> claims = InsurancePartner.claims();
        assertEquals(before + 1, claims.size());
        Map<String, String> claim = claims.get(claims.size() - 1);
        assertEquals("李四", claim.get("name"));
        assertEquals(p.getMobile(), claim.get("phone"));
        assertEquals(p.getIdNo(), claim.get("idnum"));
        assertEquals("127.0.0.1", claim.get("ip"));
        assertEquals("2", claim.get("equipment"));
        assertEquals("partner", claim.get("adCode"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(bx).getResultCode());
        idleFor(500);
        assertTrue(bx.isFinishing());
        done(get("/12306/canceluncompleteorder?sequenceno=" + t.getId()));
    }

    @Test
    public void aClaimThatDoesNotReachTheInsurerIsNotShownAsTaken() throws Exception {
        Ticket t = booked();
        app().setTicketOrders(t.getDetailInfos());
        ActivityPassengerBaoXian bx = start(ActivityPassengerBaoXian.class, intent(ActivityPassengerBaoXian.class));
        StubServer.stop(443);
        try {
            click(bx, R.id.btn_confirm);
            waitUntil("the failure", () -> "保险领取失败，请稍后再试".equals(toast()));
        } finally {
            StubServer.start(443);
        }
        assertTrue(dialog() == null);
        done(get("/12306/canceluncompleteorder?sequenceno=" + t.getId()));
    }
}
