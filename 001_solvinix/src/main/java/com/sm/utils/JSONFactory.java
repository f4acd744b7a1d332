/*
 * Parses JSON text into an object or an array; when parsing throws for any reason, it returns an
 * empty JSONObject or JSONArray instead of failing.
 */
package com.sm.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONFactory {
    public static JSONObject safeParseJSONObject(String json){
        JSONObject o = new JSONObject();
        try {
            o = new JSONObject(json);
        } catch (Exception ex) {

        }
        return o;
    }
    public static JSONArray safeParseJSONArray(String json){
        JSONArray o = new JSONArray();
        try {
            o = new JSONArray(json);
        } catch (Exception ex) {

        }
        return o;
    }

}
