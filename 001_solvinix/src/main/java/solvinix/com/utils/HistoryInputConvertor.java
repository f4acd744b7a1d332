package solvinix.com.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import solvinix.com.pojo.HistoryZZCX;

/**
 * Converts the input histories kept in LocalSettings between lists, JSON arrays and the
 * row maps of SimpleAdapter.
 */
public class HistoryInputConvertor {

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<HistoryZZCX> convertHistoryInputZZCXlist(JSONArray array) {
        ArrayList<HistoryZZCX> list = new ArrayList<HistoryZZCX>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    list.add(new HistoryZZCX(array.optJSONObject(i)));
                }
            }
        }
        return list;
    }

    public static JSONArray convertHistoryInputZZCXlistToJSONArray(ArrayList<HistoryZZCX> list) {
        JSONArray array = new JSONArray();
        for (HistoryZZCX h : list) {
            array.put(h.toJSONObject());
        }
        return array;
    }

    public static ArrayList<String> convertHistoryList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static JSONArray convertHistoryListToJSONArray(ArrayList<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        return array;
    }

    /**
     * One row per line: "a" from-station, "b" to-station.
     */
    public static ArrayList<HashMap<String, String>> convertHistoryInputZZCXlistToListOfHashmap(ArrayList<HistoryZZCX> list) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (HistoryZZCX h : list) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("a", h.getFz());
            row.put("b", h.getDz());
            rows.add(row);
        }
        return rows;
    }

    /**
     * One row per entry under "key".
     */
    public static ArrayList<HashMap<String, String>> convertHistoryListToListOfHashmap(ArrayList<String> list) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (String s : list) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("key", s);
            rows.add(row);
        }
        return rows;
    }
}
