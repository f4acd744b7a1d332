package com.sm.beans;

import org.json.JSONObject;

/**
 * One entry of KPSettings' "kps" list: kept as the JSON object it was read from, which
 * getJSONObject gives back unchanged, so a KPSettings round trip writes the same keys.
 */
public class KPInfo {
    private final JSONObject json;

    public KPInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
