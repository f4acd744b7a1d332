package solvinix.com.utils.h12306.beans;

import org.json.JSONObject;

/**
 * The account's mobile check (手机核验) as the host answers it: state "Y" when the mobile is
 * checked, and that mobile number. A null answer reads as not checked.
 */
public class UserReceiveState {
    private String state;
    private String mobile;

    public UserReceiveState(JSONObject jsonObject) {
        if (jsonObject != null) {
            setState(jsonObject.optString("state"));
            setMobile(jsonObject.optString("mobile"));
        }
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
