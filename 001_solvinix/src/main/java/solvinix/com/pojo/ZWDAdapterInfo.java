/*
 * Plain holder of five strings, zm, dd, kd, hcInfo and zwdInfo, plus an int day, each with a
 * getter and setter and no parsing or defaults. An unset string reads as null and an unset day as
 * 0.
 */
package solvinix.com.pojo;

public class ZWDAdapterInfo {

	String zm;
	String dd;
	String kd;
	String hcInfo;
	String zwdInfo;
	int    day;

	public String getZm() {
		return zm;
	}

	public void setZm(String zm) {
		this.zm = zm;
	}

	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getKd() {
		return kd;
	}

	public void setKd(String kd) {
		this.kd = kd;
	}

	public String getHcInfo() {
		return hcInfo;
	}

	public void setHcInfo(String hcInfo) {
		this.hcInfo = hcInfo;
	}

	public String getZwdInfo() {
		return zwdInfo;
	}

	public void setZwdInfo(String zwdInfo) {
		this.zwdInfo = zwdInfo;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
