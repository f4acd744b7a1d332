/*
 * Base settings for one ad placement: an on/off switch, count and frequency limits, a pattern
 * string, an auto-optimize flag and a list of platform accounts. The JSON constructor fills all of
 * these and builds one AdAccount for each element of the "channels" array. Subclasses reuse that
 * parsing through super.
 */
package solvinix.com.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdBaseSettings {

    //广告开关
    boolean enable;

    //广告总次数 默认1000
    int limitCount;

    //广告频率 默认0
    int limitFrequency;

    //广告Pattern 格式
    String pattern;

    //是否开启自动优化
    boolean autoOptimize;

    //广告平台帐号
    ArrayList<AdAccount> channels;

    public AdBaseSettings(){}

    /**
     * Two JSON keys differ from the field names: limitCount reads "count" with a default of 1000,
     * and limitFrequency reads "frequency" with a default of 0. autoOptimize defaults to true when
     * absent, while enable defaults to false.
     */
    public AdBaseSettings(JSONObject o){
        if(o!=null){
            setEnable(o.optBoolean("enable"));
            setLimitCount(o.optInt("count",1000));
            setLimitFrequency(o.optInt("frequency",0));
            setAutoOptimize(o.optBoolean("autoOptimize", true));
            setPattern(o.optString("pattern"));
            JSONArray channelArray= o.optJSONArray("channels");
            if (channelArray != null) {
                for (int i = 0; i < channelArray.length(); i++) {
                    // An element that is not an object yields null from optJSONObject, which
                    // becomes an AdAccount with all default fields instead of being skipped.
                    getChannels().add(new AdAccount(channelArray.optJSONObject(i)));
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

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isAutoOptimize() {
        return autoOptimize;
    }

    public void setAutoOptimize(boolean autoOptimize) {
        this.autoOptimize = autoOptimize;
    }

    public ArrayList<AdAccount> getChannels() {
        if(channels==null){
            channels = new ArrayList<>();
        }
        return channels;
    }

    public void setChannels(ArrayList<AdAccount> channels) {
        this.channels = channels;
    }
}
