package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.loadBundledData;
import static solvinix.com.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.TransferEx;
import solvinix.com.utils.h12306.core.CoreZZCX;

/**
 * The transfer-station picker as ZZCXResultActivity starts it (fz, dz, rq ""), on the bundled
 * data, where 北京 → 武汉 has no direct train and changes at 郑州.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void loadData() throws InterruptedException {
        loadBundledData(app);
    }

    TransferActivity open() throws InterruptedException {
        Intent intent = new Intent(app, TransferActivity.class)
                .putExtra("fz", "北京").putExtra("dz", "武汉").putExtra("rq", "");
        final TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.lv_results);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return activity;
    }

    String stationOf(Intent result) throws Exception {
        TransferEx ex = new TransferEx(new JSONObject(result.getStringExtra("ex")));
        return new CoreZZCX(app).getZM(ex.getFzDzIdx());
    }

    @Test
    public void listsTheTransferStationsAndReturnsThePickedOne() throws Exception {
        TransferActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_results);
        assertEquals("选择中转站 共1个", text(activity.findViewById(R.id.tb_view), R.id.title_left));
        View row = list.getChildAt(0);
        assertEquals("郑州", text(row, R.id.tv_title));
        assertEquals("中转前:693公里，1趟车", text(row, R.id.tv_distance1) + text(row, R.id.tv_trainsCount1));
        assertEquals("中转后:536公里，1趟车", text(row, R.id.tv_distance2) + text(row, R.id.tv_trainsCount2));
        assertEquals("1229公里 ", text(row, R.id.tv_distance3));

        list.performItemClick(row, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("郑州", result.getStringExtra("zm"));
        assertEquals("郑州", stationOf(result));
    }

    @Test
    public void waysToChangeAreOfferedAndThePickedWayReturnedWithoutAStationName() throws Exception {
        TransferActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_results);
        list.getChildAt(0).findViewById(R.id.tv_ways).performClick();

        ShadowAlertDialog selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请选择", selector.getTitle().toString());
        assertEquals(1, selector.getItems().length);
        assertEquals("北京 -> 郑州 -> 武汉", selector.getItems()[0].toString());
        selector.clickOnItem(0);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("", result.getStringExtra("zm"));
        assertEquals("郑州", stationOf(result));
    }
}
