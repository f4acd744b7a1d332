package solvinix.com;

import android.app.Application;

import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;

/**
 * The app: holds what the screens share (settings, data, the 12306 session) for the process.
 */
public class SmApplication extends Application {

    private LocalSettings locSettings;

    /**
     * The local settings, read once from the "localSettings" preference.
     */
    public LocalSettings getLocSettings() {
        if (locSettings == null) {
            locSettings = new LocalSettings(SharedPreferencesUtils.dbGetJSONObject(this, "localSettings"));
        }
        return locSettings;
    }

    /**
     * The folder of the given kind (4098 data, 4099 downloads, 4102 other files), created on
     * each call; the path ends with '/'.
     */
    public String getCacheDir(int type) {
        return Common.getCacheDir(this, type);
    }
}
