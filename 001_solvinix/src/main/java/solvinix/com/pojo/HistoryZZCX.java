/*
 * Stores an fz and dz string pair, read from and written to JSON under the keys "fz" and "dz".
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class HistoryZZCX {
	String fz;
	String dz;
	
	public HistoryZZCX(JSONObject o) {
		setFz(o.optString("fz"));
		setDz(o.optString("dz"));
	}
	
	public HistoryZZCX(String fz, String dz) {
		setFz(fz);
		setDz(dz);
	}

	public String getFz() {
		return fz;
	}

	public void setFz(String fz) {
		this.fz = fz;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}
	
	/**
	 * Compares fz and dz by string value. The argument is cast to HistoryZZCX, and this object's
	 * fz and dz must be non-null.
	 */
	public boolean equals(Object _another){
		HistoryZZCX another=(HistoryZZCX)_another;
		return getFz().equals(another.getFz())&&getDz().equals(another.getDz());
	}
	
	public JSONObject toJSONObject(){
		JSONObject oHistoryZZCX = new JSONObject();
		try {
			oHistoryZZCX.put("fz", getFz());
			oHistoryZZCX.put("dz", getDz());
		} catch (Exception e) {
		}
		return oHistoryZZCX;
	}
}
