package solvinix.com.pojo;

/**
 * Ad analysis report settings from the server settings (read by Gson):
 * {"enable":..,"settings":{"url":..}}.
 */
public class GGFXSettings {

    boolean enable;

    Settings settings;

    public boolean isEnable() {
        return enable;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {

        String url;

        public String getUrl() {
            return url;
        }
    }
}
