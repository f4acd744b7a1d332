package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * A 12306 account saved on this device for the login screen's account picker.
 */
public class HistoryLoginUserInfo {
    private String username;
    private String password;
    private String name;

    public HistoryLoginUserInfo(String username, String password, String name) {
        this.username = username;
        this.password = password;
        this.name = name;
    }

    public HistoryLoginUserInfo(JSONObject jsonObject) {
        this(jsonObject.optString("username"), jsonObject.optString("password"), jsonObject.optString("name"));
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public JSONObject getJSONObject() {
        JSONObject j = new JSONObject();
        try {
            j.put("username", username);
            j.put("password", password);
            j.put("name", name);
        } catch (Exception e) {
        }
        return j;
    }
}
