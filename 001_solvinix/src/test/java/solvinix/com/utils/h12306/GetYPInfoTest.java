package solvinix.com.utils.h12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sm.utils.DateUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import solvinix.com.inter.IOn12306GetYPInfo;
import solvinix.com.utils.h12306.beans.YPInfo;
import solvinix.stub.server.StubServer;

/**
 * GetYPInfo: station names to codes through the asset station.hashmap (an unknown name tries its
 * city with 东/南/西/北), then 12306's left-ticket query (the stand-in) parsed into a YPInfo a train.
 */
@RunWith(RobolectricTestRunner.class)
public class GetYPInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    HashMap<String, YPInfo> query(String fz, String dz) throws InterruptedException {
        HashMap<String, YPInfo>[] got = new HashMap[1];
        GetYPInfo get = new GetYPInfo(RuntimeEnvironment.getApplication(), new IOn12306GetYPInfo() {
            public void onRequestException(Exception ex) { throw new AssertionError(ex); }
            public void onRequestYPInfoFinish(HashMap<String, YPInfo> hashMap) { got[0] = hashMap; }
            public void onRequestStaionHashMapFinish(HashMap<String, String> stationHashMap) { }
        });
        // a day no other test books on, so every seat is still there
        get.Query(fz, dz, DateUtils.getCurrentDateTime(DateUtils.dayOfTomorrow(System.currentTimeMillis(), 9), "yyyy-MM-dd"));
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("an answer", got[0] != null);
        return got[0];
    }

    @Test
    public void theTrainsBetweenTwoStationsWithTheSeatsLeftInEachClass() throws Exception {
        HashMap<String, YPInfo> left = query("北京南", "上海虹桥");
        assertEquals("[G1]", left.keySet().toString());
        YPInfo g1 = left.get("G1");
        assertEquals("60", g1.getLeftEd());
        assertEquals("12", g1.getLeftYd());
        assertEquals("--", g1.getLeftYz());
        // 北京西 is not in the station list: its city's 北京南 is asked for
        assertEquals("[G1]", query("北京西", "上海虹桥").keySet().toString());
    }
}
