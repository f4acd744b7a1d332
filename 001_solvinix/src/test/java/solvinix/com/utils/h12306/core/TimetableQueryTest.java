package solvinix.com.utils.h12306.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solvinix.com.SmApplication;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.TransferEx;
import solvinix.com.pojo.TransferExCollection;
import solvinix.com.utils.DDJFilterUntils;
import solvinix.com.utils.LocInfoUtils;
import solvinix.com.utils.h12306.datacenter.DataCenter;

/**
 * The timetable jobs on the bundled data (assets/data), through the classes the screens call.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableQueryTest {

    SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();

    /** outcome of the copy or load: "ok" or "error", null when it never reported */
    String outcome;

    void await(CountDownLatch done) throws InterruptedException {
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
    }

    int[] copy() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] counts = new int[2];
        app.copyAssetDataToSDCard(new OnFileCopyListener() {
            @Override
            public void onFinish(String dst, int total, int finished) {
                counts[0] = total;
                counts[1] = finished;
                done.countDown();
            }

            @Override
            public void onError(String dst) {
                done.countDown();
            }
        });
        await(done);
        return counts;
    }

    String load() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        outcome = null;
        app.loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                outcome = "ok";
                done.countDown();
            }

            @Override
            public void onDataLoadError(Exception e) {
                outcome = "error";
                done.countDown();
            }
        }, true);
        await(done);
        return outcome;
    }

    void loadData() throws InterruptedException {
        copy();
        assertEquals("ok", load());
    }

    /** ZZCXCenter as the station-to-station screen runs it: the trains, or the error code */
    static class Query implements onZZCXListener {
        ArrayList<TrainInfo> trains;
        String error;

        @Override
        public void onZZCXFinish(ArrayList<TrainInfo> data) {
            trains = data;
        }

        @Override
        public void onError(String info) {
            error = info;
        }

        TrainInfo get(String cc) {
            for (TrainInfo t : trains) {
                if (t.CC.equals(cc)) {
                    return t;
                }
            }
            throw new AssertionError("no " + cc + " in the result");
        }
    }

    Query zzcx(String fz, String dz, int date, boolean hideOffline) {
        FilterCondition filter = new FilterCondition();
        filter.setDATE(String.valueOf(date));
        filter.setHideOffline(hideOffline);
        Query q = new Query();
        new ZZCXCenter(app, app, fz, dz, filter, q);
        shadowOf(Looper.getMainLooper()).idle();
        return q;
    }

    static String row(TrainInfo t) {
        return String.join(" ", t.CC, t.FZ, t.DZ, t.KD, t.DD1, String.valueOf(t.LC), t.LS, String.valueOf(t.Ex1));
    }

    static List<String> rows(List<TrainInfo> trains) {
        List<String> list = new ArrayList<>();
        for (TrainInfo t : trains) {
            list.add(row(t));
        }
        return list;
    }

    @Test
    public void firstRunCopiesTheDataThenLoadsItAndReadsItsVersion() throws Exception {
        assertEquals("error", load());
        assertEquals(0, app.getDataCenter().getDataVer());

        int files = app.getAssets().list(app.getDataFloder(true)).length;
        assertArrayEquals(new int[]{files, files}, copy());
        assertEquals(files, new File(app.getDataFloder(false)).list().length);
        assertEquals("ok", load());

        assertEquals(20240118, app.getDataCenter().getDataVer(true, app.getDataFloder(true)));
        assertEquals(20240118, app.getDataCenter().getDataVer(false, app.getDataFloder(false)));
        assertEquals(20240118, app.getDataCenter().getDataVer());
        assertEquals(8, app.getDataCenter().getZMHZSY1().size());
        int bjn = app.getDataCenter().getAutoCompleteHZ().indexOf("北京南");
        assertEquals("bjn", app.getDataCenter().getAutoCompleteZM().get(bjn).trim());
        assertEquals(bjn, app.getDataCenter().getPinYinEnd()['b' - 'a']);
        assertEquals(39.902842, new LocInfoUtils(app.getDataCenter()).getStationLocation("北京").getLat(), 1e-9);

        // deleting data.ver ("数据还原") makes the bundled data the newer
        assertTrue(new File(app.getDataCenter().getIOFactory().getDefaultPath() + "/data.ver").delete());
        assertEquals(0, app.getDataCenter().getDataVer(false, app.getDataFloder(false)));
    }

    @Test
    public void stationPairGivesItsDirectTrainsBothWays() throws Exception {
        loadData();
        Query q = zzcx("北京", "上海", 20240201, false);
        assertNull(q.error);
        assertEquals(List.of(
                "G1 北京南 上海虹桥 09:00 13:30 1318 04:30 1",
                "K101 北京 上海 20:00 12:00 1463 16:00 1"), rows(q.trains));
        assertEquals("553.0", q.get("G1").PJ.ED);
        assertEquals("—", q.get("G1").PJ.YZ);
        assertEquals("173.0", q.get("K101").PJ.YZ);
        assertEquals("288.5", q.get("K101").PJ.YWs);
        assertEquals("北京局", DDJFilterUntils.getAllDDJlistFromTrainList(app.getDataCenter(), q.trains).get(0).getValue());

        q = zzcx("上海", "北京", 20240201, false);
        assertEquals(List.of(
                "G2 上海虹桥 北京南 09:00 13:30 1318 04:30 1",
                "Z4 上海 北京 19:00 07:00 1463 12:00 0"), rows(q.trains));
        assertEquals("553.0", q.get("G2").PJ.ED);
    }

    @Test
    public void unknownStationGivesError1AndNoDirectTrainError0ThenTransfer() throws Exception {
        loadData();
        assertEquals("1", zzcx("北京", "广州", 20240201, false).error);
        assertEquals("0", zzcx("北京", "武汉", 20240201, false).error);

        CoreZZCX core = new CoreZZCX(app);
        List<TransferExCollection> transfers = core.searchByTransfer("北京", "武汉");
        assertEquals(1, transfers.size());
        TransferEx ex = transfers.get(0).getMainStation();
        assertEquals("郑州", core.getZM(ex.getFzDzIdx()));
        assertEquals(ex.getFzDzIdx(), ex.getDzFzIdx());
        assertArrayEquals(new int[]{693, 1}, core.getMinDistance("北京", "郑州"));
        assertArrayEquals(new int[]{536, 1}, core.getMinDistance("郑州", "武汉"));
        assertArrayEquals(new int[]{99999, 0}, core.getMinDistance("北京", "武汉"));
    }

    @Test
    public void trainNumberGivesItsStopsInOrder() throws Exception {
        loadData();
        final List<TrainInfo> trains = new ArrayList<>();
        final List<ArrayList<CCItem>> stops = new ArrayList<>();
        new CCCXFactory(app, "K102", 0, 20240201, (t, s) -> {
            trains.addAll(t);
            stops.addAll(s);
        });
        assertEquals(1, trains.size());
        assertEquals("K102 北京 上海 20:00 12:00 1463 16:00 null", row(trains.get(0)));
        assertEquals("K101/K102", trains.get(0).fullTrainNo);
        List<String> list = new ArrayList<>();
        for (CCItem c : stops.get(0)) {
            list.add(c.ZM + " " + c.DD + "/" + c.KD + " " + c.LC + " " + c.TS + " " + c.Ext1);
        }
        assertEquals(List.of("北京 1200/1200 0 0 1", "天津 1300/1310 137 0 2", "济南 90/100 494 1 2",
                "上海 720/720 1463 1 2"), list);

        trains.clear();
        new CCCXFactory("K9", 0, app, (t, s) -> trains.addAll(t));
        assertEquals(0, trains.size());
    }

    @Test
    public void trainDetailFindsWaitingRoomDiningCarBureauAndRotation() throws Exception {
        loadData();
        final List<TrainInfo> trains = new ArrayList<>();
        new CCCXFactory(app, "G1", 0, 20240201, (t, s) -> trains.addAll(t));
        new CCCXFactory(app, "Z4", 0, 20240201, (t, s) -> trains.addAll(t));
        TrainInfo g1 = trains.get(0);
        DataCenter dc = app.getDataCenter();
        assertEquals("第一候车室", dc.getHCInfo(g1.fzCCTKBlock.getCcwz(), g1.fzCCTKBlock.getZmwz(), 20240201, g1.hcStart, g1.hcEnd));
        assertEquals("", dc.getHCInfo(g1.dzCCTKBlock.getCcwz(), g1.dzCCTKBlock.getZmwz(), 20240201, g1.hcStart, g1.hcEnd));
        assertEquals("05", dc.getCaceInfo(20240201, g1.caceStart, g1.caceEnd));
        assertEquals("北京局", dc.getDDJ().get(g1.DDJ));
        assertEquals("G1#G2", dc.getJiaoLu().get(0).getTrains());
        TrainInfo z4 = trains.get(1);
        assertEquals("", dc.getHCInfo(z4.fzCCTKBlock.getCcwz(), z4.fzCCTKBlock.getZmwz(), 20240201, z4.hcStart, z4.hcEnd));
        assertEquals(99999, z4.caceStart);
    }

    @Test
    public void stationGivesTheTrainsStoppingThere() throws Exception {
        loadData();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<String> found = new ArrayList<>();
        new CoreCZCX("天津", activity, trains -> {
            for (TrainInfo t : trains) {
                found.add(t.CC + " " + t.zmInThisTrain + " " + t.FZ + "-" + t.DZ + " " + t.KD);
            }
        }).run();
        assertEquals(List.of("G1 天津 天津-上海虹桥 09:32", "G2 天津 天津-北京南 13:00", "K102 天津 天津-上海 21:50"), found);
    }

    @Test
    public void noticesChangeTheResultOnTheirDay() throws Exception {
        loadData();
        assertEquals("1", String.valueOf(zzcx("北京南", "郑州", 20240209, false).get("G501").Ex1));
        // stopped that day: shown as not running until the next day, hidden with hideOffline
        TrainInfo stopped = zzcx("北京南", "郑州", 20240210, false).get("G501");
        assertEquals("2", String.valueOf(stopped.Ex1));
        assertEquals(20240211, stopped.ksrq);
        assertEquals(0, zzcx("北京南", "郑州", 20240210, true).trains.size());

        assertEquals("K271 郑州 武汉 12:00 17:00 536 05:00 1", row(zzcx("郑州", "武汉", 20240211, false).get("K271")));
        assertEquals("K271 郑州 武汉 12:30 17:00 536 04:30 1", row(zzcx("郑州", "武汉", 20240212, false).get("K271")));
    }

    @Test
    public void trainsPastMidnightAndNotDailyRunByTheirDays() throws Exception {
        loadData();
        TrainInfo k = zzcx("济南", "上海", 20240202, false).get("K102");
        assertEquals("K102 济南 上海 01:40 12:00 969 10:20 1", row(k));
        assertEquals(1, k.yxts);
        // every other day from 20240101
        assertEquals("1", String.valueOf(zzcx("上海", "北京", 20240202, false).get("Z4").Ex1));
        assertEquals("0", String.valueOf(zzcx("上海", "北京", 20240203, false).get("Z4").Ex1));
    }
}
