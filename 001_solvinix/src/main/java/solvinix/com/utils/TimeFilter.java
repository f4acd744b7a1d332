/*
 * Maps five dialog option ids to their indices 0 to 4, and those indices to time-of-day ranges in
 * minutes since midnight. Index 0 is the whole day. Indices 1 to 4 are before 6:00, 6:00–12:00,
 * 12:00–18:00 and after 18:00. getTimeRange and getIndexByTimeRange invert each other for exactly
 * these five ranges.
 */
package solvinix.com.utils;

import solvinix.com.R;

public class TimeFilter {
    /**
     * The order of the ids matters, because the position of each id is the index that getTimeRange
     * receives.
     */
    public static int[] TIME_FILTER_IDS =
            new int[]{R.id.dlg_filter_time_all, R.id.dlg_filter_time_1, R.id.dlg_filter_time_2
                    , R.id.dlg_filter_time_3, R.id.dlg_filter_time_4};

    /**
     * All values are minutes since midnight; for example, TIME_18 = 18 × 60 = 1080, and TIME_24 =
     * 1440 closes the last range.
     */
    public static int TIME_0 = 0, TIME_24 = 24 * 60, TIME_6 = 6 * 60
            , TIME_12 = 12 * 60, TIME_18 = 18 * 60;

    /**
     * 根据用户选择获取时间段
     *
     * @return 数组 0:用户选择的开始时间 1:用户选择的结束时间
     */
    public static int[] getTimeRange(int choosedItemIndex) {
        int start = 0, end = 0;

        switch (choosedItemIndex) {
            case 1: //6:00以前
                start = TIME_0;
                end = TIME_6;
                break;
            case 2: //6:00-12:00
                start = TIME_6;
                end = TIME_12;
                break;
            case 3: //12:00-18:00
                start = TIME_12;
                end = TIME_18;
                break;
            case 4: //18:00以后
                start = TIME_18;
                end = TIME_24;
                break;
            // Any index outside 1 to 4, including a negative one, gets the whole day, 0 to 1440.
            case 0:
            default:
                start = TIME_0;
                end = TIME_24;
                break;
        }

        return new int[]{start, end};
    }

    public static int getIndexByTimeRange(int start, int end) {
        int index = 0;

        // Only exact pairs match; any other pair, such as 0 to 720, falls back to index 0, the
        // whole day.
        if (start == TIME_0 && end == TIME_24) {
            index = 0;
        } else if (start == TIME_0 && end == TIME_6) {
            index = 1;
        } else if (start == TIME_6 && end == TIME_12) {
            index = 2;
        } else if (start == TIME_12 && end == TIME_18) {
            index = 3;
        } else if (start == TIME_18 && end == TIME_24) {
            index = 4;
        }

        return index;
    }

    public static int getIndexByResId(int resId) {
        // An id that is not in the array also yields index 0.
        int index = 0;
        for (int i = 0; i < TIME_FILTER_IDS.length; i++) {
            if (TIME_FILTER_IDS[i] == resId) {
                index = i;
                break;
            }
        }

        return index;
    }
}
