package solvinix.com.pojo;

import java.util.Calendar;

/**
 * A day as year, month (1-12) and day of month, in the default time zone.
 */
public class SimpleDate {
    private int year;
    private int month;
    private int date;

    public SimpleDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        date = c.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }
}
