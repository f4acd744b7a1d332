package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.activity.l12306.ActivityLeftTickets;

/**
 * The train-number and station query and the train detail it leads to, on the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainQueryScreensTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();
    String today = DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd");

    /** the bundled data copied and loaded, as at the app's first start */
    @Before
    public void loadData() throws InterruptedException {
        loadBundledData(app);
    }

    static List<String> trains(ListView lv) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            list.add(row(lv, i, R.id.Sys_CC));
        }
        return list;
    }

    /** A key of the train-number keypad the query's parent screen has (its tag is the key). */
    static View key(Activity a, String k) {
        TextView v = new TextView(a);
        v.setTag(k);
        return v;
    }

    @Test
    public void beforeAnyQueryThePdfExportSaysThereIsNothingAndTheMapOpensEmpty() {
        CCCZActivity q = Robolectric.buildActivity(CCCZActivity.class).setup().get();
        click(q, R.id.lyt_cc_pdf);
        assertEquals("没有要打印的车次信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(q).getNextStartedActivity());
        click(q, R.id.lyt_cc_map);
        assertEquals(MapActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getMapTrains().isEmpty());
    }

    @Test
    public void aTrainNumberGivesItsTrainAndAnUnknownNumberTheScreensMessage() throws Exception {
        CCCZActivity q = Robolectric.buildActivity(CCCZActivity.class).setup().get();
        // typed on the keypad: the digit, then the letter goes in front
        q.onUserDefineKeyboardClick(key(q, "1"));
        q.onUserDefineKeyboardClick(key(q, "G"));
        assertEquals("G1", text(q.getWindow().getDecorView(), R.id.ed_cc));
        q.onUserDefineKeyboardClick(key(q, "确定"));
        await("the train", () -> q.findViewById(R.id.lv_results) != null);
        ListView results = q.findViewById(R.id.lv_results);
        assertEquals(List.of("G1"), trains(results));
        assertEquals("北京南", row(results, 0, R.id.Sys_kz));
        assertEquals("09:00", row(results, 0, R.id.Sys_kd));
        assertEquals("上海虹桥", row(results, 0, R.id.Sys_dz));
        assertEquals("13:30", row(results, 0, R.id.Sys_dd));
        assertEquals("4小时30分", row(results, 0, R.id.Sys_ls));
        assertEquals("1", text(q.getWindow().getDecorView(), R.id.tv_numbs));

        ((TextView) q.findViewById(R.id.ed_cc)).setText("G9999");
        click(q, R.id.btn_cccx);
        await("the message", () -> "未查询到 G9999 车次".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, results.getAdapter().getCount());
    }

    @Test
    public void aStationsTimetableIsFilteredByDirectionAndByTrainsStartingOrEndingThere() throws Exception {
        // as the train detail opens it from a stop
        CCCZActivity q = Robolectric.buildActivity(CCCZActivity.class,
                new Intent(app, CCCZActivity.class).putExtra("station", "北京南")).setup().get();
        TextView title = q.findViewById(R.id.title1);
        await("the timetable", () -> title.getText().toString().contains("共"));
        assertEquals("北京南站 时刻表(共3趟)", title.getText().toString());
        ListView results = q.findViewById(R.id.lv_results);
        assertEquals(List.of("G501", "G1", "G2"), trains(results));

        click(q, R.id.lyt_cc_sxx);
        AlertDialog directions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, directions.getListView().getAdapter().getCount());
        shadowOf(directions).clickOnItem(1);
        await("the up trains", () -> title.getText().toString().contains("上行"));
        assertEquals("北京南站 时刻表(上行1趟)", title.getText().toString());
        assertEquals(List.of("G2"), trains(q.findViewById(R.id.lv_results)));

        click(q, R.id.lyt_cc_xx);
        await("the down trains", () -> title.getText().toString().contains("下行"));
        assertEquals(List.of("G501", "G1"), trains(q.findViewById(R.id.lv_results)));

        click(q, R.id.lyt_cc_sf);
        await("the trains starting here", () -> title.getText().toString().contains("始发"));
        assertEquals("北京南站 时刻表(始发2趟)", title.getText().toString());
        assertEquals(List.of("G501", "G1"), trains(q.findViewById(R.id.lv_results)));

        click(q, R.id.lyt_cc_zd);
        await("the trains ending here", () -> title.getText().toString().contains("终到"));
        assertEquals(List.of("G2"), trains(q.findViewById(R.id.lv_results)));
    }

    @Test
    public void aTrainsDetailShowsStopsFaresAndRunCalendarAndLeadsToMapRotationOnTimeAndTickets() throws Exception {
        CCCZActivity q = Robolectric.buildActivity(CCCZActivity.class).setup().get();
        ((TextView) q.findViewById(R.id.ed_cc)).setText("G1");
        click(q, R.id.btn_cccx);
        await("the train", () -> q.findViewById(R.id.lv_results) != null);
        ListView results = q.findViewById(R.id.lv_results);
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(q).getNextStartedActivity();
        assertEquals(TrainInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(today, detail.getStringExtra("rq"));

        TrainInfoActivity t = Robolectric.buildActivity(TrainInfoActivity.class, detail).setup().get();
        View page = t.getWindow().getDecorView();
        assertEquals(" G1 北京南—上海虹桥", text(page, R.id.title1));
        assertEquals("北京局担当", text(page, R.id.tv_dandang));
        assertEquals("北京南(09:00)", text(page, R.id.zzcx_moreinfo_fz));
        // a long name on a narrow screen goes without brackets
        assertEquals("上海虹桥13:30", text(page, R.id.zzcx_moreinfo_dz));
        assertEquals("里程：1318公里", text(page, R.id.zzcx_moreinfo_lc));
        assertEquals("4小时30分", text(page, R.id.zzcx_moreinfo_ls));
        assertEquals("二等：", text(page, R.id.zzcx_moreinfo_sitename_1));
        assertEquals("553.0", text(page, R.id.zzcx_moreinfo_siteprice_1));
        assertEquals("第一候车室", text(page, R.id.zzcx_moreinfo_xh));
        assertEquals("餐车：5车厢", text(page, R.id.zzcx_moreinfo_cace));

        ListView stops = t.findViewById(R.id.CCCX_SCR2_list);
        await("the stops", () -> stops.getAdapter() != null && stops.getAdapter().getCount() > 1);
        assertEquals("北京南", row(stops, 0, R.id.BJ_CCCX_Scr2_cz));
        assertEquals("09:00", row(stops, 0, R.id.BJ_CCCX_Scr2_fs));
        assertEquals("天津", row(stops, 1, R.id.BJ_CCCX_Scr2_cz));
        assertEquals("09:30", row(stops, 1, R.id.BJ_CCCX_Scr2_ds));
        assertEquals("09:32", row(stops, 1, R.id.BJ_CCCX_Scr2_fs));
        assertEquals("120", row(stops, 1, R.id.BJ_CCCX_Scr2_lc));
        assertEquals("上海虹桥", row(stops, 3, R.id.BJ_CCCX_Scr2_cz));
        assertEquals("13:30", row(stops, 3, R.id.BJ_CCCX_Scr2_ds));
        assertEquals("1318", row(stops, 3, R.id.BJ_CCCX_Scr2_lc));

        // the run calendar joins its page a second later: today is a running day
        ViewGroup calendar = t.findViewById(R.id.pnl_calendar);
        await("the calendar", () -> calendar.getChildCount() > 0);
        View day = calendar.findViewWithTag(Integer.parseInt(today));
        assertEquals(Integer.parseInt(today.substring(6)) + "\n开", ((TextView) day).getText().toString());
        assertTrue(day.isSelected());

        click(t, R.id.lyt_xlmap);
        Intent map = shadowOf(t).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("G1线路图", map.getStringExtra("title"));
        assertEquals(4, app.getMapTrains().get(0).getStations().size());

        click(t, R.id.lyt_zwd);
        Intent onTime = shadowOf(t).getNextStartedActivity();
        assertEquals(ZWDActivity.class.getName(), onTime.getComponent().getClassName());
        assertEquals("G1", onTime.getStringExtra("cc"));

        // the rotation, with the settings the config host serves (enabled, no ad)
        standInSettings(app);
        click(t, R.id.lyt_jiaolu);
        await("the rotation", () -> shadowOf(t).peekNextStartedActivity() != null);
        Intent rotation = shadowOf(t).getNextStartedActivity();
        assertEquals(JiaoLuActivity.class.getName(), rotation.getComponent().getClassName());
        assertEquals(List.of("G1(北京南 09:00 - 上海虹桥 13:30)", "G2(上海虹桥 09:00 - 北京南 13:30)"),
                rotation.getStringArrayListExtra("list"));

        // tickets: the date wheel opens on the query day; tomorrow picked
        click(t, R.id.btn_details);
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("G1 乘车日期", String.valueOf(shadowOf(dates).getTitle()));
        com.sm.view.CycleWheelView wheel = dates.findViewById(R.id.lv_date);
        assertEquals(today, DateUtils.getCurrentDateTime(wheel.getSelectLabel().getTime(), "yyyyMMdd"));
        wheel.performItemClick(null, 2, 2);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tickets = shadowOf(t).getNextStartedActivity();
        assertNotNull(tickets);
        assertEquals(ActivityLeftTickets.class.getName(), tickets.getComponent().getClassName());
        assertEquals("北京南", tickets.getStringExtra("fz"));
        assertEquals("上海虹桥", tickets.getStringExtra("dz"));
        assertEquals("G1", tickets.getStringExtra("train"));
        assertEquals(DateUtils.getCurrentDateTime(DateUtils.dayOfTomorrow(System.currentTimeMillis(), 1), "yyyy-MM-dd"),
                tickets.getStringExtra("rq"));
        assertFalse(t.isFinishing());
    }
}
