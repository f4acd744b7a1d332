/*
 * Holds PDF export limits read from JSON: an enable flag, a count limit and a tip text.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class ExportPDFSettings {
	boolean enable=false;
	int limitCount=3;
	String limitTip="当前操作太频繁,明天在试试吧~";
	
	public ExportPDFSettings() {}
	
	/**
	 * Each opt call falls back to the current field value, so absent keys keep enable false,
	 * limitCount 3 and the built-in tip; a null object keeps all three defaults.
	 */
	public ExportPDFSettings(JSONObject o) {
		if(o!=null){
			setEnable(o.optBoolean("enable", isEnable()));
			setLimitCount(o.optInt("limitCount", getLimitCount()));
			setLimitTip(o.optString("limitTip", getLimitTip()));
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

	public String getLimitTip() {
		return limitTip;
	}

	public void setLimitTip(String limitTip) {
		this.limitTip = limitTip;
	}
	
	
}
