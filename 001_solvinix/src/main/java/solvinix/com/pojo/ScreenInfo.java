/*
 * Stores a screen's width and height as floats. It can be built from numbers or from a JSON
 * object, and it writes the two sizes back out as JSON.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class ScreenInfo {

    private float width;
    private float height;
    /**
     * -1 marks an unresolved type; getScreenType replaces it with 1 on first read.
     */
    private int screenType = -1;

    public ScreenInfo(float w, float h){
        setWidth(w);
        setHeight(h);
    }

    /**
     * optInt truncates, so a stored 720.5 becomes 720, and a missing key becomes 0. The object
     * must be non-null.
     */
    public ScreenInfo(JSONObject jsonObject){
        setWidth(jsonObject.optInt("width"));
        setHeight(jsonObject.optInt("height"));
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getScreenType() {
        if(-1 == screenType){
            screenType = 1;
        }
        return screenType;
    }

    /**
     * Floats widen to doubles, so 720 becomes 720.0. If put throws, for example on NaN, the
     * exception is swallowed and that key and any after it are absent.
     */
    public JSONObject getJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("width", getWidth());
            jsonObject.put("height", getHeight());
        }catch (Exception ex){}
        return jsonObject;
    }
}
