/*
 * Holds an enable switch and a minimum and maximum API version read from a JSON object; a null
 * object or missing keys leave false and 0.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class DarkBussiness {

    //开关
    boolean enable;
    //最小的APIVersion
    int minAPIVersion;
    //最大的APIVersion
    int maxAPIVersion;

    public DarkBussiness(){}

    /**
     * Nothing checks that minAPIVersion is at or below maxAPIVersion; when both keys are absent,
     * both are 0.
     */
    public DarkBussiness(JSONObject o){
        if(o!=null){
            setEnable(o.optBoolean("enable"));
            setMinAPIVersion(o.optInt("minAPIVersion"));
            setMaxAPIVersion(o.optInt("maxAPIVersion"));
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getMinAPIVersion() {
        return minAPIVersion;
    }

    public void setMinAPIVersion(int minAPIVersion) {
        this.minAPIVersion = minAPIVersion;
    }

    public int getMaxAPIVersion() {
        return maxAPIVersion;
    }

    public void setMaxAPIVersion(int maxAPIVersion) {
        this.maxAPIVersion = maxAPIVersion;
    }

}
