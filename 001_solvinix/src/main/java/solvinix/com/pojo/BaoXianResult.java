package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * The insurance service's answer to a claim: status 1 = claimed (with its order id), otherwise
 * errorInfo says why. A missing "status" becomes -99, as in BaoXianDetails.
 */
public class BaoXianResult {

    private int status;
    private String orderId;
    private String errorInfo;

    public BaoXianResult(JSONObject json) {
        status = json.optInt("status", -99);
        orderId = json.optString("orderId");
        errorInfo = json.optString("errorInfo");
    }

    public int getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
