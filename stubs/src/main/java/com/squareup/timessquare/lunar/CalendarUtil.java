// Stand-in for the times-square lunar CalendarUtil: the name of the traditional lunar festival on
// a date, from android.icu's ChineseCalendar and a small table (春节 1/1, 元宵节 1/15, 端午节 5/5,
// 七夕 7/7, 中秋节 8/15, 重阳节 9/9, 腊八节 12/8, 除夕 the last day of month 12); "" on other days.
package com.squareup.timessquare.lunar;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;

import java.util.Date;

public class CalendarUtil {
    private final ChineseCalendar lunar = new ChineseCalendar();

    public CalendarUtil(Date date) {
        setDate(date);
    }

    public void setDate(Date date) {
        lunar.setTime(date);
    }

    public String getLunarFestival() {
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) return "";
        int month = lunar.get(Calendar.MONTH) + 1;
        int day = lunar.get(Calendar.DAY_OF_MONTH);
        if (month == 12 && day == lunar.getActualMaximum(Calendar.DAY_OF_MONTH)) return "除夕";
        switch (month * 100 + day) {
            case 101: return "春节";
            case 115: return "元宵节";
            case 505: return "端午节";
            case 707: return "七夕";
            case 815: return "中秋节";
            case 909: return "重阳节";
            case 1208: return "腊八节";
            default: return "";
        }
    }
}
