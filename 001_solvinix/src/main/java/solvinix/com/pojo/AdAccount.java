/*
 * Holds one ad platform account: an id, app id, token and slot id, plus display options for the
 * skip view delay, a counter switch and full-screen mode. It can be built empty, from three ids,
 * or from a JSON object. getJSONObject writes the same seven keys that the JSON constructor reads,
 * so a value written and read back through JSON keeps its fields.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class AdAccount {

    String id;

    String appId;

    String appToken;

    String slotId;

    int delayShowSkipView;

    //是否禁用自定义计时器
    boolean disableUserDefinedCounter;

    boolean fullScreen;

    public AdAccount(){}

    /**
     * A null object leaves every field at its default. Missing string keys become empty strings
     * through optString, delayShowSkipView falls back to 0, and both flags fall back to false.
     */
    public AdAccount(JSONObject o) {
        if(o!=null){
            setId(o.optString("id"));
            setAppId(o.optString("appId"));
            setAppToken(o.optString("appToken"));
            setSlotId(o.optString("slotId"));
            setDelayShowSkipView(o.optInt("delayShowSkipView",0));
            setDisableUserDefinedCounter(o.optBoolean("disableUserDefinedCounter"));
            setFullScreen(o.optBoolean("fullScreen"));
        }
    }

    /**
     * Sets only the id, app id and slot id; appToken stays null, and the numeric and boolean
     * options keep their defaults of 0 and false.
     */
    public AdAccount(String adId,String adAppId,String spotId){
        setId(adId);
        setAppId(adAppId);
        setSlotId(spotId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public int getDelayShowSkipView() {
        return delayShowSkipView;
    }

    public void setDelayShowSkipView(int delayShowSkipView) {
        this.delayShowSkipView = delayShowSkipView;
    }

    public boolean isDisableUserDefinedCounter() {
        return disableUserDefinedCounter;
    }

    public void setDisableUserDefinedCounter(boolean disableUserDefinedCounter) {
        this.disableUserDefinedCounter = disableUserDefinedCounter;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Any exception from put is swallowed, so the object may lack the keys after the point of
     * failure. A null getter result, as after the three-argument constructor leaves appToken
     * unset, removes that key rather than writing it, because JSONObject.put with a null value
     * drops the mapping.
     */
    public JSONObject getJSONObject(){
        JSONObject o=new JSONObject();
        try {
            o.put("id",getId());
            o.put("appId",getAppId());
            o.put("appToken",getAppToken());
            o.put("slotId",getSlotId());
            o.put("delayShowSkipView",getDelayShowSkipView());
            o.put("disableUserDefinedCounter",isDisableUserDefinedCounter());
            o.put("fullScreen",isFullScreen());
        } catch (Exception e) {

        }
        return o;
    }

    @Override
    public String toString() {
        return "AdAccount{" +
                "id='" + id + '\'' +
                ", appId='" + appId + '\'' +
                ", appToken='" + appToken + '\'' +
                ", slotId='" + slotId + '\'' +
                ", delayShowSkipView=" + delayShowSkipView +
                ", disableUserDefinedCounter=" + disableUserDefinedCounter +
                ", fullScreen=" + fullScreen +
                '}';
    }

}
