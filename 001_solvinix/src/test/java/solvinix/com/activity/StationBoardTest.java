package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import solvinix.com.R;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.stub.server.StubServer;

/**
 * The station board (StationBigScreenActivity) and its station picker against the stand-in
 * ticket host's /12306/screen calls, whose trains are those of the bundled timetable (G1, G2,
 * K101 all call at 天津 and 济南).
 */
@RunWith(RobolectricTestRunner.class)
public class StationBoardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void ticketHost() {
        Keys.URL_SERVER = "http://api.railapp.example:8085";
    }

    /** The screen loads on its own threads: runs the main looper until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("the screen did not show it in time");
            Thread.sleep(20);
        }
    }

    /** The board's rows as shown: train, terminus/origin, time, waiting room/exit, state. */
    static List<String[]> rows(Activity board) {
        ListView lv = board.findViewById(R.id.lv_train);
        List<String[]> rows = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            String[] cells = new String[5];
            int[] ids = {R.id.tv_train_no, R.id.tv_zd, R.id.tv_fs, R.id.tv_hc, R.id.tv_zt};
            for (int c = 0; c < 5; c++) cells[c] = ((TextView) row.findViewById(ids[c])).getText().toString();
            rows.add(cells);
        }
        return rows;
    }

    static String trains(Activity board) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows(board)) sb.append(sb.length() > 0 ? "," : "").append(r[0]);
        return sb.toString();
    }

    static String header(Activity board, int id) {
        return ((TextView) board.findViewById(R.id.lyt_header).findViewById(id)).getText().toString();
    }

    static StationBigScreenActivity open(String station) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationBigScreenActivity.class);
        intent.putExtra("station", station);
        return Robolectric.buildActivity(StationBigScreenActivity.class, intent).setup().get();
    }

    @Test
    public void departuresAreShownSearchedByTrainNumberAndFilteredByState() throws Exception {
        StationBigScreenActivity board = open("天津");
        waitFor(() -> rows(board).size() == 3);
        assertEquals("G1,G2,K101", trains(board));
        assertEquals("候车/检票", header(board, R.id.tv_hc));
        String[] g1 = rows(board).get(0);
        assertEquals("上海虹桥", g1[1]);
        assertEquals("09:32", g1[2]);
        assertEquals("候车室2", g1[3]);

        // the board's own keypad: G, then 1
        View keypad = board.findViewById(R.id.pnl_keyboard_area);
        keypad.findViewWithTag("G").performClick();
        waitFor(() -> rows(board).size() == 2);
        assertEquals("G1,G2", trains(board));
        keypad.findViewWithTag("1").performClick();
        waitFor(() -> rows(board).size() == 1);
        assertEquals("G1", ((EditText) board.findViewById(R.id.ed_train_no)).getText().toString());

        // the state of G1 (by the time left before it leaves): untick its kind, it goes; tick it again
        String state = rows(board).get(0)[4];
        int box = state.contains("停止检票") ? R.id.chk_state_stop : state.contains("正在检票") ? R.id.chk_state_now : R.id.chk_state_other;
        board.findViewById(box).performClick();
        waitFor(() -> rows(board).isEmpty());
        board.findViewById(box).performClick();
        waitFor(() -> rows(board).size() == 1);
    }

    @Test
    public void arrivalsShowTheOriginAndExitAndTheLateFilter() throws Exception {
        StationBigScreenActivity board = open("天津");
        waitFor(() -> rows(board).size() == 3);
        board.findViewById(R.id.rb_mode_2).performClick();
        waitFor(() -> "出站口".equals(header(board, R.id.tv_hc)));
        assertEquals("始发", header(board, R.id.tv_zd));
        String[] g1 = rows(board).get(0);
        assertEquals("北京南", g1[1]);
        assertEquals("09:30", g1[2]);
        assertEquals("出站口2", g1[3]);

        int onTime = 0;
        for (String[] r : rows(board)) if (!r[4].contains("晚点")) onTime++;
        board.findViewById(R.id.chk_state_late).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(onTime, rows(board).size());
        for (String[] r : rows(board)) assertFalse(r[4].contains("晚点"));
    }

    @Test
    public void aBoardWithNoRowsShowsNoneOfTheOtherBoardsRows() throws Exception {
        StationBigScreenActivity board = open("北京");
        waitFor(() -> rows(board).size() == 1);
        assertEquals("K101", trains(board));
        board.findViewById(R.id.rb_mode_2).performClick();
        waitFor(() -> "出站口".equals(header(board, R.id.tv_hc)));
        assertTrue(rows(board).isEmpty());
    }

    @Test
    public void withoutAStationTheUserPicksOneFromTheBoardsList() throws Exception {
        StationBigScreenActivity board = Robolectric.buildActivity(StationBigScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StationBigScreenActivity.class)).setup().get();
        board.findViewById(R.id.ed_station).performClick();
        ShadowActivity shadow = shadowOf(board);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(StationSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        StationSelectorActivity selector = Robolectric.buildActivity(StationSelectorActivity.class, pick.intent).setup().get();
        ((EditText) selector.findViewById(R.id.ed_station)).setText("济");
        ListView lv = selector.findViewById(R.id.lv_station);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals("济南", result.getStringExtra("station"));

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("济南", ((TextView) board.findViewById(R.id.ed_station)).getText().toString());
        waitFor(() -> rows(board).size() == 3);
        assertEquals("上海虹桥", rows(board).get(0)[1]);
    }
}
