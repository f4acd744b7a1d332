package solvinix.com.activity.l12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sm.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.utils.h12306.beans.LoginUser;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketOrder;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.com.utils.h12306.beans.UserReceiveState;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;

/**
 * What the 12306 screen tests share: the app's 12306 client against the stand-in ticket host (as
 * the screens' starters use it), waiting for the screens' background calls, and reading dialogs
 * and toasts.
 */
class Screens12306 {

    static SmApplication app() {
        return (SmApplication) RuntimeEnvironment.getApplication();
    }

    /** A starter's network handler: what one call ended with. */
    static class Answer implements INetWorkHandler {
        volatile ActionMsg msg;
        volatile Exception failure;
        volatile boolean cancelled;
        volatile HttpResponse response;

        public void onFinish(ActionMsg action) { msg = action; }
        public void onFailure(Exception e) { failure = e; }
        public void onSuccess(HttpResponse r) { response = r; }
        public void onCancel() { cancelled = true; }
        public void onPause() { }
        public void onResume() { }
        public void onStart() { }

        boolean ended() {
            return msg != null || failure != null || cancelled;
        }
    }

    /** A new 12306 session on the main thread (its handler's looper). */
    static void newSession() {
        Keys.URL_SERVER = "http://api.railapp.example:8085";
        app().setH12306(null);
        app().getH12306();
    }

    static Answer get(String path) {
        Answer a = new Answer();
        app().getH12306().setINetWorkHandler(a);
        app().getH12306().execute(Keys.URL_SERVER + path);
        return a;
    }

    static Answer post(String path, String[] keys, String[] values) {
        Answer a = new Answer();
        app().getH12306().setINetWorkHandler(a);
        app().getH12306().execute(Keys.URL_SERVER + path, keys, values);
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

    /**
     * What the account screens' starters do on a login: the login, the contacts into the app, the
     * login user with its mobile state.
     */
    static void signIn(String user, String password) throws Exception {
        newSession();
        done(get(String.format("/12306/login?username=%s&passwd=%s", enc(user), enc(password))));
        app().setH12306Passenger(H12306Constructor.getPassengers(done(get("/12306/passenger"))));
        LoginUser u = new LoginUser(user, password);
        u.setVerfiyState(new UserReceiveState(done(post("/12306/passenger/userreceivecheck", null, null)).getResultJSONObject()));
        app().setLoginUser(u);
        app().set12306Login(true);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(app(), cls);
    }

    /** Runs the main looper until cond holds (the screens' calls run on their own threads). */
    static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast, a plain or an SDToast (its own view). */
    static String toast() {
        String plain = ShadowToast.getTextOfLatestToast();
        if (plain != null) {
            return plain;
        }
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    static String tomorrow() {
        return DateUtils.getCurrentDateTime(DateUtils.dayOfTomorrow(System.currentTimeMillis(), 1), "yyyy-MM-dd");
    }

    /** As the left-ticket and seat screens: train from 北京 to 上海 tomorrow locked; its unpaid order, if any, cancelled first. */
    static void lock(String train) throws Exception {
        ArrayList<TicketOrder> left = H12306Constructor.getTicketOrder(done(get("/12306/orderquery?querytype=uncomplete")));
        if (left != null) {
            done(get("/12306/canceluncompleteorder?sequenceno=" + left.get(0).getTickets().get(0).getId()));
        }
        for (YPInfo y : H12306Constructor.getYPInfo(done(get(String.format(
                "/12306/ticketleft?startstation=%s&endstation=%s&date=%s&type=QB&time=00:00--24:00&passenger_type=0",
                enc("北京"), enc("上海"), tomorrow()))))) {
            if (y.getTrain().equals(train)) {
                done(get("/12306/orderticket?payload=" + enc(y.getPayLoad()) + "&p_t=0"));
                return;
            }
        }
        throw new AssertionError(train + " not listed");
    }

    /** As the booking screen: the account holder on seat code, the order as its starter submits it. */
    static Answer submit(String seatCode) throws Exception {
        JSONObject item = new JSONObject().put("local", "Y").put("seat", seatCode)
                .put("passenger", app().getH12306Passenger().get(0).getJsonObject());
        return post("/12306/submitdorder", new String[]{"passengers"}, new String[]{new JSONArray().put(item).toString()});
    }

    /** The account's unpaid ticket. */
    static Ticket unpaid() {
        return H12306Constructor.getTicketOrder(done(get("/12306/orderquery?querytype=uncomplete"))).get(0).getTickets().get(0);
    }
}
