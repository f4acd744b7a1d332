/*
 * Holds ad configuration, either read from a JSON object or set directly, and builds its channel
 * list lazily. The JSON constructor fills the fields through the setters, using its own defaults
 * for missing keys. It appends one AdAccount per array entry to the list returned by getChannels.
 */
package solvinix.com.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告配置
 *
 */
public class AdSettings {

    boolean enable;  //是否启动广告
    int limitCount;
    int limitFrequency;
    int mode;   // 广告模式
    boolean autoOptimize;   //是否自动优化
    int duration;
    String pattern;
    ArrayList<AdAccount> channels;
    public AdSettings() {

    }

    /**
     * Sets only these three fields. Mode, duration and autoOptimize stay at 0, 0 and false, and
     * channels stays null until getChannels is called.
     */
    public AdSettings(boolean enable, int limitCount, int limitFrequency) {
        setEnable(enable);
        setLimitCount(limitCount);
        setLimitFrequency(limitFrequency);
    }


    /**
     * Maps the JSON key "count" to limitCount and "frequency" to limitFrequency. Missing keys give
     * mode 0, autoOptimize true, duration 5 and an empty pattern. A null object leaves the Java
     * defaults instead, so autoOptimize is false and duration is 0.
     */
    public AdSettings(JSONObject jsonObject) {
        if (jsonObject != null) {
            setEnable(jsonObject.optBoolean("enable"));
            setLimitCount(jsonObject.optInt("count"));
            setLimitFrequency(jsonObject.optInt("frequency"));
            setMode(jsonObject.optInt("mode",0));
            setAutoOptimize(jsonObject.optBoolean("autoOptimize",true));
            setDuration(jsonObject.optInt("duration",5));
            setPattern(jsonObject.optString("pattern"));
            // A missing or non-array "channels" key skips the loop and leaves channels null.
            JSONArray jsonArray = jsonObject.optJSONArray("channels");
            if(jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    getChannels().add(new AdAccount(jsonArray.optJSONObject(i)));
                }
            }
        }

    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getLimitFrequency() {
        return limitFrequency;
    }

    public void setLimitFrequency(int limitFrequency) {
        this.limitFrequency = limitFrequency;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Creates the list on first access, even after setChannels(null). Callers get the stored
     * instance and add to it in place.
     */
    public ArrayList<AdAccount> getChannels() {
    	if(channels== null) {
    		channels = new ArrayList<>();
    	}
        return channels;
    }

    public void setChannels(ArrayList<AdAccount> channels) {
        this.channels = channels;
    }

    public boolean isAutoOptimize() {
        return autoOptimize;
    }

    public void setAutoOptimize(boolean autoOptimize) {
        this.autoOptimize = autoOptimize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
