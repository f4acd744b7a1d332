package solvinix.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvinix.com.TestSupport.loadBundledData;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.pojo.CCInfo;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.LimitCountInfo;
import solvinix.com.pojo.MapTrain;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.shadows.ShadowPdfDocument;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.core.CCCXFactory;
import solvinix.com.utils.h12306.core.ZZCXCenter;

/**
 * The screens a train or a station leads to: rotation list, route map, timetable PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShadowPdfDocument.class)
public class TrainScreensTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    /** runs the main looper until done holds (screens that work on threads and timers) */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void rotationListMarksTheCurrentTrain() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", new ArrayList<>(List.of("G1(北京南 09:00 - 上海虹桥 13:30)", "G2(上海虹桥 09:00 - 北京南 13:30)")));
        bundle.putInt("index", 1);
        bundle.putString("train", "G2");
        bundle.putString("ddj", "上海局");
        bundle.putString("cx", "CRH380AL");
        JiaoLuActivity jiaolu = Robolectric.buildActivity(JiaoLuActivity.class,
                new Intent(app, JiaoLuActivity.class).putExtras(bundle)).setup().get();

        assertEquals("G2交路图", ((TextView) jiaolu.findViewById(R.id.title_mid)).getText().toString());
        assertEquals("担当企业：上海局", ((TextView) jiaolu.findViewById(R.id.tv_ddj)).getText().toString());
        assertEquals("车型信息：CRH380AL", ((TextView) jiaolu.findViewById(R.id.tv_cx)).getText().toString());
        ListView list = jiaolu.findViewById(R.id.lv_jiaolu);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
        TextView current = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title);
        assertEquals("G1(北京南 09:00 - 上海虹桥 13:30)", first.getText().toString());
        assertFalse(first.isSelected());
        assertEquals("G2(上海虹桥 09:00 - 北京南 13:30)", current.getText().toString());
        assertTrue(current.isSelected());
    }

    @Test
    public void routeMapDrawsEachStopAndTheLine() throws Exception {
        loadBundledData(app);
        // the train's stops as the train screen hands them to the map
        final List<ArrayList<CCItem>> stops = new ArrayList<>();
        new CCCXFactory(app, "G1", 0, 20240201, (trains, s) -> stops.addAll(s));
        ArrayList<CCInfo> stations = new ArrayList<>();
        for (CCItem item : stops.get(0)) {
            CCInfo info = new CCInfo();
            info.setZm(item.ZM);
            info.setDd(Common.toTime(item.DD));
            info.setKd(Common.toTime(item.KD));
            info.setLc(String.valueOf(item.LC));
            stations.add(info);
        }
        app.getMapTrains().clear();
        app.getMapTrains().add(new MapTrain("G1", stations, 0, stations.size() - 1));
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent(app, MapActivity.class).putExtra("title", "G1线路图")).setup();
        MapActivity map = controller.get();
        final AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        idleUntil(() -> aMap.getPolylines().size() == stations.size());

        assertEquals("G1线路图", ((TextView) map.findViewById(R.id.title_left)).getText().toString());
        List<Marker> markers = aMap.getMarkers();
        assertEquals(stations.size(), markers.size());
        assertEquals("北京南", stations.get(0).getZm());
        assertEquals(39.865246, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(116.378517, markers.get(0).getPosition().longitude, 1e-9);
        Polyline line = aMap.getPolylines().get(stations.size() - 1);
        assertEquals(stations.size(), line.getPoints().size());
        assertEquals(31.194253, line.getPoints().get(stations.size() - 1).latitude, 1e-9);
        // G, D, C trains in red
        assertEquals(0xffff0000, line.getColor());

        // turned, the screen is made again and draws the same trains; closed, they are gone
        controller.recreate();
        AMap again = ((MapView) controller.get().findViewById(R.id.map)).getMap();
        idleUntil(() -> again.getPolylines().size() == stations.size());
        controller.get().finish();
        controller.destroy();
        assertTrue(app.getMapTrains().isEmpty());
    }

    @Test
    public void stationTimetableIsPrintedInPagesOf36AndSharedThreeTimesADay() throws Exception {
        loadBundledData(app);
        final ArrayList<TrainInfo> trains = new ArrayList<>();
        FilterCondition filter = new FilterCondition();
        filter.setDATE("20240203");
        new ZZCXCenter(app, app, "上海", "北京", filter, new onZZCXListener() {
            @Override
            public void onZZCXFinish(ArrayList<TrainInfo> data) {
                trains.addAll(data);
            }

            @Override
            public void onError(String info) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, trains.size());
        // a busy station: 40 rows
        ArrayList<TrainInfo> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            rows.addAll(trains);
        }
        app.setExportPDFTrains(rows);
        final ExportPDFActivity pdf = Robolectric.buildActivity(ExportPDFActivity.class,
                new Intent(app, ExportPDFActivity.class).putExtra("station", "上海")).setup().get();
        final View share = pdf.findViewById(R.id.btn_share);
        idleUntil(() -> share.getVisibility() == View.VISIBLE);

        assertEquals("上海时刻表,已打印成PDF", ((TextView) pdf.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals("第 2 页 ，共 2 页", ((TextView) pdf.findViewById(R.id.tv_page)).getText().toString());
        ListView list = pdf.findViewById(R.id.listview);
        assertEquals(1 + 4, list.getAdapter().getCount());
        // the header row, then rows 37..40
        assertEquals("37", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.pad_number)).getText().toString());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Z4", ((TextView) row.findViewById(R.id.Sys_CC)).getText().toString());
        assertEquals("隔日开行", ((TextView) row.findViewById(R.id.pad_kx_flag)).getText().toString());
        File file = new File(app.getCacheDir(), "export/export.pdf");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("/Count 2 "));

        for (int i = 0; i < 3; i++) {
            share.performClick();
            assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        }
        share.performClick();
        assertEquals(app.getSVRSettings().getExportPDFSettings().getLimitTip(), ShadowToast.getTextOfLatestToast());
        assertEquals(3, new LimitCountInfo(SharedPreferencesUtils.dbGetJSONObject(app, "exportpdf_zzcx")).getTimes());
    }
}
