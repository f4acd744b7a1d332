/*
 * Static helpers for delay queries: pulling an HH:mm time out of free text, counting the minutes
 * between two clock times with a midnight rollover rule, and spotting an HTML page in a response
 * body.
 */
package solvinix.com.utils.h12306;

import com.sm.utils.DateUtils;

import solvinix.com.utils.Common;

/**
 * 火车晚点查询的帮助类
 */
public class ZWDConvertor {
    public static String getTime(String startingStation) {
        String time = "";
        try {
            // Only the first colon is used, and only the single character on each side is checked
            // for a digit. The result runs from two characters before the colon to two after, e.g.
            // "开点 08:30" gives "08:30". A colon too near either end throws an index error, which
            // the empty catch turns into an empty result.
            int str_index = startingStation.indexOf(":");
            // 如果包含 “：”的索引则进行下面操作
            if (str_index >= 0) {
                char second_index = startingStation.charAt(str_index + 1);
                if (Common.isNumeric(String.valueOf(second_index))) {
                    char fast_index = startingStation.charAt(str_index - 1);
                    if (Common.isNumeric(String.valueOf(fast_index))) {
                        time = startingStation.substring(str_index - 2, str_index + 3);
                    }
                }
            }
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * 获取晚多少分钟
     * <p>
     * 1:00,19:20
     */
    public static int getHowLate(String time1, String time2) {
        String partion = "yyyy-MM-dd HH:mm";
        String year_month_date = "yyyy-MM-dd";
        long current_long = System.currentTimeMillis();
        String format_year_month_date = DateUtils.getCurrentDateTime(current_long, year_month_date);
        String tiem1_str = format_year_month_date + " " + time1;
        String time2_str = format_year_month_date + " " + time2;
        long time1_long = DateUtils.getDateLng(tiem1_str, partion);
        long time2_long = DateUtils.getDateLng(time2_str, partion);
        // Both times are pinned to today's date. If time2 is earlier by under an hour, the
        // negative gap is kept, e.g. 19:20 then 19:05 gives -15. A larger backward gap counts as
        // the next day, e.g. 23:50 then 00:10 gives -1420 + 1440 = 20 minutes.
        long disValue = time2_long - time1_long;
        if (time2_long > time1_long) {
            // 后一个时间更晚，直接取差值
        } else {
            if (Math.abs(disValue) < 1 * 60 * 60 * 1000) {
                // 相差不足一小时，仍取差值
            } else {
                disValue = time2_long + 24 * 60 * 60 * 1000 - time1_long;// 视为跨天，后面一个加24小时
            }
        }

        return (int) (disValue / 1000 / 60);
    }

    /**
     * 判断请求的网页是不是html
     *
     * @return 是true 不是就是false
     */
    public static boolean isHtml(String result) {
        if (result.contains("<!")) {
            return true;
        } else {
            return false;
        }
    }
}
