package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * A named feature switch from the server settings: {"name":..,"enable":..}.
 */
public class SimpleSetting {

    private String name;
    private boolean enable;

    public SimpleSetting() {
    }

    /**
     * A null object gives an unnamed setting with enable set to defaultEnable.
     */
    public SimpleSetting(JSONObject o, boolean defaultEnable) {
        enable = defaultEnable;
        if (o != null) {
            name = o.optString("name");
            enable = o.optBoolean("enable", defaultEnable);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public String toString() {
        return "SimpleSetting{name=" + name + ", enable=" + enable + '}';
    }
}
