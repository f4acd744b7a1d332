package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.loadBundledData;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.HistoryZZCX;

/**
 * Station input: suggestions by name part or pinyin code, history stations and lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ZMInputActivityTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    ZMInputActivity start(int where) throws InterruptedException {
        loadBundledData(app);
        ArrayList<HistoryZZCX> history = new ArrayList<>();
        history.add(new HistoryZZCX("北京", "上海"));
        history.add(new HistoryZZCX("天津", "上海"));
        app.getLocSettings().setHistoryZZ(history);
        ZMInputActivity input = Robolectric.buildActivity(ZMInputActivity.class,
                new Intent(app, ZMInputActivity.class).putExtra("where", where)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /** types text and waits for the suggestions (filtered on a worker thread) */
    static List<String> type(ZMInputActivity input, String text) throws InterruptedException {
        GridView grid = input.findViewById(R.id.gv_zm);
        grid.setAdapter(null);
        ((EditText) input.findViewById(R.id.ed_input_zhanming)).setText(text);
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return items(grid.getAdapter());
    }

    static List<String> items(ListAdapter adapter) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(String.valueOf(adapter.getItem(i)));
        }
        return list;
    }

    static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinyinCodeOrNamePartSuggestsStationsAndThePickGoesBack() throws Exception {
        ZMInputActivity input = start(1);
        assertEquals(List.of("北京", "北京南"), type(input, "bj"));
        assertEquals(List.of("上海", "上海虹桥"), type(input, "上海"));
        assertEquals(List.of("上海虹桥"), type(input, "虹桥"));
        assertEquals(List.of("天津"), type(input, "TJ"));

        pick((GridView) input.findViewById(R.id.gv_zm), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("天津", shadowOf(input).getResultIntent().getStringExtra("zm"));
        assertEquals(1, shadowOf(input).getResultIntent().getIntExtra("where", -1));
    }

    @Test
    public void historyOffersItsStationsAndWholeLines() throws Exception {
        ZMInputActivity input = start(0);
        GridView stations = input.findViewById(R.id.gv_history_zm);
        assertEquals(List.of("北京", "上海", "天津"), items(stations.getAdapter()));
        GridView lines = input.findViewById(R.id.gv_history_line);
        assertEquals(2, lines.getAdapter().getCount());

        pick(lines, 1);
        assertEquals("天津,上海", shadowOf(input).getResultIntent().getStringExtra("zm"));
        assertEquals(2, shadowOf(input).getResultIntent().getIntExtra("where", -1));
    }
}
