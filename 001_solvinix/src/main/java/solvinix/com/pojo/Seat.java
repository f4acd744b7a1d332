package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * One place in a seat map row of a choose-seat step: its title, its type (0 and 2 a gap or an
 * aisle, 1 a seat that can be picked) and the value sent back for it.
 */
public class Seat {
    private String title;
    private int type;
    private String value;

    public Seat(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        type = jsonObject.optInt("type");
        value = jsonObject.optString("value");
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
