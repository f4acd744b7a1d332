package solvinix.com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sm.utils.DateUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.YunXingInfo;
import solvinix.com.utils.TrainRunStateUntils.RunState;

public class TrainRunStateUntilsTest {

    static final int TODAY = Integer.parseInt(DateUtils.getCurrentDateTime("yyyyMMdd"));

    static int day(int plus) {
        return DateUtils.dayOfTomorrow(TODAY, plus);
    }

    static NoticeBlock notice(int command, int ksrq, int jsrq, int kxzq, int kxgl) {
        ByteBuffer bb = ByteBuffer.allocate(NoticeBlock.SIZE);
        bb.put((byte) command).putShort((short) 0).put((byte) '0').putInt(ksrq).putInt(jsrq)
                .put((byte) kxzq).putInt(kxgl).putShort((short) 0).putShort((short) 0);
        return new NoticeBlock(bb.array());
    }

    static RunState on(ArrayList<RunState> states, int date) {
        for (RunState s : states) {
            if (s.getDate() == date) {
                return s;
            }
        }
        throw new AssertionError("no state for " + date);
    }

    @Test
    public void runDaysFollowCycleAndPatternWithinTheRunDates() {
        TrainRunStateUntils u = new TrainRunStateUntils();

        ArrayList<RunState> daily = u.getTrainStateMap(new YunXingInfo(1, 1, day(-100), day(100)), null, 0);
        assertEquals(91, daily.size());
        assertEquals(day(-30), daily.get(0).getDate());
        assertEquals(day(60), daily.get(90).getDate());
        for (RunState s : daily) {
            assertTrue(s.isRun());
        }

        // cycle 2, pattern 1: runs on the first day of each cycle counted from ksrq
        ArrayList<RunState> alternate = u.getTrainStateMap(new YunXingInfo(2, 1, day(-100), day(100)), null, 0);
        assertTrue(on(alternate, day(0)).isRun());
        assertFalse(on(alternate, day(1)).isRun());
        assertTrue(on(alternate, day(2)).isRun());

        // clipped to the train's own dates
        ArrayList<RunState> starting = u.getTrainStateMap(new YunXingInfo(1, 1, day(10), day(20)), null, 0);
        assertEquals(11, starting.size());
        assertEquals(day(10), starting.get(0).getDate());
    }

    @Test
    public void noticesStopAndAddDaysAndOtherNoticesAreIgnored() {
        TrainRunStateUntils u = new TrainRunStateUntils();
        ArrayList<NoticeBlock> notices = new ArrayList<>(Arrays.asList(
                notice(StationState.find0, day(5), day(7), 1, 1),
                notice(StationState.find1, day(1), day(1), 1, 1),
                notice(StationState.findQ, day(2), day(2), 1, 1)));

        ArrayList<RunState> states = u.getTrainStateMap(new YunXingInfo(2, 1, day(-100), day(100)), notices, 0);
        assertTrue(on(states, day(1)).isRun());
        assertTrue(on(states, day(4)).isRun());
        assertFalse(on(states, day(5)).isRun());
        assertFalse(on(states, day(6)).isRun());
        assertTrue(on(states, day(8)).isRun());
        assertFalse(on(states, day(3)).isRun());
        assertEquals(2, notices.size());
    }

    @Test
    public void dayIgnoreShiftsTheRunDaysLater() {
        ArrayList<RunState> states = new TrainRunStateUntils()
                .getTrainStateMap(new YunXingInfo(2, 1, day(-100), day(100)), null, 1);
        assertEquals(90, states.size());
        assertEquals(day(-29), states.get(0).getDate());
        assertFalse(on(states, day(0)).isRun());
        assertTrue(on(states, day(1)).isRun());
    }
}
