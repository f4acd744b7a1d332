package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * A daily counter, stored as {"date":"yyyyMMdd","times":n}: how often something was done on date.
 */
public class LimitCountInfo {

    private String date = "";
    private int times;

    /**
     * A null object gives no date and 0 times.
     */
    public LimitCountInfo(JSONObject o) {
        if (o != null) {
            date = o.optString("date", date);
            times = o.optInt("times", times);
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public JSONObject getJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("date", getDate());
            o.put("times", getTimes());
        } catch (Exception e) {
        }
        return o;
    }
}
