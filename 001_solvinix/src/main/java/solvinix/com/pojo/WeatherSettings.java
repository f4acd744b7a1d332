package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * The weather page: its URL (one %s for the location) and the weather service's account.
 */
public class WeatherSettings {

    String weatherURL;

    String pid;

    String key;

    public WeatherSettings() {}

    public WeatherSettings(JSONObject o) {
        if (o != null) {
            weatherURL = o.optString("weatherURL");
            pid = o.optString("pid");
            key = o.optString("key");
        }
    }

    public String getWeatherURL() {
        return weatherURL;
    }

    public String getPid() {
        return pid;
    }

    public String getKey() {
        return key;
    }
}
