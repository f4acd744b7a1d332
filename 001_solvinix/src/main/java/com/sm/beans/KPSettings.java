/*
 * Holds a settings block that is read from and written back to a JSON object under the key
 * constants below. The JSON constructor turns "1"/"0" flag strings into booleans, reads integers
 * with 0 as the default, and builds one KPInfo per element of the "kps" array. getJSONObject
 * reverses this mapping. The kps list is created lazily by getKps, so code adding entries should
 * go through that getter rather than the field.
 */
package com.sm.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPSettings {
    static public final String FIELD_ENABLE = "kpEnable";
    static public final String FIELD_LIMIT_TIME = "kpLimitTime";
    static public final String FIELD_LIMIT_COUNT = "kpLimitCount";
    static public final String FIELD_CAN_SKIP = "kpCanSkip";
    static public final String FIELD_MIN_INTERVAL = "kpLimitInterval";
    static public final String FIELD_KPS = "kps";

    private boolean enable;
    private int limitTime;
    private int limitCount;
    private boolean canSkip;
    private int minInterval;
    private ArrayList<KPInfo> kps;

    public KPSettings(){}
    public KPSettings(JSONObject enablePoint){
        // A missing key defaults to "0", so enable is false; any string other than "1", such as
        // "true", also gives false.
        setEnable("1".equals(enablePoint.optString(KPSettings.FIELD_ENABLE, "0")));
        setLimitTime(enablePoint.optInt(KPSettings.FIELD_LIMIT_TIME, 0));
        setLimitCount(enablePoint.optInt(KPSettings.FIELD_LIMIT_COUNT, 0));
        // Unlike enable, a missing key here defaults to "1", so canSkip is true unless the JSON
        // says otherwise.
        setCanSkip("1".equals(enablePoint.optString(KPSettings.FIELD_CAN_SKIP, "1")));
        setMinInterval(enablePoint.optInt(KPSettings.FIELD_MIN_INTERVAL, 0));

        JSONArray kpsJsonArray = enablePoint.optJSONArray(KPSettings.FIELD_KPS);
        if(kpsJsonArray != null){
            for(int i = 0; i < kpsJsonArray.length(); ++i){
                // optJSONObject yields null for an element that is not an object, and that null is
                // handed to KPInfo's constructor.
                getKps().add(new KPInfo(kpsJsonArray.optJSONObject(i)));
            }
        }
    }
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    /**
     * After setKps(null), the next call creates a fresh empty list.
     */
    public ArrayList<KPInfo> getKps() {
        if(kps == null){
            kps = new ArrayList<>();
        }
        return kps;
    }

    public void setKps(ArrayList<KPInfo> kps) {
        this.kps = kps;
    }
    public JSONObject getJSONObject(){
        JSONObject enablePoint = new JSONObject();
        // If a put throws, the remaining keys are skipped and the object filled so far is
        // returned.
        try {
            enablePoint.put(KPSettings.FIELD_ENABLE, isEnable()?"1":"0");
            enablePoint.put(KPSettings.FIELD_LIMIT_TIME, getLimitTime());
            enablePoint.put(KPSettings.FIELD_LIMIT_COUNT, getLimitCount());
            enablePoint.put(KPSettings.FIELD_CAN_SKIP, isCanSkip()?"1":"0");
            enablePoint.put(KPSettings.FIELD_MIN_INTERVAL, getMinInterval());
            // An empty list omits the "kps" key entirely. Reading that back still gives an empty
            // list through getKps.
            if(getKps().size() > 0) {
                JSONArray kpsJsonArray = new JSONArray();
                for(int i = 0; i < getKps().size(); ++i){
                    kpsJsonArray.put(getKps().get(i).getJSONObject());
                }
                enablePoint.put(KPSettings.FIELD_KPS, kpsJsonArray);
            }
        }catch (Exception ex){

        }
        return enablePoint;
    }
}
