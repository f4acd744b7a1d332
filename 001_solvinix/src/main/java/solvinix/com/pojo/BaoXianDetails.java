/*
 * Parses a flat JSON object into seven private fields: an int status and six strings covering the
 * order, insurance text, safeguard, policy number, policy time and message. Outside that
 * constructor it has only getters and setters.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * 车次保险的查询结果
 * 
 */
public class BaoXianDetails {

	private int status;
	private String orderId;
	private String insuInfo;
	private String safeguard;
	private String policyNo;
	private String policyTime;
	private String message;

	public BaoXianDetails(){
		
	}
	/**
	 * json must not be null, since optInt is called on it directly and a null argument throws
	 * NullPointerException. A missing status becomes -99, which lets callers tell an absent status
	 * from 0; missing strings become empty strings.
	 */
	public BaoXianDetails(JSONObject json) {
		setStatus(json.optInt("status", -99));
		setOrderId(json.optString("orderId"));
		setInsuInfo(json.optString("insuInfo"));
		setSafeguard(json.optString("safeguard"));
		setPolicyNo(json.optString("policyNo"));
		setPolicyTime(json.optString("policyTime"));
		setMessage(json.optString("message"));
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getInsuInfo() {
		return insuInfo;
	}

	public void setInsuInfo(String insuInfo) {
		this.insuInfo = insuInfo;
	}

	public String getSafeguard() {
		return safeguard;
	}

	public void setSafeguard(String safeguard) {
		this.safeguard = safeguard;
	}

	public String getPolicyNo() {
		return policyNo;
	}

	public void setPolicyNo(String policyNo) {
		this.policyNo = policyNo;
	}

	public String getPolicyTime() {
		return policyTime;
	}

	public void setPolicyTime(String policyTime) {
		this.policyTime = policyTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
