package solvinix.com.utils;

import com.google.gson.Gson;

/**
 * JSON text of an object and back, field by field.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
