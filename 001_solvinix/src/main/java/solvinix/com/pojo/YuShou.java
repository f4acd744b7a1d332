package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * The JSON keys differ from the field names ("openloginSt" maps to openLoginStartTime, and so on);
 * getJSONObject writes the same keys it reads.
 */
public class YuShou {

	// {
	//         "ystsNet":30,
	//         "ystsWindows":28,
	//         "openloginSt":"06:00",
	//         "openloginEt":"23:30",
	//         "openBookSt":"06:00",
	//         "openBookEt":"23:30",
	//         "prohibitLoginTip":"",
	//         "prohibitBookTip":"",
	//     }

	int ystsNet;// 多少天
	int ystsWindows;
	String openLoginStartTime;
	String openLoginEndTime;
	String openBookStartTime;
	String openBookEndTime;
	String prohibitOpenLoginTip;
	String prohibitOpenBookTip;

	/**
	 * These defaults must match the null or empty branch of the JSON constructor; change both
	 * together.
	 */
	public YuShou() {
		ystsNet = 30;
		ystsWindows = 28;
		openLoginStartTime = "06:00";
		openLoginEndTime = "23:30";
		openBookStartTime = "06:00";
		openBookEndTime = "23:30";
		prohibitOpenLoginTip = "";
		prohibitOpenBookTip = "";
	}

	public YuShou(JSONObject json) {

		// Null, or an object with no keys, gets the defaults. Any other object is read field by
		// field with no defaults.
		if (json == null || "{}".equals(json.toString())) {

			ystsNet = 30;
			ystsWindows = 28;
			openLoginStartTime = "06:00";
			openLoginEndTime = "23:30";
			openBookStartTime = "06:00";
			openBookEndTime = "23:30";
			prohibitOpenLoginTip = "";
			prohibitOpenBookTip = "";

			return;
		}

		// Once the json has any key, a missing "ystsNet" or "ystsWindows" becomes 0, not 30 or 28.
		// A missing time or tip becomes an empty string.
		setYstsNet(json.optInt("ystsNet"));
		setYstsWindows(json.optInt("ystsWindows"));
		// The times are stored as plain "HH:mm" strings and are not checked or parsed here.
		setOpenLoginStartTime(json.optString("openloginSt"));
		setOpenLoginEndTime(json.optString("openloginEt"));
		setOpenBookStartTime(json.optString("openBookSt"));
		setOpenBookEndTime(json.optString("openBookEt"));
		setProhibitOpenLoginTip(json.optString("prohibitLoginTip"));
		setProhibitOpenBookTip(json.optString("prohibitBookTip"));
	}

	/**
	 * @return the ystsNet
	 */
	public int getYstsNet() {
		return ystsNet;
	}

	/**
	 * @param ystsNet
	 *            the ystsNet to set
	 */
	public void setYstsNet(int ystsNet) {
		this.ystsNet = ystsNet;
	}

	/**
	 * @return the ystsWindows
	 */
	public int getYstsWindows() {
		return ystsWindows;
	}

	/**
	 * @param ystsWindows
	 *            the ystsWindows to set
	 */
	public void setYstsWindows(int ystsWindows) {
		this.ystsWindows = ystsWindows;
	}

	/**
	 * @return the openLoginStartTime
	 */
	public String getOpenLoginStartTime() {
		return openLoginStartTime;
	}

	/**
	 * @param openLoginStartTime
	 *            the openLoginStartTime to set
	 */
	public void setOpenLoginStartTime(String openLoginStartTime) {
		this.openLoginStartTime = openLoginStartTime;
	}

	/**
	 * @return the openLoginEndTime
	 */
	public String getOpenLoginEndTime() {
		return openLoginEndTime;
	}

	/**
	 * @param openLoginEndTime
	 *            the openLoginEndTime to set
	 */
	public void setOpenLoginEndTime(String openLoginEndTime) {
		this.openLoginEndTime = openLoginEndTime;
	}

	/**
	 * @return the openBookStartTime
	 */
	public String getOpenBookStartTime() {
		return openBookStartTime;
	}

	/**
	 * @param openBookStartTime
	 *            the openBookStartTime to set
	 */
	public void setOpenBookStartTime(String openBookStartTime) {
		this.openBookStartTime = openBookStartTime;
	}

	/**
	 * @return the openBookEndTime
	 */
	public String getOpenBookEndTime() {
		return openBookEndTime;
	}

	/**
	 * @param openBookEndTime
	 *            the openBookEndTime to set
	 */
	public void setOpenBookEndTime(String openBookEndTime) {
		this.openBookEndTime = openBookEndTime;
	}

	/**
	 * @return the prohibitOpenLoginTip
	 */
	public String getProhibitOpenLoginTip() {
		return prohibitOpenLoginTip;
	}

	/**
	 * @param prohibitOpenLoginTip
	 *            the prohibitOpenLoginTip to set
	 */
	public void setProhibitOpenLoginTip(String prohibitOpenLoginTip) {
		this.prohibitOpenLoginTip = prohibitOpenLoginTip;
	}

	/**
	 * @return the prohibitOpenBookTip
	 */
	public String getProhibitOpenBookTip() {
		return prohibitOpenBookTip;
	}

	/**
	 * @param prohibitOpenBookTip
	 *            the prohibitOpenBookTip to set
	 */
	public void setProhibitOpenBookTip(String prohibitOpenBookTip) {
		this.prohibitOpenBookTip = prohibitOpenBookTip;
	}

	public JSONObject getJSONObject() {

		JSONObject json = new JSONObject();

		try {

			json.put("ystsNet", getYstsNet());
			json.put("ystsWindows", getYstsWindows());
			json.put("openloginSt", getOpenLoginStartTime());
			json.put("openloginEt", getOpenLoginEndTime());
			json.put("openBookSt", getOpenBookStartTime());
			json.put("openBookEt", getOpenBookEndTime());
			json.put("prohibitLoginTip", getProhibitOpenLoginTip());
			json.put("prohibitBookTip", getProhibitOpenBookTip());

		} catch (Exception e) {
		}

		return json;
	}
}
