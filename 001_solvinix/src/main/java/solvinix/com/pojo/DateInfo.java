package solvinix.com.pojo;

/**
 * A day of the date list: its date (yyyy-MM-dd), a label (今天, a festival ...; may be empty) and
 * its weekday.
 */
public class DateInfo {

    private String date;
    private String flag;
    private String weekDay;

    public DateInfo(String date, String flag, String weekDay) {
        this.date = date;
        this.flag = flag;
        this.weekDay = weekDay;
    }

    public String getDate() {
        return date;
    }

    public String getFlag() {
        return flag;
    }

    public String getWeekDay() {
        return weekDay;
    }
}
