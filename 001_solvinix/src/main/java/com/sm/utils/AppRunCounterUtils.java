package com.sm.utils;

import android.content.Context;

import solvinix.com.utils.SharedPreferencesUtils;

/**
 * How often the app, or a feature named by a tag, has run; kept in the preferences.
 */
public class AppRunCounterUtils {

    static final String KEY = "appRunTimes";

    public static int getRunTimes(Context context) {
        return getRunTimes(context, false);
    }

    /**
     * With increase true this run is counted first.
     */
    public static int getRunTimes(Context context, boolean increase) {
        if (increase) {
            increaseRunTimes(context, null);
        }
        return getRunTimes(context, (String) null);
    }

    public static int getRunTimes(Context context, String tag) {
        return SharedPreferencesUtils.dbGetInt(context, key(tag), 0);
    }

    public static void increaseRunTimes(Context context, String tag) {
        SharedPreferencesUtils.dbSetValue(context, key(tag), getRunTimes(context, tag) + 1);
    }

    static String key(String tag) {
        return tag == null ? KEY : KEY + "_" + tag;
    }
}
