/*
 * Gathers six strings describing a crash and its context and serializes them with getJSONObject.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class CrashReport {

	String ClassNameRef;
	String fz;
	String dz;
	String cc;
	String cz;
	String crashMessage;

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

	public String getCrashMessage() {
		return crashMessage;
	}

	public void setCrashMessage(String crashMessage) {
		this.crashMessage = crashMessage;
	}

	public String getClassNameRef() {
		return ClassNameRef;
	}

	public void setClassNameRef(String classNameRef) {
		ClassNameRef = classNameRef;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getCz() {
		return cz;
	}

	public void setCz(String cz) {
		this.cz = cz;
	}

	/**
	 * Two keys differ from the field names: ClassNameRef is written as "classRef" and crashMessage
	 * as "crashInfo". A null field is left out because put with a null value removes the key. Any
	 * exception is swallowed, so a partial object can be returned.
	 */
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("classRef", getClassNameRef());
			json.put("fz", getFz());
			json.put("dz", getDz());
			json.put("cc", getCc());
			json.put("cz", getCz());
			json.put("crashInfo", getCrashMessage());
		} catch (Exception e) {
		}
		return json;
	}

}
