package solvinix.com.activity.l12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.activity.l12306.Screens12306.*;
import static solvinix.com.TestSupport.click;
import static solvinix.com.TestSupport.dragRightThumb;
import static solvinix.com.TestSupport.loadBundledData;
import static solvinix.com.TestSupport.row;
import static solvinix.com.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import solvinix.com.R;
import solvinix.com.TestSupport;
import solvinix.com.activity.l12306.qiangpiao.ActivityQP;
import solvinix.com.activity.l12306.qiangpiao.ActivityQPCCSelector;
import solvinix.com.activity.l12306.qiangpiao.ActivityQPSeatTypeSelector;
import solvinix.com.pojo.YuShou;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.stub.server.EpayGateway;
import solvinix.stub.server.StubServer;
import solvinix.stub.server.TicketHost;

/**
 * The ticket screens as their starters open them, against the bundled timetable data and the
 * stand-in ticket host: left tickets, booking, paying, completed orders, boarding with a shorter
 * ticket, ticket grabbing.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TicketFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The bundled data in place as after the first start; 12306 open all day (as the settings may say). */
    @Before
    public void setUp() throws Exception {
        loadBundledData(app());
        YuShou hours = app().getSVRSettings().getRailwaySettings().getYushou();
        hours.setOpenLoginStartTime("00:00");
        hours.setOpenLoginEndTime("24:00");
        hours.setOpenBookStartTime("00:00");
        hours.setOpenBookEndTime("24:00");
        newSession();
    }

    /** Runs the main looper, its clock too, until cond holds (the screens wait on threads and timers): 600 rounds. */
    static void await(String what, BooleanSupplier cond) throws InterruptedException {
        TestSupport.await(what, 600, cond);
    }

    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i != null);
        return i;
    }

    @Test
    public void aStationPairAndDateListTrainsWithSeatsLeftAndARefreshShowsTheNewCounts() throws Exception {
        String date = tomorrow();
        ActivityLeftTicketsPre pre = start(ActivityLeftTicketsPre.class, intent(ActivityLeftTicketsPre.class));
        type(pre, R.id.ed_from, "北京");
        type(pre, R.id.ed_to, "上海");
        click(pre, R.id.btn_12306_query);
        Intent query = next(pre);
        assertEquals("北京", query.getStringExtra("fz"));
        assertEquals("0", query.getStringExtra("ticketType"));

        ActivityLeftTickets lt = start(ActivityLeftTickets.class, query.putExtra("rq", date));
        ListView lv = lt.findViewById(R.id.listview_12306_left_tickets);
        await("the trains", () -> !text(lt, R.id.iv_back).isEmpty());
        assertEquals("共2趟", text(lt, R.id.iv_back));
        int h = lv.getHeaderViewsCount();
        assertEquals("G1", row(lv, h, R.id.textview_train));
        assertEquals("北京南09:00", row(lv, h, R.id.textview_fz));
        assertEquals("上海虹桥13:30", row(lv, h, R.id.textview_dz));
        assertEquals("二等:60 一等:12 商务:5", row(lv, h, R.id.textview_left_tickets).trim());
        assertEquals("¥553起", row(lv, h, R.id.textview_price_min));
        assertEquals("K101", row(lv, h + 1, R.id.textview_train));
        assertEquals("硬座:80 硬卧:30 软卧:8", row(lv, h + 1, R.id.textview_left_tickets).trim());

        // the G1 second class sold out meanwhile: a pull to refresh shows it
        TicketHost.setSeatsLeft("G1", date, "ED", 0);
        SwipeRefreshLayout swipe = lt.findViewById(R.id.id_swipe_ly);
        ((SwipeRefreshLayout.OnRefreshListener) lt).onRefresh();
        await("the new counts", () -> row(lv, h, R.id.textview_left_tickets).startsWith("二等:0"));
        assertEquals("共2趟", text(lt, R.id.iv_back));
        assertTrue(!swipe.isRefreshing());
        TicketHost.setSeatsLeft("G1", date, "ED", 60);
    }

    @Test
    public void theFilterDialogsTimeBarKeepsTheTrainsLeavingInTheChosenHours() throws Exception {
        ActivityLeftTickets lt = start(ActivityLeftTickets.class, intent(ActivityLeftTickets.class).putExtra("fz", "北京")
                .putExtra("dz", "上海").putExtra("rq", tomorrow()).putExtra("ticketType", "0"));
        await("the trains", () -> "共2趟".equals(text(lt, R.id.iv_back)));
        click(lt, R.id.lyt_lt_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        View bar = filter.findViewById(R.id.seekBar_time);
        // Robolectric lays the floating window out at its narrowest; a phone gives it the screen's width
        filter.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shadowOf(Looper.getMainLooper()).idle();
        // the end of the range from 24:00 to the bar's middle, 12:00: G1 (09:00) stays, K101 (20:00) goes
        dragRightThumb(bar, bar.getWidth() / 2f);
        filter.findViewById(R.id.btn_ok).performClick();
        await("the filtered trains", () -> "共1趟".equals(text(lt, R.id.iv_back)));
        assertEquals("00:00-12:00", text(lt, R.id.tv_time_range));
        ListView lv = lt.findViewById(R.id.listview_12306_left_tickets);
        assertEquals("G1", row(lv, lv.getHeaderViewsCount(), R.id.textview_train));
    }

    /** The account's unpaid order, if any, cancelled (each account holds one at a time). */
    static void noUnpaidOrder() throws Exception {
        java.util.ArrayList<solvinix.com.utils.h12306.beans.TicketOrder> left = H12306Constructor.getTicketOrder(
                done(get("/12306/orderquery?querytype=uncomplete")));
        if (left != null) {
            done(get("/12306/canceluncompleteorder?sequenceno=" + left.get(0).getTickets().get(0).getId()));
        }
    }

    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent i = next(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /** The row of lv showing the view id with text, clicked. */
    static void clickInRow(ListView lv, int position, int id) {
        lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the booking screen's passenger selector: the account holder picked. */
    static void pickFirstPassenger(Activity book) {
        Intent sel = next(book);
        ActivityPassengerSelector selector = start(ActivityPassengerSelector.class, sel);
        ((ListView) selector.findViewById(R.id.listview_12306_left_tickets)).performItemClick(null, 0, 0);
        click(selector, R.id.pnl_btn_rigth);
        shadowOf(book).receiveResult(sel, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTrainsSeatIsBookedForAPickedPassengerThenTheUnpaidOrderShowsItsPriceAndIsCancelled() throws Exception {
        signIn("zhangsan", "zs123456");
        noUnpaidOrder();
        ActivityLeftTickets lt = start(ActivityLeftTickets.class, intent(ActivityLeftTickets.class).putExtra("fz", "北京")
                .putExtra("dz", "上海").putExtra("rq", tomorrow()).putExtra("ticketType", "0"));
        ListView trains = lt.findViewById(R.id.listview_12306_left_tickets);
        await("the trains", () -> !text(lt, R.id.iv_back).isEmpty());
        int h = trains.getHeaderViewsCount();
        assertEquals("K101", row(trains, h + 1, R.id.textview_train));
        trains.performItemClick(null, h + 1, 1);
        await("the seats screen", () -> shadowOf(lt).peekNextStartedActivity() != null);

        ActivitySeats seats = startNext(lt, ActivitySeats.class);
        ListView classes = seats.findViewById(R.id.listview_12306_left_tickets);
        assertEquals("K101", text(seats, R.id.title_mid));
        assertEquals(3, classes.getAdapter().getCount());
        assertEquals("硬座", row(classes, 0, R.id.textview_seat_name));
        assertEquals("¥175.5", row(classes, 0, R.id.textview_price));
        assertTrue(row(classes, 0, R.id.textview_left_count).matches("\\d+张"));
        assertEquals("软卧", row(classes, 2, R.id.textview_seat_name));
        clickInRow(classes, 0, R.id.textview_book);
        await("the booking screen", () -> shadowOf(seats).peekNextStartedActivity() != null);

        ActivityBook book = startNext(seats, ActivityBook.class);
        assertEquals("K101", text(book, R.id.tv_train));
        assertEquals("北京 20:00", text(book, R.id.textview_fz));
        assertEquals("硬座¥175.5 硬卧¥307 软卧¥483", text(book, R.id.tv_ticket_price));
        click(book, R.id.tv_edit_passenger);
        pickFirstPassenger(book);
        ListView passengers = book.findViewById(R.id.listview_passenger);
        assertEquals(1, passengers.getAdapter().getCount());
        assertEquals("张三", row(passengers, 0, R.id.textview_passenger_name));
        assertEquals("硬座¥175.5元", row(passengers, 0, R.id.tv_seat_name));
        click(book, R.id.textview_book_ticket);
        // the order placed, the screen queues 5 s, then the unpaid order
        await("the pay screen", () -> shadowOf(book).peekNextStartedActivity() != null);

        ActivityPayOrder pay = startNext(book, ActivityPayOrder.class);
        await("the order", () -> text(pay, R.id.tv_order).startsWith("订单号：E"));
        assertEquals("待支付", text(pay, R.id.tv_state));
        ListView tickets = pay.findViewById(R.id.lv_order);
        assertEquals("乘客：张三 成人票", row(tickets, 0, R.id.tv_passenger));
        assertTrue(row(tickets, 0, R.id.tv_seat).matches("席位：硬座 \\d\\d车\\d\\d[A-F]号"));
        assertEquals("¥ 175.5", row(tickets, 0, R.id.tv_price));
        await("the train", () -> "K101".equals(text(pay, R.id.tv_train)));
        assertEquals("北京", text(pay, R.id.tv_fz));
        assertEquals("20:00", text(pay, R.id.tv_fs));
        assertTrue(text(pay, R.id.tv_order_ecapse).startsWith("剩余时间 "));

        click(pay, R.id.tv_cancel);
        assertEquals("每天只能取消3次订单，确定取消订单?", dialogMessage());
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        await("no unpaid order", () -> "您没有未支付的订单".equals(text(pay, R.id.tv_order)));
        assertEquals(null, H12306Constructor.getTicketOrder(done(get("/12306/orderquery?querytype=uncomplete"))));
    }

    @Test
    public void payingOpensTheGatewaysPageAndTheOrderStaysUnpaid() throws Exception {
        signIn("zhangsan", "zs123456");
        lock("K101");
        done(submit("1"));
        Ticket t = unpaid();
        // free insurance off: its call, still running, would be taken for the pay step's answer (the
        // screen routes every answer by the one tag of its last call)
        app().getLocSettings().setAutoPickBaoXian(false);
        // as the booking screen starts it
        ActivityPayOrder pay = start(ActivityPayOrder.class, intent(ActivityPayOrder.class).putExtra("dz", "上海"));
        await("the order", () -> ("订单号：" + t.getId()).equals(text(pay, R.id.tv_order)));
        click(pay, R.id.tv_pay);
        android.app.Dialog channels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        channels.findViewById(R.id.tv_wechat_client).performClick();
        await("the pay page", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(ActivityPayOrderWechat.class.getName(), next(pay).getComponent().getClassName());
        String page = SharedPreferencesUtils.dbGetString(app(), "payHtml");
        assertTrue(page.contains(t.getId()));
        assertTrue(page.contains("weixin://wap/pay"));
        assertEquals(t.getId(), app().getTicketForPay().getId());
        // nothing paid: the order is still waiting for its payment
        assertEquals("待支付", unpaid().getState());
        done(get("/12306/canceluncompleteorder?sequenceno=" + t.getId()));
    }

    /** zhangsan's K101 hard seat tomorrow, booked and then paid (the gateway's test call). */
    static Ticket paidK101() throws Exception {
        lock("K101");
        done(submit("1"));
        Ticket t = unpaid();
        assertTrue(EpayGateway.markPaid(t.getId()));
        return t;
    }

    static int rowOf(ListView lv, String orderNo) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (row(lv, i, R.id.tv_order_no).equals("订单号：" + orderNo)) {
                return i;
            }
        }
        throw new AssertionError(orderNo + " not listed");
    }

    @Test
    public void completedOrdersAreListedOneIsRefundedAnotherChangedToAnotherTrain() throws Exception {
        signIn("zhangsan", "zs123456");
        noUnpaidOrder();
        Ticket refunded = paidK101(), changed = paidK101();
        ActivityHistoryOrders h = start(ActivityHistoryOrders.class, intent(ActivityHistoryOrders.class));
        ListView orders = h.findViewById(R.id.listview_tickets);
        await("the orders", () -> orders.getAdapter() != null && orders.getAdapter().getCount() >= 2);
        assertEquals("未出行订单", text(h, R.id.title_mid));
        int r = rowOf(orders, refunded.getId());
        assertTrue(row(orders, r, R.id.tv_train).startsWith("K101 北京-上海 " + tomorrow()));
        assertEquals("状　态：已支付", row(orders, r, R.id.tv_state));
        assertTrue(row(orders, r, R.id.tv_seat).startsWith("席　位：硬座 "));

        clickInRow(orders, r, R.id.btn_12306_return);
        await("the refund terms", () -> dialog() != null && dialogMessage().contains("票款合计：¥175.5元"));
        assertTrue(dialogMessage().startsWith("应退票款："));
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        await("the refund", () -> "退票成功".equals(dialogMessage()));
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        await("the list again", () -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        await("the refunded order gone", () -> {
            for (int i = 0; i < orders.getAdapter().getCount(); i++) {
                if (row(orders, i, R.id.tv_order_no).endsWith(refunded.getId())) {
                    return false;
                }
            }
            return true;
        });

        // the other ticket changed to G1 second class
        clickInRow(orders, rowOf(orders, changed.getId()), R.id.btn_12306_resign);
        await("the change screen", () -> shadowOf(h).peekNextStartedActivity() != null);
        Intent toResign = next(h);
        ActivityController<ActivityResignTickets> rc = Robolectric.buildActivity(ActivityResignTickets.class, toResign).setup();
        ActivityResignTickets resign = rc.get();
        ListView trains = resign.findViewById(R.id.listview_12306_left_tickets);
        int hd = trains.getHeaderViewsCount();
        await("the trains", () -> trains.getAdapter() != null && trains.getAdapter().getCount() > hd);
        assertEquals("G1", row(trains, hd, R.id.textview_train));
        trains.performItemClick(null, hd, 0);
        await("the seats", () -> shadowOf(resign).peekNextStartedActivity() != null);
        Intent toSeats = next(resign);
        assertTrue(toSeats.getBooleanExtra("resignMode", false));
        rc.pause().stop();
        ActivitySeats seats = start(ActivitySeats.class, toSeats);
        ListView classes = seats.findViewById(R.id.listview_12306_left_tickets);
        assertEquals("二等", row(classes, 0, R.id.textview_seat_name));
        clickInRow(classes, 0, R.id.textview_book);
        assertEquals("二等座", shadowOf(seats).getResultIntent().getStringExtra("seatname"));
        shadowOf(resign).receiveResult(toSeats, Activity.RESULT_OK, shadowOf(seats).getResultIntent());
        rc.restart().resume();
        await("the changed order", () -> shadowOf(resign).peekNextStartedActivity() != null);
        assertEquals(ActivityPayOrder.class.getName(), next(resign).getComponent().getClassName());
        Ticket now = unpaid();
        assertEquals("改签待支付", now.getState());
        assertTrue(now.getTrainInfo().startsWith("G1 北京南-上海虹桥 " + tomorrow()));
        done(get("/12306/canceluncompleteorder?sequenceno=" + now.getId()));
        done(get("/12306/refundcompleteorder?ticketnum=" + enc(changed.getId())));
    }

    @Test
    public void boardingWithAShorterTicketOffersTheTrainsStationsAndBooksThePlanWithSeats() throws Exception {
        String rq = tomorrow().replace("-", "");
        // as the seats screen starts it for K101 hard seats
        ActivityGetOffFirst g = start(ActivityGetOffFirst.class, intent(ActivityGetOffFirst.class).putExtra("cc", "K101")
                .putExtra("fz", "北京").putExtra("dz", "上海").putExtra("rq", rq).putExtra("fullTrainCode", "K101/K102")
                .putExtra("siteName", "硬座"));
        assertTrue(text(g, R.id.tv_plan).endsWith("K101 北京 - 上海"));
        ListView plans = g.findViewById(R.id.lv_result);
        assertEquals(3, plans.getAdapter().getCount());
        assertEquals("买票：北京 - 上海", row(plans, 0, R.id.tv_mp));
        assertEquals("买票：北京 - 济南", row(plans, 1, R.id.tv_mp));
        assertEquals("上海下车", row(plans, 1, R.id.tv_dz));
        assertEquals("补1站", row(plans, 1, R.id.tv_bp_mid));
        assertEquals("买票：北京 - 天津", row(plans, 2, R.id.tv_mp));
        assertEquals("硬座", row(plans, 2, R.id.tv_site));
        await("a plan with seats", () -> dialog() != null);
        assertTrue(row(plans, 0, R.id.tv_tickets).matches("\\d+张"));
        assertTrue(dialogMessage().contains("K101"));
        clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        Intent buy = next(g);
        assertEquals(ActivityLeftTickets.class.getName(), buy.getComponent().getClassName());
        assertEquals("北京", buy.getStringExtra("fz"));
        assertEquals("上海", buy.getStringExtra("dz"));
        assertEquals("K101", buy.getStringExtra("train"));
        assertEquals(tomorrow(), buy.getStringExtra("rq"));
    }

    @Test
    public void theBoardingPlanScanCopesWithNoStopsASeatChangeMidwayAndLeaving() throws Exception {
        String date = tomorrow(), rq = date.replace("-", "");
        // a train the timetable does not know: no stops, so no plan
        ActivityGetOffFirst none = start(ActivityGetOffFirst.class, intent(ActivityGetOffFirst.class).putExtra("cc", "K9999")
                .putExtra("fz", "北京").putExtra("dz", "上海").putExtra("rq", rq));
        await("no plan", () -> text(none, R.id.tv_getoff_first).equals("抱歉，没帮您查找到“上车补票”方案。"));

        // hard seats sold out: the next plan waits its turn when the user picks hard sleepers instead
        TicketHost.setSeatsLeft("K101", date, "YZ", 0);
        Intent k101 = intent(ActivityGetOffFirst.class).putExtra("cc", "K101").putExtra("fz", "北京").putExtra("dz", "上海")
                .putExtra("rq", rq).putExtra("fullTrainCode", "K101/K102").putExtra("siteName", "硬座");
        ActivityGetOffFirst g = start(ActivityGetOffFirst.class, k101);
        waitUntil("the first plan sold out", () -> row(g.findViewById(R.id.lv_result), 0, R.id.tv_tickets).equals("无票"));
        click(g, R.id.tv_site_selector);
        shadowOf(dialog()).clickOnItem(5);
        await("a plan with sleepers", () -> dialogMessage().contains("K101"));
        Dialog offered = dialog();
        for (int i = 0; i < 80; i++) {
            idleFor(50);
            Thread.sleep(10);
        }
        assertTrue("one scan, one offer", dialog() == offered);

        // hard sleepers picked before the train's stops are read: the scan then runs for sleepers
        ActivityController<ActivityGetOffFirst> early = Robolectric.buildActivity(ActivityGetOffFirst.class, k101).create();
        early.get().findViewById(R.id.tv_site_selector).performClick();
        shadowOf(dialog()).clickOnItem(5);
        early.start().resume();
        await("a plan with sleepers", () -> dialog() != offered && dialogMessage().contains("K101"));
        assertEquals("硬卧", row(early.get().findViewById(R.id.lv_result), 0, R.id.tv_site));

        // left while the next plan waits: nothing more is asked
        ActivityController<ActivityGetOffFirst> screen = Robolectric.buildActivity(ActivityGetOffFirst.class, k101).setup();
        ListView plans = screen.get().findViewById(R.id.lv_result);
        waitUntil("the first plan sold out", () -> row(plans, 0, R.id.tv_tickets).equals("无票"));
        screen.get().finish();
        screen.pause().stop().destroy();
        for (int i = 0; i < 80; i++) {
            idleFor(50);
            Thread.sleep(10);
        }
        assertEquals("", row(plans, 1, R.id.tv_tickets));
        TicketHost.setSeatsLeft("K101", date, "YZ", 80);
    }

    @Test
    public void grabbingPollsUntilTheChosenTrainHasTheChosenSeatsThenBooksThem() throws Exception {
        String date = tomorrow();
        signIn("zhangsan", "zs123456");
        TicketHost.setSeatsLeft("G1", date, "ED", 0);
        ActivityQP qp = start(ActivityQP.class, intent(ActivityQP.class).putExtra("fz", "北京").putExtra("dz", "上海")
                .putExtra("rq", date).putExtra("ticketType", "0"));
        // seat type: second class
        click(qp, R.id.pnl_traintype);
        Intent st = next(qp);
        ActivityQPSeatTypeSelector types = start(ActivityQPSeatTypeSelector.class, st);
        assertEquals("二等", text(types, R.id.tv_seat_3));
        click(types, R.id.pnl_site_ed);
        assertEquals("二等", text(types, R.id.tv_train_type_1));
        click(types, R.id.pnl_btn_rigth);
        shadowOf(qp).receiveResult(st, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("二等", text(qp, R.id.tv_trainType));
        // train: G1 of the trains listed
        click(qp, R.id.pnl_cc);
        Intent cc = next(qp);
        ActivityQPCCSelector pick = start(ActivityQPCCSelector.class, cc);
        ListView trains = pick.findViewById(R.id.listview_12306_left_tickets);
        await("the trains", () -> trains.getAdapter() != null);
        assertEquals("(共2次列车)", text(pick, R.id.tv_select_all));
        assertEquals("G1", row(trains, 0, R.id.textview_train));
        trains.performItemClick(null, 0, 0);
        click(pick, R.id.pnl_btn_rigth);
        shadowOf(qp).receiveResult(cc, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("G1", text(qp, R.id.tv_cc));
        // passenger
        click(qp, R.id.pnl_passenger);
        pickFirstPassenger(qp);
        assertEquals("张三", text(qp, R.id.tv_passenger));

        click(qp, R.id.tv_ok);
        await("a poll without seats", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && text(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message), R.id.message).endsWith("秒后刷新"));
        TicketHost.setSeatsLeft("G1", date, "ED", 3);
        await("the booking screen", () -> shadowOf(qp).peekNextStartedActivity() != null);
        Intent book = next(qp);
        assertEquals(ActivityBook.class.getName(), book.getComponent().getClassName());
        assertEquals("二等座", book.getStringExtra("defaultSeatName"));
        assertEquals(Integer.valueOf(1), book.getIntegerArrayListExtra("selectedPassengers").get(0));
        assertEquals("G1", app().getYpInfo().getTrain());
        assertEquals("二等座", app().getH12306Seat().get(0).getSeatName());
        assertTrue(qp.isFinishing());
        TicketHost.setSeatsLeft("G1", date, "ED", 60);
    }

    @Test
    public void grabbingLeftWhilePollingPollsNoMore() throws Exception {
        String date = tomorrow();
        signIn("zhangsan", "zs123456");
        TicketHost.setSeatsLeft("G1", date, "ED", 0);
        ActivityController<ActivityQP> screen = Robolectric.buildActivity(ActivityQP.class, intent(ActivityQP.class)
                .putExtra("fz", "北京").putExtra("dz", "上海").putExtra("rq", date).putExtra("ticketType", "0")).setup();
        ActivityQP qp = screen.get();
        click(qp, R.id.pnl_traintype);
        shadowOf(qp).receiveResult(next(qp), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectdSeats", new ArrayList<>(List.of("二等"))));
        click(qp, R.id.pnl_cc);
        shadowOf(qp).receiveResult(next(qp), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedTrains", new ArrayList<>(List.of("G1"))));
        click(qp, R.id.pnl_passenger);
        pickFirstPassenger(qp);
        click(qp, R.id.tv_ok);
        await("a poll without seats", () -> ShadowDialog.getLatestDialog() != null
                && text(ShadowDialog.getLatestDialog().findViewById(R.id.message), R.id.message).endsWith("秒后刷新"));

        qp.finish();
        screen.pause().stop().destroy();
        assertNull(app().getH12306().getINetWorkHandler());
        TicketHost.setSeatsLeft("G1", date, "ED", 3);
        for (int i = 0; i < 300 && shadowOf(qp).peekNextStartedActivity() == null; i++) {
            idleFor(50);
            Thread.sleep(10);
        }
        assertEquals(null, shadowOf(qp).peekNextStartedActivity());
        TicketHost.setSeatsLeft("G1", date, "ED", 60);
    }
}
