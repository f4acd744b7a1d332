package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.stub.server.StubServer;

/**
 * The station-to-station query (the query tab and its own result screen) and the older result
 * screen, on the bundled data; the cheap-flight offers from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StationQueryScreensTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void loadData() throws InterruptedException {
        loadBundledData(app);
    }

    static long millis(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, 8, 0);
        return c.getTimeInMillis();
    }

    /** The result list's trains (their rows, without the offer header), as "number" or "number|flag". */
    static List<String> trains(Activity a) {
        ListView lv = a.findViewById(R.id.lv_results);
        List<String> list = new ArrayList<>();
        if (lv == null || lv.getAdapter() == null) {
            return list;
        }
        ListAdapter adapter = lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            TextView flag = row.findViewById(R.id.iv_kx_flag);
            String cc = text(row, R.id.Sys_CC).trim();
            list.add(flag != null && flag.getVisibility() == View.VISIBLE ? cc + "|" + flag.getText() : cc);
        }
        return list;
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    /** The query tab, the pair typed into its station fields. */
    ZZCXActivity form(String fz, String dz) {
        ZZCXActivity q = Robolectric.buildActivity(ZZCXActivity.class).setup().get();
        ((TextView) q.findViewById(R.id.tStart)).setText(fz);
        ((TextView) q.findViewById(R.id.tEnd)).setText(dz);
        return q;
    }

    /** Picks the day on the date screen the query opens from view id. */
    static void pickDate(Activity a, int id, long day) {
        click(a, id);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(DateWidget.class.getName(), picker.getComponent().getClassName());
        DateWidget.calBroSelected = Calendar.getInstance();
        DateWidget.calBroSelected.setTimeInMillis(day);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The new-style tab: stations from the station screen, a date, then the result screen in each list layout. */
    @Test
    public void aPairAndADayGiveTheirTrainsOnTheResultScreenInEveryListLayout() throws Exception {
        app.getLocSettings().setDisplayMode(3);
        ZZCXActivity tab = Robolectric.buildActivity(ZZCXActivity.class).setup().get();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.pnl_morden).getVisibility());
        String[][] picks = {{"北京", "0"}, {"上海", "1"}};
        int[] fields = {R.id.tv_zzcx_fz, R.id.tv_zzcx_dz};
        for (int i = 0; i < 2; i++) {
            click(tab, fields[i]);
            Intent input = shadowOf(tab).getNextStartedActivity();
            assertEquals(ZMInputActivity.class.getName(), input.getComponent().getClassName());
            shadowOf(tab).receiveResult(input, Activity.RESULT_OK,
                    new Intent().putExtra("zm", picks[i][0]).putExtra("where", Integer.parseInt(picks[i][1])));
        }
        pickDate(tab, R.id.tv_date_discri, millis(2024, 2, 2));
        assertEquals("北京", text(tab, R.id.tv_zzcx_fz));
        assertEquals("上海", text(tab, R.id.tv_zzcx_dz));
        assertTrue(text(tab, R.id.tv_date_discri).startsWith("2月2日"));

        click(tab, R.id.btn_query_zzcx);
        Intent results = shadowOf(tab).getNextStartedActivity();
        assertEquals(ZZCXActivity.class.getName(), results.getComponent().getClassName());
        for (int mode = 0; mode <= 3; mode++) {
            app.getLocSettings().setMobileLayoutMode(mode);
            ZZCXActivity r = Robolectric.buildActivity(ZZCXActivity.class, results).setup().get();
            await("the trains", () -> !trains(r).isEmpty());
            assertEquals("layout mode " + mode, List.of("G1", "K101"), trains(r));
            assertEquals("北京 → 上海", text(r, R.id.tv_fdz));
            assertEquals("2024.02.02", text(r, R.id.tv_date_1_discri));
            assertEquals("共2趟车", text(r, R.id.tv_train_count));
            assertEquals("2", text(r, R.id.tv_numbs));
            // flights not offered by the settings: no flight button, no offer header
            assertEquals(View.GONE, r.findViewById(R.id.btn_jp).getVisibility());
            View header = r.findViewById(R.id.pnl_zzcx_header);
            assertTrue(header == null || header.getVisibility() == View.GONE);
        }
        // the pair went into the history labels
        ZZCXActivity again = Robolectric.buildActivity(ZZCXActivity.class).setup().get();
        assertEquals("北京 - 上海", ((TextView) ((android.view.ViewGroup) again.findViewById(R.id.labels)).getChildAt(0)).getText().toString());
    }

    @Test
    public void anotherDayShowsThatDaysRunningStates() throws Exception {
        ZZCXActivity q = form("上海", "北京");
        pickDate(q, R.id.tv_date, millis(2024, 2, 2));
        await("the trains", () -> !trains(q).isEmpty());
        assertEquals(List.of("G2", "Z4"), trains(q));

        pickDate(q, R.id.tv_date, millis(2024, 2, 3));
        assertEquals("2月3日", text(q, R.id.tv_date));
        await("the new day", () -> trains(q).contains("Z4|隔日开行"));
        assertEquals(List.of("G2", "Z4|隔日开行"), trains(q));
    }

    @Test
    public void theFilterScreenSortsByRunTimeAndKeepsTheChosenTypes() throws Exception {
        ZZCXActivity q = form("济南", "上海");
        pickDate(q, R.id.tv_date, millis(2024, 2, 2));
        await("the trains", () -> !trains(q).isEmpty());
        assertEquals(List.of("K102", "G1"), trains(q));

        // sorted by run time
        click(q, R.id.btn_filter_zzcx);
        Intent open = shadowOf(q).getNextStartedActivity();
        assertEquals("济南 - 上海", open.getStringExtra("title"));
        TrainFilterActivity filter = Robolectric.buildActivity(TrainFilterActivity.class, open).setup().get();
        click(filter, R.id.dlg_filter_orderBy2);
        click(filter, R.id.btn_ok);
        shadowOf(q).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await("the new order", () -> trains(q).get(0).equals("G1"));
        assertEquals(List.of("G1", "K102"), trains(q));

        // high-speed trains only
        click(q, R.id.btn_filter_zzcx);
        open = shadowOf(q).getNextStartedActivity();
        filter = Robolectric.buildActivity(TrainFilterActivity.class, open).setup().get();
        click(filter, R.id.dlg_filter_all);
        click(filter, R.id.dlg_filter_g);
        click(filter, R.id.btn_ok);
        shadowOf(q).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await("the filtered list", () -> trains(q).size() == 1);
        assertEquals(List.of("G1"), trains(q));
    }

    @Test
    public void aFilterThatLeavesNoTrainEmptiesTheShownList() throws Exception {
        ZZCXActivity q = form("济南", "上海");
        pickDate(q, R.id.tv_date, millis(2024, 2, 2));
        await("the trains", () -> trains(q).size() == 2);
        click(q, R.id.btn_filter_zzcx);
        Intent open = shadowOf(q).getNextStartedActivity();
        TrainFilterActivity filter = Robolectric.buildActivity(TrainFilterActivity.class, open).setup().get();
        ((android.widget.RadioGroup) filter.findViewById(R.id.dlg_filter_time)).check(R.id.dlg_filter_time_3);
        click(filter, R.id.btn_ok);
        shadowOf(q).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await("the message", () -> "没有查询到符合条件的车次".equals(toast()));
        assertEquals(List.of(), trains(q));
    }

    @Test
    public void aTrainOpensItsDetailWithTheFlightOffersTheHeaderShows() throws Exception {
        app.getSVRSettings().setJpZZCX(true);
        ZZCXActivity q = form("北京", "上海");
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_jp).getVisibility());
        pickDate(q, R.id.tv_date, millis(2024, 2, 2));
        await("the offers", () -> q.findViewById(R.id.pnl_zzcx_header) != null
                && q.findViewById(R.id.pnl_zzcx_header).getVisibility() == View.VISIBLE);
        assertEquals("北京 - 上海", text(q, R.id.text_title));
        String price = text(q, R.id.price_today), day = text(q, R.id.text_today);
        assertTrue(price, price.matches("￥\\d+"));
        assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));

        // an offer opens the flight search for its day
        click(q, R.id.pnl_today);
        Intent flights = shadowOf(q).getNextStartedActivity();
        assertEquals(JiPiaoActivity.class.getName(), flights.getComponent().getClassName());
        assertEquals(day, flights.getStringExtra("rq"));

        // the second train
        ListView lv = q.findViewById(R.id.lv_results);
        lv.performItemClick(null, 2, lv.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(q).getNextStartedActivity();
        assertEquals(TrainInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("K101", detail.getStringExtra("traincode"));
        assertEquals(day, detail.getStringArrayExtra("listRQ")[0]);
        assertEquals(price.substring(1), detail.getStringArrayExtra("listPrice")[0]);
        TrainInfoActivity t = Robolectric.buildActivity(TrainInfoActivity.class, detail).setup().get();
        assertEquals(" K101 北京—上海", text(t, R.id.title1));
    }

    @Test
    public void anUnknownStationNameIsToldAndNothingSearched() throws Exception {
        ZZCXActivity q = form("北京", "广州");
        click(q, R.id.btn_zzcx);
        assertEquals("输入站名错误", toast());
        assertTrue(trains(q).isEmpty());
    }

    @Test
    public void aPairWithoutDirectTrainOffersTheTransferSearchWithItsStations() throws Exception {
        ZZCXActivity q = form("北京", "武汉");
        pickDate(q, R.id.tv_date, millis(2024, 2, 2));
        await("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无直达车次,使用中转查询?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // both legs through the nearest transfer station, in time order
        await("the legs", () -> trains(q).size() == 2);
        assertEquals(List.of("G501", "K271"), trains(q));
        await("the stations", () -> q.findViewById(R.id.tv_ct) != null);
        assertEquals("选择中转站(共1个)", text(q, R.id.tv_ct));
        click(q, R.id.tv_ct);
        GridView stations = q.findViewById(R.id.lv_transfer);
        assertEquals(View.VISIBLE, stations.getVisibility());
        View row = stations.getAdapter().getView(0, null, stations);
        assertEquals("郑州", text(row, R.id.tv_title));
        assertEquals("1229公里 ", text(row, R.id.tv_distance3));
    }

    /** The older result screen, as a starter would open it. */
    @Test
    public void theOlderResultScreenMovesToTheNextDayAndFiltersExactStations() throws Exception {
        ZZCXResultActivity r = Robolectric.buildActivity(ZZCXResultActivity.class, new Intent(app, ZZCXResultActivity.class)
                .putExtra("fz", "上海").putExtra("dz", "北京").putExtra("date", millis(2024, 2, 2))).setup().get();
        await("the trains", () -> !trains(r).isEmpty());
        assertEquals(List.of("G2", "Z4"), trains(r));
        assertEquals("共2趟", text(r, R.id.iv_back));
        assertEquals("2月2日", text(r, R.id.tv_date));

        click(r, R.id.tv_filter_next);
        await("the next day", () -> trains(r).contains("Z4|隔日开行"));
        assertEquals("2月3日", text(r, R.id.tv_date));
        assertEquals(List.of("G2", "Z4|隔日开行"), trains(r));

        click(r, R.id.lyt_filter_jq);
        await("the exact pair", () -> trains(r).size() == 1);
        assertEquals(List.of("Z4|隔日开行"), trains(r));
        assertEquals("共1趟", text(r, R.id.iv_back));
    }

    @Test
    public void theOlderResultScreensQuickFiltersKeepHighSpeedOrOtherTrains() throws Exception {
        ZZCXResultActivity r = Robolectric.buildActivity(ZZCXResultActivity.class, new Intent(app, ZZCXResultActivity.class)
                .putExtra("fz", "北京").putExtra("dz", "济南").putExtra("date", millis(2024, 2, 2))).setup().get();
        await("the trains", () -> trains(r).size() == 2);
        click(r, R.id.lyt_filter_pt);
        await("the high-speed trains", () -> trains(r).size() == 1);
        assertEquals(List.of("G1"), trains(r));
        click(r, R.id.lyt_filter_pt);
        await("both again", () -> trains(r).size() == 2);
        click(r, R.id.lyt_filter_dc);
        await("the other trains", () -> trains(r).equals(List.of("K101")));
    }
}
