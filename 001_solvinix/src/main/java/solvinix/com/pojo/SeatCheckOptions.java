/*
 * Holds the strings describing one checkable seat option: a title, an option key, an alert text,
 * and the values for default, checked and unchecked states. The constructor reads them all from
 * one JSON object, and the getters and setters are plain.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class SeatCheckOptions {
    /**
     * The fields have package access, so classes in solvinix.com.pojo can read them directly,
     * bypassing the getters.
     */
    String default_value;
    String checked_value;
    String title;
    String option_key;
    String alert;
    String unchecked_value;

    /**
     * optString returns an empty string for a missing key, so no field is null right after
     * construction. A null jsonObject throws here, and a later setter call can still store null.
     */
    public SeatCheckOptions(JSONObject jsonObject){
        setDefault_value(jsonObject.optString("default_value"));
        setChecked_value(jsonObject.optString("checked_value"));
        setTitle(jsonObject.optString("title"));
        setOption_key(jsonObject.optString("option_key"));
        setAlert(jsonObject.optString("alert"));
        setUnchecked_value(jsonObject.optString("unchecked_value"));
    }

    public String getDefault_value() {
        return default_value;
    }

    public void setDefault_value(String default_value) {
        this.default_value = default_value;
    }

    public String getChecked_value() {
        return checked_value;
    }

    public void setChecked_value(String checked_value) {
        this.checked_value = checked_value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOption_key() {
        return option_key;
    }

    public void setOption_key(String option_key) {
        this.option_key = option_key;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getUnchecked_value() {
        return unchecked_value;
    }

    public void setUnchecked_value(String unchecked_value) {
        this.unchecked_value = unchecked_value;
    }
}
