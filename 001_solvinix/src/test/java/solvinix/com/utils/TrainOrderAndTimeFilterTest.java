package solvinix.com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import solvinix.com.R;
import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.TrainInfo;

public class TrainOrderAndTimeFilterTest {

    static TrainInfo train(String cc, String fz, String kd, String dd, String ls) {
        TrainInfo t = new TrainInfo();
        t.CC = cc;
        t.FZ = fz;
        t.KD = kd;
        t.DD = dd;
        t.LS = ls;
        return t;
    }

    static List<String> order(List<TrainInfo> trains) {
        List<String> names = new ArrayList<>();
        for (TrainInfo t : trains) {
            names.add(t.CC);
        }
        return names;
    }

    @Test
    public void sortsByDepartureByDurationAndByStationTime() {
        List<TrainInfo> trains = new ArrayList<>(Arrays.asList(
                train("K101", "北京", "20:00", "19:50", "16:00"),
                train("G1", "北京", "09:00", "13:00", "04:30"),
                train("D5", "北京南", "12:10", "07:30", "05:05")));

        Collections.sort(trains, new SortTrainOrder(FilterOrder.OrderByCFSJ));
        assertEquals(Arrays.asList("G1", "D5", "K101"), order(trains));

        Collections.sort(trains, new SortTrainOrder(FilterOrder.OrderByYXSJ));
        assertEquals(Arrays.asList("G1", "D5", "K101"), order(trains));
        trains.get(1).LS = "17:00";
        Collections.sort(trains, new SortTrainOrder(FilterOrder.OrderByYXSJ));
        assertEquals(Arrays.asList("G1", "K101", "D5"), order(trains));

        // at a station, a train whose FZ is not that station is ordered by its DD
        Collections.sort(trains, new SortTrainOrder(FilterOrder.OrderByCFSJ, "北京南"));
        assertEquals(Arrays.asList("D5", "G1", "K101"), order(trains));
    }

    @Test
    public void timeSlotsMapToIndexesAndBack() {
        assertArrayEquals(new int[]{0, 1440}, TimeFilter.getTimeRange(0));
        assertArrayEquals(new int[]{0, 360}, TimeFilter.getTimeRange(1));
        assertArrayEquals(new int[]{360, 720}, TimeFilter.getTimeRange(2));
        assertArrayEquals(new int[]{720, 1080}, TimeFilter.getTimeRange(3));
        assertArrayEquals(new int[]{1080, 1440}, TimeFilter.getTimeRange(4));
        assertArrayEquals(new int[]{0, 1440}, TimeFilter.getTimeRange(9));
        for (int i = 0; i < 5; i++) {
            int[] range = TimeFilter.getTimeRange(i);
            assertEquals(i, TimeFilter.getIndexByTimeRange(range[0], range[1]));
            assertEquals(i, TimeFilter.getIndexByResId(TimeFilter.TIME_FILTER_IDS[i]));
        }
        assertEquals(0, TimeFilter.getIndexByTimeRange(60, 120));
        assertEquals(3, TimeFilter.getIndexByResId(R.id.dlg_filter_time_3));
    }
}
