/*
 * A plain mutable holder for eight strings, an int cctkWz and an isAd flag. It has no constructor
 * logic, so every field starts as null, 0 or false.
 */
package solvinix.com.pojo;

public class CCInfo {

	String cc;
	String zm;
	String kd;
	String dd;
	String day;
	String lc;
	String speed;
	String hcInfo;

	int cctkWz;

	boolean isAd;

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getZm() {
		return zm;
	}

	public void setZm(String zm) {
		this.zm = zm;
	}

	public String getKd() {
		return kd;
	}

	public void setKd(String kd) {
		this.kd = kd;
	}

	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	

	public String getHcInfo() {
		return hcInfo;
	}

	public void setHcInfo(String hcInfo) {
		this.hcInfo = hcInfo;
	}

	public int getCctkWz() {
		return cctkWz;
	}

	public void setCctkWz(int cctkWz) {
		this.cctkWz = cctkWz;
	}

	public boolean isAd() {
		return isAd;
	}

	/**
	 * The accessors are named isAd and setAd, the boolean bean pattern for a property called ad,
	 * although the field itself is named isAd.
	 */
	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

}
