/*
 * Holds four boolean permission flags, either at their field defaults or read from a JSON object.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class PermissionSettings {
    boolean enable = true, loginNeedPhoneState = false, startupNeedPhoneState = false, xlmapNeedLocation = false;

    public PermissionSettings() {

    }

    /**
     * Each key falls back to the field's current value, which the field initializers have already
     * set, so missing keys keep enable true and the other three false. A null object leaves all
     * four at those defaults, just like the no-argument constructor.
     */
    public PermissionSettings(JSONObject jobj) {
        if (jobj != null) {
            setEnable(jobj.optBoolean("enable", true));
            setLoginNeedPhoneState(jobj.optBoolean("loginNeedPhoneState", loginNeedPhoneState));
            setStartupNeedPhoneState(jobj.optBoolean("startupNeedPhoneState", startupNeedPhoneState));
            setXlmapNeedLocation(jobj.optBoolean("xlmapNeedLocation", xlmapNeedLocation));
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isLoginNeedPhoneState() {
        return loginNeedPhoneState;
    }

    public void setLoginNeedPhoneState(boolean loginNeedPhoneState) {
        this.loginNeedPhoneState = loginNeedPhoneState;
    }

    public boolean isStartupNeedPhoneState() {
        return startupNeedPhoneState;
    }

    public void setStartupNeedPhoneState(boolean startupNeedPhoneState) {
        this.startupNeedPhoneState = startupNeedPhoneState;
    }

    public boolean isXlmapNeedLocation() {
        return xlmapNeedLocation;
    }

    public void setXlmapNeedLocation(boolean xlmapNeedLocation) {
        this.xlmapNeedLocation = xlmapNeedLocation;
    }
}
