package solvinix.com.utils.h12306.beans;

/**
 * The journey of a ticket to change (改签): stations and start time "yyyy-MM-dd HH:mm".
 */
public class TicketResignInfo {
    private String fromStation;
    private String toStation;
    private String startTime;

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
