package solvinix.com.utils.h12306.beans;

/**
 * What the timetable lists show of a train's left tickets: the text of the counts and the
 * booking payload (null when it cannot be booked).
 */
public interface SimpleYPInfo {
    String getYPStr();

    String getPayload();
}
