/*
 * Holds two flags read from JSON, with the "ad" key stored as adEnable; absent keys give false.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class JiaoLuSettings {
	boolean enable;
	boolean adEnable;
	
	public JiaoLuSettings() {}

	/**
	 * Reads the object without a null check, so callers must pass a non-null one.
	 */
	public JiaoLuSettings(JSONObject o) {
		setEnable(o.optBoolean("enable", false));
		setAdEnable(o.optBoolean("ad", false));
	}
	
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isAdEnable() {
		return adEnable;
	}

	public void setAdEnable(boolean adEnable) {
		this.adEnable = adEnable;
	}
}
