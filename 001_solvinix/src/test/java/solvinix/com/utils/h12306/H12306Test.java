package solvinix.com.utils.h12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sm.utils.DateUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.net.URLEncoder;
import java.util.ArrayList;

import solvinix.com.SmApplication;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.SeatInfo;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketOrder;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.constructor.HConstructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.DataPayload;
import solvinix.com.utils.h12306.net.HttpActions;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.stub.server.EpayGateway;
import solvinix.stub.server.StubServer;

/**
 * The 12306 jobs through the app's client (SmApplication.getH12306(), calls as the screens make
 * them) against the stand-in ticket host and pay gateway (stubs/hosts maps the hosts here).
 * The JDK's TLS talks to the gateway: Robolectric's Conscrypt provider cannot set up the JDK's
 * TLS (its EC parameters refuse binary-field curves).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class H12306Test {

    static final String USER = "zhangsan", PASSWORD = "zs123456";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    /** A screen's network handler: what one call ended with. */
    static class Answer implements INetWorkHandler {
        ActionMsg msg;
        Exception failure;
        HttpResponse response;

        public void onFinish(ActionMsg action) { msg = action; }
        public void onFailure(Exception e) { failure = e; }
        public void onSuccess(HttpResponse r) { response = r; }
        public void onCancel() { }
        public void onPause() { }
        public void onResume() { }
        public void onStart() { }
    }

    Answer get(String path) {
        Answer a = new Answer();
        app.getH12306().setINetWorkHandler(a);
        app.getH12306().execute(Keys.URL_SERVER + path);
        return a;
    }

    Answer post(String path, String[] keys, String[] values) {
        Answer a = new Answer();
        app.getH12306().setINetWorkHandler(a);
        app.getH12306().execute(Keys.URL_SERVER + path, keys, values);
        return a;
    }

    static ActionMsg done(Answer a) {
        assertNull(a.failure == null ? null : a.failure.getMessage(), a.failure);
        assertEquals(ActionMsg.ActionState.DONE, a.msg.getState());
        return a.msg;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String tomorrow() {
        return DateUtils.getCurrentDateTime(DateUtils.dayOfTomorrow(System.currentTimeMillis(), 1), "yyyy-MM-dd");
    }

    @Before
    public void newSession() {
        Keys.URL_SERVER = "http://api.railapp.example:8085";
        app.setH12306(null);
    }

    void login() {
        done(get(String.format("/12306/login?username=%s&passwd=%s", USER, PASSWORD)));
    }

    ArrayList<Passenger> contacts() {
        return H12306Constructor.getPassengers(done(get("/12306/passenger")));
    }

    ArrayList<TicketOrder> orders(String query) {
        return H12306Constructor.getTicketOrder(done(get("/12306/orderquery?querytype=" + query)));
    }

    /** Left tickets, lock of G1 and its second class booked for the account holder: the unpaid order. */
    Ticket bookG1() throws Exception {
        ArrayList<TicketOrder> left = orders("uncomplete");
        if (left != null) {
            done(get("/12306/canceluncompleteorder?sequenceno=" + left.get(0).getTickets().get(0).getId()));
        }
        YPInfo g1 = null;
        for (YPInfo y : H12306Constructor.getYPInfo(done(get(String.format(
                "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=QB&time=00:00--24:00&passenger_type=0",
                enc("北京"), enc("上海"), tomorrow()))))) {
            if (y.getTrain().equals("G1")) g1 = y;
        }
        ArrayList<SeatInfo> seats = H12306Constructor.getSeatInfo(done(get("/12306/orderticket?payload=" + enc(g1.getPayLoad()) + "&p_t=0")));
        assertEquals("二等座", seats.get(0).getSeatName());
        JSONObject item = new JSONObject().put("local", "Y").put("seat", HConstructor.getSeatId(app, seats.get(0).getSeatName()))
                .put("passenger", contacts().get(0).getJsonObject());
        done(post("/12306/submitdorder", new String[]{"passengers"}, new String[]{new JSONArray().put(item).toString()}));
        ArrayList<TicketOrder> unpaid = orders("uncomplete");
        assertEquals(1, unpaid.size());
        return unpaid.get(0).getTickets().get(0);
    }

    @Test
    public void aWrongPasswordGivesTheHostsMessageAndNoSession() {
        Answer a = get(String.format("/12306/login?username=%s&passwd=%s", USER, "wrong"));
        assertEquals("密码输入错误。如果输错次数超过4次，用户将被锁定。", a.failure.getMessage());
        assertEquals("用户未登录或登录已过期，请重新登录", get("/12306/passenger").failure.getMessage());
    }

    @Test
    public void loginListsTheContactsAndAPassengerIsAddedThenDeleted() throws Exception {
        login();
        ArrayList<Passenger> ps = contacts();
        assertTrue(ps.get(0).isSelf());
        assertEquals("张三", ps.get(0).getName());
        int count = ps.size();

        JSONObject j = new JSONObject().put("passenger_name", "王五").put("passenger_type", "1").put("passenger_type_name", "成人票")
                .put("passenger_id_no", "110101200001013456").put("passenger_id_type_code", "1")
                .put("passenger_id_type_name", "二代身份证").put("mobile_no", "").put("isSelf", "N");
        Passenger added = new Passenger(j);
        done(get("/12306/addpassenger?add_passenger=" + enc(added.getJsonObject().toString())));
        ps = contacts();
        assertEquals(count + 1, ps.size());
        Passenger listed = HConstructor.getPassengerByIdNo(ps, "110101200001013456");
        assertEquals("王五", listed.getName());
        assertEquals("成人票", listed.getTypeDescri());
        assertEquals("N", listed.getPassenger_mobile_status());

        assertEquals("该联系人已存在", get("/12306/addpassenger?add_passenger=" + enc(added.getJsonObject().toString())).failure.getMessage());
        done(get("/12306/deletepassenger?delete_passenger=" + enc(listed.getJsonObject().toString())));
        assertEquals(count, contacts().size());
        assertEquals("不能删除本人", get("/12306/deletepassenger?delete_passenger=" + enc(ps.get(0).getJsonObject().toString())).failure.getMessage());
    }

    @Test
    public void leftTicketsOfAStationPairAndDate() throws Exception {
        login();
        String url = "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=QB&time=00:00--24:00&passenger_type=0";
        ArrayList<YPInfo> list = H12306Constructor.getYPInfo(done(get(String.format(url, enc("北京"), enc("上海"), tomorrow()))));
        assertEquals(2, list.size());
        YPInfo g1 = list.get(0);
        assertEquals("G1", g1.getTrain());
        assertEquals("北京南", g1.getFz());
        assertEquals("上海虹桥", g1.getDz());
        assertEquals("09:00", g1.getFs());
        assertEquals("04:30", g1.getLs());
        assertEquals("", g1.getLeftYz());
        assertFalse(g1.getPayLoad().isEmpty());
        assertEquals("K101", list.get(1).getTrain());
        // the other way only G2 runs; a date outside the presale days is refused
        ArrayList<YPInfo> back = H12306Constructor.getYPInfo(done(get(String.format(url, enc("上海"), enc("天津"), tomorrow()))));
        assertEquals(1, back.size());
        assertEquals("G2", back.get(0).getTrain());
        assertEquals("乘车日期不在预售期内", get(String.format(url, enc("北京"), enc("上海"), "2000-01-01")).failure.getMessage());
    }

    @Test
    public void aLockedTrainIsBookedListedUnpaidAndCancelled() throws Exception {
        login();
        Ticket t = bookG1();
        assertEquals("待支付", t.getState());
        assertTrue(t.getTrainInfo().startsWith("G1 北京南-上海虹桥 " + tomorrow()));
        assertEquals("110101199001011234", t.getDetailInfos().get(0).getIdKey());
        assertTrue(t.getDetailInfos().get(0).getSeatInfoKey().startsWith("二等座"));
        assertNull(t.getCancelResignNoPayedInfo());

        done(get("/12306/canceluncompleteorder?sequenceno=" + t.getId()));
        assertNull(orders("uncomplete"));
    }

    @Test
    public void aPayAttemptLeavesTheOrderUnpaidAndOncePaidItIsCompletedAndRefunded() throws Exception {
        login();
        Ticket t = bookG1();

        // as ActivityPayOrder: the pay form, posted straight to the gateway, then its page back to the host
        ActionMsg secret = done(get("/12306/payorder?sequenceno=" + t.getId()));
        String webPayInfo = secret.getPreferences().optString("web_pay_info");
        DataPayload form = new DataPayload(secret.getResultJSONObject());
        Answer gateway = new Answer();
        new HttpActions(app).post(Keys.URL_PAY + Keys.URL_PAY_SUB_WEB, form.getKeys(), form.getValues(), gateway);
        assertNull(gateway.failure);
        String page = EntityUtils.toString(gateway.response.getEntity());
        assertTrue(page.contains(t.getId()));
        ActionMsg channel = done(post("/12306/payorder/other", new String[]{"way", "pay_info", "web_pay_info"},
                new String[]{"ccb", page, webPayInfo}));
        assertEquals(Keys.URL_PAY, channel.getResultJSONObject().optString("base_url"));
        assertEquals("待支付", orders("uncomplete").get(0).getTickets().get(0).getState());

        assertTrue(EpayGateway.markPaid(t.getId()));
        assertNull(orders("uncomplete"));
        Ticket paid = orders("complete&ordertype=1").get(0).getTickets().get(0);
        assertEquals("已支付", paid.getState());
        assertEquals("Y", paid.getTicketInfoPlayLoad().getPrintETicketFlag());

        assertTrue(H12306Constructor.getTicketRefundInfo(done(post("/12306/initrefundcompleteorder",
                new String[]{"ticketinfo"}, new String[]{paid.getCancelOptionInfo()}))).getTotalPrice().contains("553.5"));
        done(get("/12306/refundcompleteorder?ticketnum=" + enc(paid.getCancelOptionInfo())));
        assertNull(orders("complete&ordertype=1"));
        boolean refunded = false;
        for (TicketOrder o : orders("complete&ordertype=2")) {
            refunded |= o.getTickets().get(0).getId().equals(t.getId()) && o.getTickets().get(0).getState().equals("已退票");
        }
        assertTrue(refunded);
    }
}
