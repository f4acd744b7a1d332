package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * Server settings for trains that do not run yet ({"enable":..,"hide":..,"days":..}): whether the
 * rule is on, whether such trains are hidden, and how many days ahead they still show.
 */
public class OverflowTrainSettings {

    private boolean enable;
    private boolean hide;
    private int days;

    public OverflowTrainSettings() {
    }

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
