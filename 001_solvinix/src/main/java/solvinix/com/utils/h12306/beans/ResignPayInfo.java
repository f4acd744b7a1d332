package solvinix.com.utils.h12306.beans;

import org.json.JSONObject;

/**
 * How a changed ticket is settled: paymethod "pay" when the difference must be paid, and the
 * message to show.
 */
public class ResignPayInfo {
    private String paymethod;
    private String info;

    public ResignPayInfo(JSONObject jsonObject) {
        paymethod = jsonObject.optString("paymethod");
        info = jsonObject.optString("info");
    }

    public String getPaymethod() {
        return paymethod;
    }

    public String getInfo() {
        return info;
    }
}
