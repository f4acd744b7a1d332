package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * A claim saved on the device (bx.dat): the insured's name, ID card number and the order id.
 */
public class BaoXianOrderBasicInfo {

    private String name;
    private String sfzId;
    private String orderId;

    public BaoXianOrderBasicInfo() {
    }

    /**
     * From getJSONObject().
     */
    public BaoXianOrderBasicInfo(JSONObject json) {
        name = json.optString("name");
        sfzId = json.optString("sfzId");
        orderId = json.optString("orderId");
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("sfzId", sfzId);
            json.put("orderId", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSfzId() {
        return sfzId;
    }

    public void setSfzId(String sfzId) {
        this.sfzId = sfzId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
