package solvinix.com.activity.l12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.activity.l12306.Screens12306.*;
import static solvinix.com.TestSupport.click;
import static solvinix.com.TestSupport.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import solvinix.com.R;
import solvinix.com.adapter.ContactAdapter;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.stub.server.StubServer;
import solvinix.stub.server.TicketHost;

/**
 * The 12306 account screens as their starters open them, against the stand-in ticket host: the
 * login form with its saved accounts, the contacts, adding/editing/deleting one, one's own
 * details, picking passengers for a booking, and the change of mobile.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountScreensTest {

    static final String USER = "zhangsan", PASSWORD = "zs123456";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aSavedAccountIsPickedClearedAndReturnedOnlyWithTheTermsAgreedThenLogsIn() throws Exception {
        ArrayList<HistoryLoginUserInfo> saved = new ArrayList<>();
        app().add12306User(saved, new HistoryLoginUserInfo("lisi", "ls123456", ""));
        app().add12306User(saved, new HistoryLoginUserInfo(USER, PASSWORD, ""));
        // as the seat screen: the remembered account, none yet
        Activity12306Login login = start(Activity12306Login.class, intent(Activity12306Login.class));
        assertEquals("", text(login, R.id.ed_12306_userid));

        click(login, R.id.btn_select_user);
        assertEquals(List.of(USER, "lisi"), List.of(shadowOf(dialog()).getItems()).stream().map(String::valueOf).toList());
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(USER, text(login, R.id.ed_12306_userid));
        assertEquals(PASSWORD, text(login, R.id.ed_12306_pwd));

        click(login, R.id.tv_ok);
        assertEquals("请您先阅读并同意服务协议和隐私政策", dialogMessage());
        assertFalse(login.isFinishing());

        click(login, R.id.chk_agreed);
        click(login, R.id.tv_ok);
        assertTrue(login.isFinishing());
        ShadowActivity s = shadowOf(login);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        String user = s.getResultIntent().getStringExtra("userid"), pwd = s.getResultIntent().getStringExtra("pwd");
        assertEquals(USER, user);

        // the starter logs in with what came back; the contacts load
        signIn(user, pwd);
        assertEquals("张三", app().getH12306Passenger().get(0).getName());

        // the next time the form holds that account; clearing it drops it from the saved ones
        Activity12306Login again = start(Activity12306Login.class, intent(Activity12306Login.class));
        assertEquals(USER, text(again, R.id.ed_12306_userid));
        assertTrue(((CheckBox) again.findViewById(R.id.chk_agreed)).isChecked());
        click(again, R.id.pnl_btn_rigth);
        assertEquals("确定要清除当前用户信息吗?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(again, R.id.ed_12306_userid));
        assertEquals(1, app().get12306Users().size());
        assertEquals("lisi", app().get12306Users().get(0).getUsername());
    }

    /** The contacts screen (as the booking hub opens it), once it has fetched the list. */
    static ActivityController<ActivityPassengers> contacts() {
        ActivityController<ActivityPassengers> c = Robolectric.buildActivity(ActivityPassengers.class,
                intent(ActivityPassengers.class)).setup();
        refreshed(c.get());
        return c;
    }

    /** Waits for the fetch the contacts screen starts 3 s after it shows. */
    static void refreshed(ActivityPassengers screen) {
        ListView lv = screen.findViewById(R.id.listview_12306_passengers);
        lv.setAdapter(null);
        idleFor(3000);
        waitUntil("the contacts", () -> lv.getAdapter() instanceof ContactAdapter);
    }

    static View row(ActivityPassengers screen, String name) {
        ListView lv = screen.findViewById(R.id.listview_12306_passengers);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (text(v, R.id.tv_passenger_name).equals("乘客姓名：" + name)) {
                v.setTag(R.id.title, i);
                return v;
            }
        }
        return null;
    }

    static Intent clickRow(ActivityPassengers screen, String name) {
        ListView lv = screen.findViewById(R.id.listview_12306_passengers);
        View v = row(screen, name);
        lv.performItemClick(v, (Integer) v.getTag(R.id.title), 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theContactsAreListedWithTheirChecks() throws Exception {
        signIn(USER, PASSWORD);
        ActivityPassengers screen = contacts().get();
        assertEquals("常用联系人", text(screen, R.id.title));
        View self = row(screen, "张三");
        assertEquals("证件号码：110101199001011234", text(self, R.id.tv_passenger_id_number));
        assertEquals("手机号码：13800138000", text(self, R.id.tv_passenger_mobile));
        assertEquals(View.VISIBLE, self.findViewById(R.id.imageview_12306_passenger_delete).getVisibility());
        View other = row(screen, "李四");
        assertEquals("手机号码：(空)", text(other, R.id.tv_passenger_mobile));
        assertEquals("手机核验：请完善手机号码信息", text(other, R.id.tv_passenger_mobile_state));
        assertEquals("乘客类型：成人票", text(other, R.id.tv_passenger_type));
    }

    /** Picks the item named value in the list dialog that tapping view id opened. */
    static void pick(Activity a, int id, String value) {
        click(a, id);
        CharSequence[] items = shadowOf(dialog()).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(value)) {
                shadowOf(dialog()).clickOnItem(i);
                idleFor(0);
                return;
            }
        }
        throw new AssertionError(value + " not offered");
    }

    /** Types keywords into the station dialog that tapping view id opened and picks its first station. */
    static void pickStation(Activity a, int id, String keywords) {
        click(a, id);
        type(dialog().findViewById(R.id.ed_short_keywords), keywords);
        ListView cities = dialog().findViewById(R.id.listview_citys);
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        idleFor(0);
    }

    static void type(View editText, String s) {
        ((android.widget.TextView) editText).setText(s);
    }

    @Test
    public void aStudentIsAddedEditedAndDeleted() throws Exception {
        signIn(USER, PASSWORD);
        ActivityController<ActivityPassengers> list = contacts();
        click(list.get(), R.id.textview_12306_passengers_add);
        ActivityPassengerEdit add = start(ActivityPassengerEdit.class, shadowOf(list.get()).getNextStartedActivity());
        waitUntil("the school data", () -> add.mJsonSchools != null);
        assertEquals("新建联系人", text(add, R.id.title));
        assertEquals("二代身份证", text(add, R.id.edit_passenger_identity));
        Screens12306.type(add, R.id.edit_passenger_name, "钱十");
        Screens12306.type(add, R.id.edit_passenger_id, "110101200202023456");
        pick(add, R.id.edit_passenger_type, "学生票");
        assertEquals(View.VISIBLE, add.findViewById(R.id.pnl_student_info).getVisibility());
        pick(add, R.id.edit_school_city, "北京");
        pick(add, R.id.edit_school_name, "清华大学");
        pick(add, R.id.edit_school_system, "4");
        pickStation(add, R.id.edit_school_from_station_name, "tj");
        pickStation(add, R.id.edit_school_to_station_name, "sh");
        assertEquals("天津", text(add, R.id.edit_school_from_station_name));
        assertEquals("上海", text(add, R.id.edit_school_to_station_name));
        Screens12306.type(add, R.id.edit_student_no, "2020001");

        click(add, R.id.tv_confirm);
        assertEquals("请您先阅读并同意服务协议和隐私政策", dialogMessage());
        click(add, R.id.chk_agreed);
        click(add, R.id.tv_confirm);
        waitUntil("the contact added", add::isFinishing);
        assertEquals("1", SharedPreferencesUtils.dbGetString(app(), "ReloadPassengerList"));

        // back on the list: edit the new one; its details come with its school
        list.pause().resume();
        refreshed(list.get());
        ActivityPassengerEdit edit = start(ActivityPassengerEdit.class, clickRow(list.get(), "钱十"));
        waitUntil("the details", () -> text(edit, R.id.edit_passenger_name).equals("钱十"));
        assertEquals("编辑联系人", text(edit, R.id.title));
        assertEquals("学生票", text(edit, R.id.edit_passenger_type));
        assertEquals("北京", text(edit, R.id.edit_school_city));
        assertEquals("清华大学", text(edit, R.id.edit_school_name));
        assertEquals("天津", text(edit, R.id.edit_school_from_station_name));
        Screens12306.type(edit, R.id.edit_passenger_mobile, "13500135000");
        click(edit, R.id.tv_confirm);
        waitUntil("the contact updated", edit::isFinishing);

        list.pause().resume();
        refreshed(list.get());
        assertEquals("手机号码：13500135000", text(row(list.get(), "钱十"), R.id.tv_passenger_mobile));
        ActivityPassengerEdit delete = start(ActivityPassengerEdit.class, clickRow(list.get(), "钱十"));
        waitUntil("the details", () -> text(delete, R.id.edit_passenger_name).equals("钱十"));
        click(delete, R.id.textview_12306_passengers_ok);
        assertEquals("确定要删除 钱十 吗?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idleFor(300);
        waitUntil("the contact deleted", delete::isFinishing);
        list.pause().resume();
        refreshed(list.get());
        assertEquals(null, row(list.get(), "钱十"));
    }

    @Test
    public void onesOwnDetailsShowAndTheMobileChangeComesBack() throws Exception {
        signIn(USER, PASSWORD);
        ActivityPassengers list = contacts().get();
        Intent open = clickRow(list, "张三");
        assertEquals(1, open.getIntExtra("editModel", 0));
        ActivityPassengerEditSelf self = start(ActivityPassengerEditSelf.class, open);
        waitUntil("the details", () -> text(self, R.id.edit_passenger_name).equals("张三"));
        assertEquals("个人信息", text(self, R.id.title));
        assertEquals("110101199001011234", text(self, R.id.edit_passenger_id));
        assertEquals("13800138000", text(self, R.id.tv_passenger_mobile));
        assertEquals(View.GONE, self.findViewById(R.id.textview_12306_passengers_ok).getVisibility());

        click(self, R.id.pnl_mobile);
        Intent change = shadowOf(self).getNextStartedActivityForResult().intent;
        assertEquals(ActivityChangeMobile.class.getName(), change.getComponent().getClassName());
        assertEquals("13800138000", change.getStringExtra("mobile"));
        assertEquals(PASSWORD, change.getStringExtra("password"));
        shadowOf(self).receiveResult(change, Activity.RESULT_OK, new Intent().putExtra("newMobile", "13700137001"));
        assertTrue(self.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(self).getResultCode());
        assertEquals("13700137001", app().getLoginUser().getVerfiyState().getMobile());
        assertEquals("Y", app().getLoginUser().getVerfiyState().getState());
    }

    @Test
    public void passengersArePickedForABookingAnUncheckedMobileAskedFirst() throws Exception {
        signIn(USER, PASSWORD);
        ArrayList<Passenger> ps = app().getH12306Passenger();
        int lisi = -1;
        ArrayList<Integer> flags = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) {
            flags.add(i == 0 ? 1 : 0);
            lisi = ps.get(i).getName().equals("李四") ? i : lisi;
        }
        // as the booking screen: the flags of the passengers picked so far
        ActivityPassengerSelector sel = start(ActivityPassengerSelector.class,
                intent(ActivityPassengerSelector.class).putIntegerArrayListExtra("selectedPassengers", flags));
        ListView lv = sel.findViewById(R.id.listview_12306_left_tickets);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("张三", text(first, R.id.tv_seat_name));
        assertEquals("手机核验：已通过", text(first, R.id.tv_state_mobile));

        lv.performItemClick(null, lisi, lisi);
        assertEquals("李四未通过手机核验,将无法正常购票。建议先去『订火车票』-『常用联系人』核验后再继续购票。", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        lv.performItemClick(null, 0, 0);

        click(sel, R.id.pnl_btn_rigth);
        assertTrue(sel.isFinishing());
        ArrayList<Integer> picked = shadowOf(sel).getResultIntent().getIntegerArrayListExtra("selectedPassengers");
        assertEquals(Integer.valueOf(0), picked.get(0));
        assertEquals(Integer.valueOf(1), picked.get(lisi));
    }

    @Test
    public void thePickerShowsThePassengersAsTheContactsScreenLeftThem() throws Exception {
        signIn(USER, PASSWORD);
        ArrayList<Passenger> ps = app().getH12306Passenger();
        ArrayList<Integer> flags = new ArrayList<>(Collections.nCopies(ps.size(), 0));
        flags.set(0, 1);
        ActivityPassengerSelector sel = start(ActivityPassengerSelector.class,
                intent(ActivityPassengerSelector.class).putIntegerArrayListExtra("selectedPassengers", flags));
        ListView lv = sel.findViewById(R.id.listview_12306_left_tickets);
        int lisi = ps.indexOf(ps.stream().filter(p -> p.getName().equals("李四")).findFirst().get());
        lv.performItemClick(null, lisi, lisi);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent toContacts = shadowOf(sel).getNextStartedActivity();
        assertEquals(ActivityPassengers.class.getName(), toContacts.getComponent().getClassName());

        // a passenger added there (its edit screen), then the list it reloads; back to the picker
        String wang = ps.get(lisi).getJsonObject().put("passenger_name", "王五").put("passenger_id_no", "110101199003077654")
                .put("mobile_no", "").toString();
        done(post("/12306/addpassenger", new String[]{"add_passenger"}, new String[]{wang}));
        ActivityController<ActivityPassengers> contacts = Robolectric.buildActivity(ActivityPassengers.class, toContacts).setup();
        idleFor(3000);
        waitUntil("the contacts reloaded", () -> app().getH12306Passenger().size() == ps.size() + 1);
        contacts.get().finish();
        shadowOf(sel).receiveResult(toContacts, shadowOf(contacts.get()).getResultCode(), shadowOf(contacts.get()).getResultIntent());
        assertEquals(ps.size() + 1, lv.getAdapter().getCount());
        assertEquals("王五", text(lv.getAdapter().getView(ps.size(), null, lv), R.id.tv_seat_name));
        done(post("/12306/deletepassenger", new String[]{"delete_passenger"}, new String[]{wang}));
    }

    @Test
    public void theMobileChangesWithTheCodeSentAndAWrongCodeIsRefused() throws Exception {
        signIn("lisi", "ls123456");
        // as the own-details screen: the mobile and the account's password
        ActivityChangeMobile cm = start(ActivityChangeMobile.class, intent(ActivityChangeMobile.class)
                .putExtra("mobile", "13900139000").putExtra("password", "ls123456"));
        assertEquals("修改手机号", text(cm, R.id.title_left));
        assertEquals("13900139000", text(cm, R.id.ed_mobile));

        Screens12306.type(cm, R.id.ed_mobile, "1391111222");
        click(cm, R.id.tv_confirm);
        assertEquals("请正确输入手机号", toast());

        Screens12306.type(cm, R.id.ed_mobile, "13911112222");
        click(cm, R.id.btn_get_rcode);
        assertTrue(dialogMessage().contains("13911112222"));
        Screens12306.type(cm, R.id.ed_rcode, "000000");
        click(cm, R.id.tv_confirm);
        waitUntil("the refusal", () -> "短信验证码错误".equals(toast()));
        assertFalse(cm.isFinishing());

        String code = TicketHost.sentCode("13911112222");
        assertNotNull(code);
        Screens12306.type(cm, R.id.ed_rcode, code);
        click(cm, R.id.tv_confirm);
        waitUntil("the change", cm::isFinishing);
        assertEquals("13911112222", shadowOf(cm).getResultIntent().getStringExtra("newMobile"));
        assertEquals("13911112222", done(post("/12306/passenger/userreceivecheck", null, null)).getResultJSONObject().optString("mobile"));
    }
}
