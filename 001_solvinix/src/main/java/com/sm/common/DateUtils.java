package com.sm.common;

import java.util.Calendar;

public class DateUtils {
    /**
     * Adds plus units of fieldType in the default time zone; a negative plus moves backwards.
     */
    public static long dayOfTomorrow(long millis,int fieldType, int plus) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        instance.add(fieldType,plus);
        return instance.getTimeInMillis();
    }
    public static long dayOfTomorrow(long millis, int plus) {
        return dayOfTomorrow(millis, Calendar.DAY_OF_MONTH,plus);
    }
}
