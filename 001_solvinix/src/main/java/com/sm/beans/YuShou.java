/*
 * Carries time-window settings with defaults: two day counts (30 and 28), login and booking
 * windows each running from "06:00" to "23:30", and two tip strings. The JSON constructor replaces
 * every field from the server's keys. getJSONObject writes the same keys back, so an object can
 * round-trip through JSON.
 */
package com.sm.beans;

import org.json.JSONObject;

public class YuShou {
    int ystsNet = 30;
    int ystsWindows = 28;
    /**
     * Times are kept as "HH:mm" text; nothing in this class parses or compares them.
     */
    String openLoginStartTime = "06:00";
    String openLoginEndTime = "23:30";
    String openBookStartTime = "06:00";
    String openBookEndTime = "23:30";
    String prohibitOpenLoginTip = "";
    String prohibitOpenBookTip = "";

    public YuShou() {

    }

    public YuShou(JSONObject jsonObject) {
        // The "{}" check keeps all defaults when the object is empty. Once any key exists, all
        // eight fields are overwritten, and a missing key becomes 0 or "" rather than its default.
        // For example, {"ystsNet":15} yields ystsWindows 0 and empty window times.
        if (jsonObject != null && !"{}".equals(jsonObject.toString())) {
            setYstsNet(jsonObject.optInt("ystsNet"));
            setYstsWindows(jsonObject.optInt("ystsWindows"));
            setOpenLoginStartTime(jsonObject.optString("openloginSt"));
            setOpenLoginEndTime(jsonObject.optString("openloginEt"));
            setOpenBookStartTime(jsonObject.optString("openBookSt"));
            setOpenBookEndTime(jsonObject.optString("openBookEt"));
            setProhibitOpenLoginTip(jsonObject.optString("prohibitLoginTip"));
            setProhibitOpenBookTip(jsonObject.optString("prohibitBookTip"));
        }
    }

    public int getYstsNet() {
        return ystsNet;
    }

    public void setYstsNet(int ystsNet) {
        this.ystsNet = ystsNet;
    }

    public int getYstsWindows() {
        return ystsWindows;
    }

    public void setYstsWindows(int ystsWindows) {
        this.ystsWindows = ystsWindows;
    }

    public String getOpenLoginStartTime() {
        return openLoginStartTime;
    }

    public void setOpenLoginStartTime(String openLoginStartTime) {
        this.openLoginStartTime = openLoginStartTime;
    }

    public String getOpenLoginEndTime() {
        return openLoginEndTime;
    }

    public void setOpenLoginEndTime(String openLoginEndTime) {
        this.openLoginEndTime = openLoginEndTime;
    }

    public String getOpenBookStartTime() {
        return openBookStartTime;
    }

    public void setOpenBookStartTime(String openBookStartTime) {
        this.openBookStartTime = openBookStartTime;
    }

    public String getOpenBookEndTime() {
        return openBookEndTime;
    }

    public void setOpenBookEndTime(String openBookEndTime) {
        this.openBookEndTime = openBookEndTime;
    }

    public String getProhibitOpenLoginTip() {
        return prohibitOpenLoginTip;
    }

    public void setProhibitOpenLoginTip(String prohibitOpenLoginTip) {
        this.prohibitOpenLoginTip = prohibitOpenLoginTip;
    }

    public String getProhibitOpenBookTip() {
        return prohibitOpenBookTip;
    }

    public void setProhibitOpenBookTip(String prohibitOpenBookTip) {
        this.prohibitOpenBookTip = prohibitOpenBookTip;
    }


    /**
     * Uses exactly the key names the JSON constructor reads, including the lowercase "openloginSt"
     * and "openloginEt". Passing the result back to YuShou(JSONObject) therefore rebuilds the same
     * field values.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("ystsNet", getYstsNet());
            object.put("ystsWindows", getYstsWindows());
            object.put("openloginSt", getOpenLoginStartTime());
            object.put("openloginEt", getOpenLoginEndTime());
            object.put("openBookSt", getOpenBookStartTime());
            object.put("openBookEt", getOpenBookEndTime());
            object.put("prohibitLoginTip", getProhibitOpenLoginTip());
            object.put("prohibitBookTip", getProhibitOpenBookTip());

        } catch (Exception ex) {

        }
        return object;
    }
}
