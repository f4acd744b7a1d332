package solvinix.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.stub.server.BaoXianHost;
import solvinix.stub.server.StubServer;

/**
 * The free insurance screens (no starter): claiming for the booked passengers against the
 * stand-in insurance service, the saved claims, and the terms.
 */
@RunWith(RobolectricTestRunner.class)
public class BaoXianTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    static Passenger passenger(String name, String idNo, String mobile) throws Exception {
        return new Passenger(new JSONObject().put("passenger_name", name).put("passenger_id_no", idNo).put("mobile_no", mobile));
    }

    @Test
    public void claimsForTheBookedPassengersThenListsTheSavedClaims() throws Exception {
        ArrayList<Passenger> booked = new ArrayList<>();
        booked.add(passenger("张三", "110101199001010011", "13800000001"));
        booked.add(passenger("李四", "110101199202020022", "13900000002"));
        app.setBookedPassengers(booked);

        ActivityBaoXianBook book = Robolectric.buildActivity(ActivityBaoXianBook.class).setup().get();
        ListView passengers = book.findViewById(R.id.lv_passengers);
        assertEquals("13900000002", text(passengers.getChildAt(1), R.id.ed_mobile));
        book.findViewById(R.id.chk_agree).performClick();
        book.findViewById(R.id.btn_submit_all).performClick();

        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.auto_pickbx_tip), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(book.isFinishing());

        ActivityBaoXianOrders orders = Robolectric.buildActivity(ActivityBaoXianOrders.class).setup().get();
        assertEquals(View.GONE, orders.findViewById(R.id.tv_tip).getVisibility());
        ListView list = orders.findViewById(R.id.listview_tickets);
        assertEquals(2, list.getChildCount());
        String[][] claimed = {{"张三", "110101199001010011", "13800000001"}, {"李四", "110101199202020022", "13900000002"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals("被保险人：" + claimed[i][0], text(row, R.id.tv_name));
            assertEquals("身份证号：" + claimed[i][1], text(row, R.id.tv_sfz_id));
            String orderId = text(row, R.id.tv_order_id).replace("保险单号：", "");
            // the service got the passenger's name, ID and mobile under that order id
            String[] claim = BaoXianHost.claim(orderId);
            assertArrayEquals(claimed[i], new String[]{claim[0], claim[1], claim[2]});
        }
    }

    @Test
    public void termsAreReadOnTheirScreenAndFromTheClaimScreen() throws Exception {
        ActivityBaoXianTiaoKuan terms = Robolectric.buildActivity(ActivityBaoXianTiaoKuan.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((TextView) terms.findViewById(R.id.tv_bxtk)).getText().toString().startsWith("个人信息使用授权条款\n"));

        app.setBookedPassengers(new ArrayList<>());
        ActivityBaoXianBook book = Robolectric.buildActivity(ActivityBaoXianBook.class).setup().get();
        book.findViewById(R.id.tv_baoxian_mianze).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("责任免除条款", text(dialog.findViewById(android.R.id.content), R.id.tv_title));
        assertTrue(text(dialog.findViewById(android.R.id.content), R.id.message).contains("不承担给付保险金的责任"));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }
}
