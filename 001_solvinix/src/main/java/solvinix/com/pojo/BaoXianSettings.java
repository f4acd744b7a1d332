/*
 * Holds settings read from a JSON object. enable and url come from its keys, and rk1 and rk2 are
 * set to true whenever the object is non-null.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class BaoXianSettings {

	String url;
	boolean enable;
	boolean rk1;
	boolean rk2;
	
	public BaoXianSettings(){
	}
	
	/**
	 * A null object leaves every flag false and url null.
	 */
	public BaoXianSettings(JSONObject jsonObj){
		
		if (jsonObj != null) {
			setEnable(jsonObj.optBoolean("enable"));
			setUrl(jsonObj.optString("url"));
			setRk1(true);
			setRk2(true);
		}
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isRk1() {
		return rk1;
	}

	public void setRk1(boolean rk1) {
		this.rk1 = rk1;
	}

	public boolean isRk2() {
		return rk2;
	}

	public void setRk2(boolean rk2) {
		this.rk2 = rk2;
	}


}
