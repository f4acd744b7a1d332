package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.dragRightThumb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.DateUtils;
import com.squareup.timessquare.CalendarCellView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.adapter.DateSelectorAdapter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.TimeFilter;

/**
 * The picker screens: date (calendar and presale list), train filter, bureau choice.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static String day(Calendar c) {
        return DateUtils.getCurrentDateTime(c.getTimeInMillis(), "yyyyMMdd");
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the day's cell on the calendar (a month a row; the first is the month 30 days back). */
    static void tapDay(DateWidget widget, Calendar day) {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, -30);
        int m = (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        ListView months = widget.findViewById(R.id.calendar_view);
        String number = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        ArrayList<View> texts = new ArrayList<>();
        months.getAdapter().getView(m, null, months).findViewsWithText(texts, number, View.FIND_VIEWS_WITH_TEXT);
        for (View text : texts) {
            if (text.getParent() instanceof CalendarCellView && ((CalendarCellView) text.getParent()).isCurrentMonth()
                    && ((TextView) text).getText().toString().equals(number)) {
                ((View) text.getParent()).performClick();
            }
        }
    }

    @Test
    public void calendarTapReturnsTheDayAndTheWholeDay() {
        Calendar today = Calendar.getInstance();
        DateWidget widget = start(DateWidget.class, intent(DateWidget.class).putExtra(DateWidget.KEY_TIME_MILLIS, today.getTimeInMillis()));
        assertEquals(View.GONE, widget.findViewById(R.id.pnl_remix).getVisibility());

        Calendar picked = (Calendar) today.clone();
        picked.add(Calendar.DAY_OF_MONTH, 5);
        tapDay(widget, picked);
        Intent result = shadowOf(widget).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
        assertEquals(day(picked), DateUtils.getCurrentDateTime(result.getLongExtra(DateWidget.KEY_TIME_MILLIS, 0), "yyyyMMdd"));
        assertEquals(0, result.getIntExtra(DateWidget.KEY_TIME_START, -1));
        assertEquals(24, result.getIntExtra(DateWidget.KEY_TIME_END, -1));
        assertEquals(day(picked), day(DateWidget.calBroSelected));
        assertTrue(widget.isFinishing());
    }

    @Test
    public void remixModeSetsTheDayAndTheHoursThenConfirms() {
        Calendar today = Calendar.getInstance();
        DateWidget widget = start(DateWidget.class, intent(DateWidget.class).putExtra("remixMode", true)
                .putExtra(DateWidget.KEY_TIME_MILLIS, today.getTimeInMillis())
                .putExtra(DateWidget.KEY_TIME_START, 8).putExtra(DateWidget.KEY_TIME_END, 18));
        TextView hours = widget.findViewById(R.id.tv_time_filter);
        assertEquals("08:00--18:00", hours.getText().toString());

        Calendar picked = (Calendar) today.clone();
        picked.add(Calendar.DAY_OF_MONTH, 1);
        tapDay(widget, picked);
        assertFalse(widget.isFinishing());
        // drag the end of the range to the bar's right end (24:00)
        View bar = widget.findViewById(R.id.seekBar_time);
        dragRightThumb(bar, bar.getWidth());
        assertEquals("08:00--24:00", hours.getText().toString());

        click(widget, R.id.pnl_btn_rigth);
        Intent result = shadowOf(widget).getResultIntent();
        assertEquals(day(picked), DateUtils.getCurrentDateTime(result.getLongExtra(DateWidget.KEY_TIME_MILLIS, 0), "yyyyMMdd"));
        assertEquals(8, result.getIntExtra(DateWidget.KEY_TIME_START, -1));
        assertEquals(24, result.getIntExtra(DateWidget.KEY_TIME_END, -1));
        assertTrue(widget.isFinishing());
    }

    @Test
    public void presaleListLabelsTheNextDaysAndReturnsThePickedOne() {
        long now = System.currentTimeMillis();
        String tomorrow = DateUtils.getCurrentDateTime(now + 86400000L, "yyyy-MM-dd");
        DateSelectorActivity selector = start(DateSelectorActivity.class, intent(DateSelectorActivity.class).putExtra("date", tomorrow));
        ListView list = selector.findViewById(R.id.listview);
        DateSelectorAdapter adapter = (DateSelectorAdapter) list.getAdapter();
        assertEquals(app.getSVRSettings().getRailwaySettings().getYushou().getYstsNet(), adapter.getCount());
        assertEquals(1, adapter.getCurrentIndex());
        View row = adapter.getView(1, null, list);
        assertEquals(tomorrow, ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_flg)).getText().toString().startsWith("明天"));
        assertTrue(((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_flg)).getText().toString().startsWith("今天"));
        assertTrue(((TextView) adapter.getView(2, null, list).findViewById(R.id.tv_flg)).getText().toString().startsWith("后天"));

        shadowOf(list).performItemClick(3);
        assertEquals(DateUtils.getCurrentDateTime(now + 3 * 86400000L, "yyyy-MM-dd"), shadowOf(selector).getResultIntent().getStringExtra("date"));
    }

    @Test
    public void trainFilterKeepsTheTickedTypesOrderSlotAndBureaus() {
        FilterCondition condition = new FilterCondition();
        condition.getDdjFilter().add(new KeyValueTypeSelectable("1", "北京局", true));
        condition.getDdjFilter().add(new KeyValueTypeSelectable("2", "上海局", true));
        app.setZZCXFilterCondition(condition);
        TrainFilterActivity filter = start(TrainFilterActivity.class, intent(TrainFilterActivity.class).putExtra("title", "北京 - 上海"));
        assertTrue(((CheckBox) filter.findViewById(R.id.dlg_filter_k)).isChecked());
        assertEquals("全部（2）", ((TextView) filter.findViewById(R.id.textview_ddj_discri)).getText().toString());

        click(filter, R.id.dlg_filter_all);
        click(filter, R.id.dlg_filter_g);
        click(filter, R.id.dlg_filter_d);
        click(filter, R.id.dlg_filter_other);
        click(filter, R.id.dlg_filter_OnlySF);
        click(filter, R.id.dlg_filter_orderBy2);
        click(filter, R.id.pnl_sjd);
        click(filter, TimeFilter.TIME_FILTER_IDS[3]);
        assertEquals("12-18", ((TextView) filter.findViewById(R.id.textview_sjd_discri)).getText().toString());
        click(filter, R.id.pnl_ddj);
        shadowOf((ListView) filter.findViewById(R.id.listview)).performItemClick(1);
        assertEquals("北京局（1）", ((TextView) filter.findViewById(R.id.textview_ddj_discri)).getText().toString());
        click(filter, R.id.btn_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        FilterCondition saved = app.getZZCXFilterCondition();
        assertEquals("{@=CZTK, D=D, G=G}", new java.util.TreeMap<>(saved.getFilterEx().getFilterTrainTypes()).toString());
        assertTrue(saved.getFilterEx().isOnlySF());
        assertFalse(saved.getFilterEx().isOnlyJQ());
        assertEquals(FilterOrder.OrderByYXSJ, saved.getFilterEx().getOrderBy());
        assertEquals(TimeFilter.TIME_12, saved.getTimeFrom());
        assertEquals(TimeFilter.TIME_18, saved.getTimeTo());
        assertFalse(saved.getDdjFilter().get(1).isSelected());
    }

    @Test
    public void trainFilterAsksForAType() {
        app.setZZCXFilterCondition(new FilterCondition());
        TrainFilterActivity filter = start(TrainFilterActivity.class, intent(TrainFilterActivity.class).putExtra("title", "北京"));
        click(filter, R.id.dlg_filter_all);
        click(filter, R.id.btn_ok);
        assertEquals("请至少选择一种车型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(filter.isFinishing());
    }

    @Test
    public void bureauChoiceInvertsTogglesAndReturnsTheKeys() throws Exception {
        JSONArray list = new JSONArray("[{\"key\":\"1\",\"value\":\"北京局\"},{\"key\":\"2\",\"value\":\"上海局\"},{\"key\":\"3\",\"value\":\"郑州局\"}]");
        DDJFilterActivity ddj = start(DDJFilterActivity.class, intent(DDJFilterActivity.class)
                .putExtra("list", list.toString()).putExtra("selected", "[\"1\"]"));
        ListView listView = ddj.findViewById(R.id.listview);
        assertEquals(List.of(true, false, false), checks(listView));

        click(ddj, R.id.lyt_fx);
        shadowOf(listView).performItemClick(2);
        assertEquals(List.of(false, true, false), checks(listView));
        click(ddj, R.id.lyt_confirm);
        assertEquals("[\"2\"]", shadowOf(ddj).getResultIntent().getStringExtra("selected"));
    }

    static List<Boolean> checks(ListView listView) {
        List<Boolean> list = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            list.add(((CheckBox) listView.getAdapter().getView(i, null, listView).findViewById(R.id.chk_selected)).isChecked());
        }
        return list;
    }
}
