/*
 * Calendar-based date arithmetic and formatting helpers. Each dayOfTomorrow overload adds an
 * amount to a date in the default time zone, and all formatting and parsing use SimpleDateFormat
 * with the China locale.
 */
package com.sm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import solvinix.com.pojo.SimpleDate;

public class DateUtils {
    /**
     * Adds plus units of any Calendar field to an epoch-millisecond time. A negative plus moves
     * backward, and Calendar.add carries into larger fields; when adding months, it clamps the day
     * to the end of a shorter month.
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

    /**
     * Adds plus days to a yyyyMMdd date, e.g. (20240131, 1) gives 20240201.
     */
    public static int dayOfTomorrow(int yyyyMMdd, int plus) {
        Calendar instance = Calendar.getInstance();
        instance.clear();
        // Splits the integer into its parts: 20240131 gives year 2024, month index 0 (Calendar
        // months start at 0) and day 31. The clear() call beforehand zeroes the time of day.
        instance.set(yyyyMMdd / 10000, yyyyMMdd / 100 % 100 - 1, yyyyMMdd % 100);
        instance.add(Calendar.DAY_OF_MONTH, plus);
        // Formats back to yyyyMMdd text and parses it, so the result keeps the same numeric layout
        // as the input.
        return Integer.parseInt(getCurrentDateTime(instance.getTimeInMillis(), "yyyyMMdd"));
    }

    public static String getCurrentDateTime(long millis, String format) {
        // Builds a new formatter on every call instead of sharing one, since SimpleDateFormat is
        // not thread-safe.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(millis));
    }

    public static String getCurrentDateTime(String format) {
        return getCurrentDateTime(System.currentTimeMillis(), format);
    }

    /**
     * Milliseconds of a date string in the given format; 0 when it does not parse.
     */
    public static long getDateLng(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The day plus days after the given one (before it when plus is negative).
     */
    public static SimpleDate dayOfTomorrow(SimpleDate day, int plus) {
        Calendar instance = Calendar.getInstance();
        instance.clear();
        // SimpleDate's month is treated as 1-based, hence the minus one. clear() zeroes the time,
        // so the result is midnight of the target day.
        instance.set(day.getYear(), day.getMonth() - 1, day.getDate());
        instance.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDate(instance.getTimeInMillis());
    }
}
