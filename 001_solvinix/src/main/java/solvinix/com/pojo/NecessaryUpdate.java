package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * When the local data are more than "days" days away from the server's, the update is offered
 * with "message".
 */
public class NecessaryUpdate {

    int days;

    String message;

    public NecessaryUpdate() {}

    public NecessaryUpdate(JSONObject o) {
        if (o != null) {
            days = o.optInt("days");
            message = o.optString("message");
        }
    }

    public int getDays() {
        return days;
    }

    public String getMessage() {
        return message;
    }
}
