package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * The last 12306 account used: user name, password, the holder's name and ID number.
 */
public class Account12306 {

    private String userName;
    private String password;
    private String trueName;
    private String trueId;

    public Account12306() {
    }

    public Account12306(String userName, String password) {
        this(userName, password, null, null);
    }

    public Account12306(String userName, String password, String trueName, String trueId) {
        this.userName = userName;
        this.password = password;
        this.trueName = trueName;
        this.trueId = trueId;
    }

    /**
     * A null object gives an empty account.
     */
    public Account12306(JSONObject o) {
        if (o != null) {
            userName = o.optString("userName", null);
            password = o.optString("password", null);
            trueName = o.optString("trueName", null);
            trueId = o.optString("trueId", null);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getTrueName() {
        return trueName;
    }

    public JSONObject getJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("userName", userName);
            o.put("password", password);
            o.put("trueName", trueName);
            o.put("trueId", trueId);
        } catch (Exception e) {
        }
        return o;
    }
}
