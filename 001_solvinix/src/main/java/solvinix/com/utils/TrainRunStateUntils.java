/*
 * Builds a day-by-day running calendar for one train, covering 30 days before today to 60 days
 * after, clipped to the train's own ksrq–jsrq range. A repeating pattern taken from kxgl, with a
 * period of kxzq days, gives each day its base state. Notice blocks with command find1 or find0
 * then switch days on or off using their own patterns. Finally, the states can be shifted later by
 * dayIgnore days.
 */
package solvinix.com.utils;

import com.sm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.YunXingInfo;

/**
 * 运行图
 */
public class TrainRunStateUntils {
    /**
     *@param mYunXingInfo 车次的基本信息
     *@param noticeBlocks  该车次的notices信息
     *@param dayIgnore  运行状态向后错开的天数，同时去掉开头的这几天
     */
    public ArrayList<RunState> getTrainStateMap(YunXingInfo mYunXingInfo,ArrayList<NoticeBlock> noticeBlocks,int dayIgnore) {


        // Dates are handled throughout as ints in yyyyMMdd form.
        int data = Integer.parseInt(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
        int data_pre30 = DateUtils.dayOfTomorrow(data, -30);
        int data_last60 = DateUtils.dayOfTomorrow(data, 60);

        ArrayList<RunState> runStates = new ArrayList<RunState>();
        HashMap<Integer, Integer> dateIndex = new HashMap<Integer, Integer>();
        //对该车次进行一个基本的运行图搭建
        String runMap = Common.addZeroForNum(Integer.toBinaryString(mYunXingInfo.getKxgl()),
                mYunXingInfo.getKxzq()).reverse().toString();
        //基本信息
        int startDate = mYunXingInfo.getKsrq();
        int endDate = mYunXingInfo.getJsrq();
        int runZq = mYunXingInfo.getKxzq();

        //把日期范围限制在车次的开行区间内
        data_pre30 = (data_pre30 < startDate) ? startDate : data_pre30;
        data_last60 = (data_last60 > endDate) ? endDate : data_last60;
        // The loop below runs deltaDays + 1 times, so both ends of the window are included.
        int deltaDays = Common.daysBetween(data_pre30, data_last60);

        //对车次设开行信息
        for (int i = 0; i <= deltaDays; i++) {
            // The pattern position is the number of days since ksrq, modulo kxzq. For example,
            // kxgl 6 (binary "110") with kxzq 3 reverses to "011", so the train runs on days 1 and
            // 2 of each 3-day cycle and not on days 0, 3, 6 and so on.
            int date = DateUtils.dayOfTomorrow(data_pre30, i);
            RunState runState = new RunState(date,
                    runMap.charAt(Common.daysBetween(startDate, date) % runZq) == '1');
            runStates.add(runState);
            // dateIndex maps each date to its position in runStates, so notices can find their day
            // directly; dates outside the window have no entry.
            dateIndex.put(date, i);
        }
        //用notice信息修正开行状态
        if (noticeBlocks != null && noticeBlocks.size() > 0) {
            // Removes from the caller's list every block whose command is neither find1 nor find0,
            // and the sort below also reorders that same list in place.
            Iterator<NoticeBlock> it = noticeBlocks.iterator();
            while (it.hasNext()){
                NoticeBlock mNoticeBlock = it.next();
                if (mNoticeBlock.getCommand() == StationState.find1
                        || mNoticeBlock.getCommand() == StationState.find0) {
                } else {
                    it.remove();
                }
            }
            // 对notice信息进行排序
            Collections.sort(noticeBlocks);
            for (NoticeBlock block : noticeBlocks) {
                if (block.getKsrq() > mYunXingInfo.getJsrq() || block.getJsrq() < mYunXingInfo.getKsrq()) {
                    //去除部分notice运行区间不在本次车次开行区间内的数据
                    continue;
                }
                String mRunInfo = Common.addZeroForNum(
                        Integer.toBinaryString(block.getKxgl()), block.getKxzq()).reverse().toString();
                // subDays is counted inclusively, so the loop visits both the notice's ksrq and
                // its jsrq.
                int subDays = Common.daysBetween(block.getKsrq(), block.getJsrq());
                for (int j = 0; j <= subDays; j++) {
                    int noticeDate = DateUtils.dayOfTomorrow(block.getKsrq(), j);
                    if (dateIndex.get(noticeDate) == null) { //去除不在运行图日期范围内的数据
                        continue;
                    } else {
                        if (noticeDate > mYunXingInfo.getJsrq()) {
                            LogPrinter.v("notice超出车次本身的运行时间范围，notice可能是垃圾数据");
                            break;
                        }
                        // The notice pattern is indexed by days since the notice's own ksrq, not
                        // the train's. A day whose bit is 0 leaves the current state unchanged
                        // rather than flipping it.
                        boolean trainYunXing = mRunInfo.charAt(j % block.getKxzq()) == '1';
                        if (trainYunXing && block.getCommand() == StationState.find0) {
                            //notice该日不开行
                            runStates.get(dateIndex.get(noticeDate)).setRun(false);
                        }
                        if (trainYunXing && block.getCommand() == StationState.find1) {
                            //notice该日开行
                            runStates.get(dateIndex.get(noticeDate)).setRun(true);
                        }
                    }

                }
            }

        }

        //运行状态向后错开dayIgnore天，再去掉开头的dayIgnore天
        if (dayIgnore <= 0 )  return runStates;
        // Walks backward so each day copies the state from dayIgnore days earlier before that
        // earlier state is overwritten. For example, with dayIgnore 1, day 5 takes day 4's
        // original state.
        for (int i = runStates.size() - 1; i >= 0; i--) {
            if (i >= dayIgnore) {
                runStates.get(i).setRun(runStates.get(i - dayIgnore).isRun);
            }
        }
        // The first dayIgnore entries have nothing to copy from, so they are dropped. Each
        // remaining entry keeps its own date but now carries the state of the date dayIgnore days
        // before it.
        for (int j = 0; j < dayIgnore; j++) {
            if (runStates.size() > 0) {runStates.remove(0);}
        }
        return runStates;
    }

    /**
     * One calendar day, holding a yyyyMMdd date and whether the train runs; as a non-static inner
     * class, it needs an enclosing TrainRunStateUntils instance to be created.
     */
    public class RunState {
        boolean isRun;
        int date;

        public RunState(int date, boolean isRun) {
            this.isRun = isRun;
            this.date = date;
        }

        public RunState() {

        }

        public boolean isRun() {
            return isRun;
        }

        public void setRun(boolean isRun) {
            this.isRun = isRun;
        }

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return "RunState{" +
                    "date=" + date +
                    ", isRun=" + isRun +
                    '}';
        }
    }
}
