/*
 * Pairs two SimpleSetting objects read from the "dp" and "zwd" sub-objects of a JSON object. Both
 * getters return a fresh default SimpleSetting instead of null.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class CCCZTabSettings {

    private SimpleSetting dpSettings;

    private SimpleSetting zwdSettings;


    public CCCZTabSettings(){}


    public CCCZTabSettings(JSONObject o){
        if(o!=null){
            // A missing "dp" or "zwd" key passes null to the SimpleSetting constructor, together
            // with true as its second argument.
            setDpSettings(new SimpleSetting(o.optJSONObject("dp"),true));
            setZwdSettings(new SimpleSetting(o.optJSONObject("zwd"),true));
        }
    }

    public SimpleSetting getDpSettings() {
        if(dpSettings==null){
            dpSettings =new SimpleSetting();
        }
        return dpSettings;
    }

    public void setDpSettings(SimpleSetting dpSettings) {
        this.dpSettings = dpSettings;
    }

    public SimpleSetting getZwdSettings() {
        if(zwdSettings==null){
            zwdSettings =new SimpleSetting();
        }
        return zwdSettings;
    }

    public void setZwdSettings(SimpleSetting zwdSettings) {
        this.zwdSettings = zwdSettings;
    }

    @Override
    public String toString() {
        // Prints the fields directly, so it shows null where the getters would have created a
        // default.
        return "CCCZTabSettings{" +
                "dpSettings=" + dpSettings +
                ", zwdSettings=" + zwdSettings +
                '}';
    }
}
