package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * Ad settings of one place (splash, Baike, support-us) from the server settings: the common ad
 * settings plus how many seconds the splash counter runs.
 */
public class AdSplashSettings extends AdBaseSettings {

    int duration = 5;

    public AdSplashSettings() {}

    /**
     * "duration" defaults to 5 seconds when missing.
     */
    public AdSplashSettings(JSONObject o) {
        super(o);
        if (o != null) {
            duration = o.optInt("duration", 5);
        }
    }

    public int getDuration() {
        return duration;
    }
}
