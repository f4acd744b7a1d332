/*
 * Reads and writes typed values by key in Android SharedPreferences, using the file named by
 * defaultDBName unless a dbName is passed. The single-key getters and setters build one-element
 * key, class and value arrays. They delegate to dbGetValue or to the four-argument dbSetValue,
 * which choose the typed getter or putter for each entry. Deletions remove one key and commit
 * synchronously.
 */
package solvinix.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.utils.JSONFactory;

import org.json.JSONObject;

public class SharedPreferencesUtils {

    /**
     * This field is public and not final, so reassigning it changes the file used by every later
     * call that does not pass a dbName.
     */
    public static String defaultDBName = "solvinix.settings";

    public static JSONObject dbGetJSONObject(Context context, String key) {
        // Reads the key as a String with no default, so a missing key passes null to
        // JSONFactory.safeParseJSONObject.
        return JSONFactory.safeParseJSONObject(dbGetString(context, key));
    }

    public static String dbGetString(Context context, String key) {
        return dbGetString(context, key, null);
    }

    public static String dbGetString(Context context, String key, String defValue) {
        return (String) dbGetValue(
                context, defaultDBName,
                new String[]{key},
                new Class[]{String.class}, defValue)[0];
    }

    /**
     * No default is passed, and the Long branch of dbGetValue always falls back to -1 when the key
     * is missing.
     */
    public static long dbGetLong(Context context, String key) {
        return (long) dbGetValue(
                context, defaultDBName,
                new String[]{key},
                new Class[]{Long.class})[0];
    }

    /**
     * With no default, defValue is an empty varargs array, so a missing key yields -1.
     */
    public static int dbGetInt(Context context, String key) {
        return (int) dbGetValue(
                context, defaultDBName,
                new String[]{key},
                new Class[]{Integer.class})[0];
    }

    public static int dbGetInt(Context context, String key, int defValue) {
        return (int) dbGetValue(
                context, defaultDBName,
                new String[]{key},
                new Class[]{Integer.class}, defValue)[0];
    }

    /**
     * With no default, a missing key yields false.
     */
    public static boolean dbGetBoolean(Context context, String key) {
        return (boolean) dbGetValue(
                context, defaultDBName,
                new String[]{key},
                new Class[]{Boolean.class})[0];
    }

    public static boolean dbGetBoolean(Context context, String key, boolean defValue) {
        return (boolean) dbGetValue(
                context, defaultDBName,
                new String[]{key},
                new Class[]{Boolean.class}, defValue)[0];
    }

    /**
     * Reads several keys in one pass; keys and classes are parallel arrays matched by index. An
     * optional default is taken from defValue at the same index. The class decides which typed
     * getter is used, and any class other than Integer, Long or Boolean is read as a String.
     */
    public static Object[] dbGetValue(
            Context context, String dbName, String[] keys, Class[] classes, Object... defValue) {
        Object[] values = new Object[keys.length];
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(dbName, Context.MODE_PRIVATE);

        for (int i = 0; i < values.length; i++) {
            if (classes[i].equals(Integer.class)) {
                // -1 is the fallback for a missing Integer key when no default is given. For
                // example, dbGetInt(ctx, "k") on an absent key returns -1, while dbGetInt(ctx,
                // "k", 5) returns 5.
                int j = -1;

                if ((defValue != null && defValue.length > 0) && defValue.length >= i) j = (int) defValue[i];

                values[i] = sharedPreferences.getInt(keys[i], j);
            } else if (classes[i].equals(Long.class)) {
                // Long reads ignore defValue and always fall back to -1.
                values[i] = sharedPreferences.getLong(keys[i], -1);
            } else if (classes[i].equals(Boolean.class)) {
                // When defaults are supplied, the matching entry is cast to boolean and used as
                // the fallback; otherwise the fallback is false.
                if ((defValue != null && defValue.length > 0) && defValue.length >= i) {
                    values[i] = sharedPreferences.getBoolean(keys[i], (boolean) defValue[i]);
                } else {
                    values[i] = sharedPreferences.getBoolean(keys[i], false);
                }
            } else {
                // Any class other than Integer, Long or Boolean is read as a String, falling back
                // to the matching defValue when it is a String, else to null.
                values[i] = sharedPreferences.getString(keys[i],
                        (defValue != null && defValue.length > i && defValue[i] instanceof String)
                                ? (String) defValue[i] : null);
            }
        }

        // Results come back boxed and in the order of keys, so each caller casts element 0 to its
        // own type.
        return values;
    }

    public static void dbSetValue(Context context, String key, Object value) {
        dbSetValue(context, defaultDBName, new String[]{key}, new Object[]{value});
    }

    public static void dbSetValue(Context context, String dbName, String key, Object value) {
        dbSetValue(context, dbName, new String[]{key}, new Object[]{value});
    }

    public static void dbSetValue(Context context, String[] keys, Object[] values) {
        dbSetValue(context, defaultDBName, keys, values);
    }

    /**
     * Writes each key with the putter that matches the runtime type of its value, and a null
     * dbName selects defaultDBName. A value of any other type goes to the last branch as a cast to
     * String.
     */
    public static void dbSetValue(Context context, String dbName, String[] keys, Object[] values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                (dbName != null) ? dbName : defaultDBName, Context.MODE_PRIVATE).edit();

        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof String)
                editor.putString(keys[i], (String) values[i]);
            else if (values[i] instanceof Integer)
                editor.putInt(keys[i], (int) values[i]);
            else if (values[i] instanceof Long)
                editor.putLong(keys[i], (long) values[i]);
            else if (values[i] instanceof Boolean)
                editor.putBoolean(keys[i], (boolean) values[i]);
            else
                editor.putString(keys[i], (String) values[i]);

            // commit() is synchronous and sits inside the loop, so each key is written to disk as
            // soon as it is put, and a multi-key call commits once per key.
            editor.commit();
        }
    }

    /**
     * Removes the key from the default file and commits at once; an absent key simply leaves the
     * file unchanged.
     */
    public static void dbDelete(Context context, String key) {
        context.getSharedPreferences(defaultDBName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static void dbDelete(Context context, String dbName, String key) {
        context.getSharedPreferences(dbName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
