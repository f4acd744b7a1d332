/*
 * Holds two flags and a YuShou object for railway features, filled from server JSON or left at
 * defaults. Both flags start false, and getYushou never returns null.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class RailwaySettings {
    private YuShou yushou;
    private boolean regist;
    private boolean forgotPassword ;

    public RailwaySettings(){
        regist = false;
        forgotPassword = false;
    }
    /**
     * A null object leaves both flags false and yushou null. Otherwise a flag that is missing, or
     * can't be read as a boolean, becomes false. yushou is then always replaced by a YuShou built
     * from the "yushou" child, which may itself be null.
     */
    public RailwaySettings(JSONObject jsonObject){
        regist = false;
        forgotPassword = false;
        if(null != jsonObject){
            setRegist(jsonObject.optBoolean("regist", false));
            setForgotPassword(jsonObject.optBoolean("forgotPassword", forgotPassword));
            setYushou(new YuShou(jsonObject.optJSONObject("yushou")));
        }
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isForgotPassword() {
        return forgotPassword;
    }

    public void setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    /**
     * Creates an empty YuShou on the first read when none was set or parsed.
     */
    public YuShou getYushou() {
        if(null == yushou){
            yushou = new YuShou();
        }
        return yushou;
    }

    public void setYushou(YuShou yushou) {
        this.yushou = yushou;
    }
}
