package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * Trains that start running more than "days" days after the query date: marked, or hidden when
 * "hide" is set.
 */
public class OverflowTrainSettings {

    boolean enable;

    boolean hide;

    int days;

    public OverflowTrainSettings() {}

    public OverflowTrainSettings(JSONObject o) {
        if (o != null) {
            enable = o.optBoolean("enable");
            hide = o.optBoolean("hide");
            days = o.optInt("days");
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isHide() {
        return hide;
    }

    public int getDays() {
        return days;
    }
}
