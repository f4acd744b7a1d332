/*
 * Carries a force-update switch, a minimum version string and a tip text, which are set either
 * directly or from JSON.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class ForceUpdateSettings {
	boolean enable;
	String miniVersion;
	String tip;
	
	public ForceUpdateSettings() {}
	
	public ForceUpdateSettings(boolean enable,String miniVersion,String tip){
		this.enable=enable;
		this.miniVersion=miniVersion;
		this.tip=tip;
	}

	/**
	 * A null object leaves the fields at false and null; otherwise, missing keys read as false or
	 * as the empty string.
	 */
	public ForceUpdateSettings(JSONObject o) {
		if(o!=null){
			setEnable(o.optBoolean("enable"));
			setMiniVersion(o.optString("miniVersion"));
			setTip(o.optString("tip"));
		}
	}
	
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getMiniVersion() {
		return miniVersion;
	}

	public void setMiniVersion(String miniVersion) {
		this.miniVersion = miniVersion;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
	
	
}
