package solvinix.com.pojo;

/**
 * Every field starts as "—", not null, so callers can print it without a null check.
 */
public class PJInfo {
	public String YZ = "—";
	public String RZ = "—";
	public String YWs = "—";
	public String YWz = "—";
	public String YWx = "—";
	public String RWs = "—";
	public String RWx = "—";
	public String YD = "—";
	public String ED = "—";
	public String TD = "—";
	public String GR = "—";
	public String SW = "—";
	public String WZ = "—";
	public String QT = "—";
	public String DW = "—";

	public String getYZ() { return YZ; }
	public void setYZ(String v) { YZ = v; }
	public String getRZ() { return RZ; }
	public void setRZ(String v) { RZ = v; }
	public String getYWs() { return YWs; }
	public void setYWs(String v) { YWs = v; }
	public String getRWs() { return RWs; }
	public void setRWs(String v) { RWs = v; }
	public String getYD() { return YD; }
	public void setYD(String v) { YD = v; }
	public String getED() { return ED; }
	public void setED(String v) { ED = v; }
	public String getTD() { return TD; }
	public void setTD(String v) { TD = v; }
	public String getGR() { return GR; }
	public void setGR(String v) { GR = v; }
	public String getSW() { return SW; }
	public void setSW(String v) { SW = v; }
	public String getWZ() { return WZ; }
	public void setWZ(String v) { WZ = v; }
	public String getQT() { return QT; }
	public void setQT(String v) { QT = v; }
	public String getDW() { return DW; }
	public void setDW(String v) { DW = v; }

	/**
	 * The lowest of the seat prices that are numbers (a leading "¥" is ignored), as it is written;
	 * "—" when there is none.
	 */
	public String getLowestPrice() {
		String lowest = "—";
		double min = Double.MAX_VALUE;
		for (String p : new String[] { YZ, RZ, YWs, RWs, YD, ED, TD, GR, SW, WZ, QT, DW }) {
			try {
				double d = Double.parseDouble(p.replace("¥", "").trim());
				if (d < min) {
					min = d;
					lowest = p;
				}
			} catch (Exception e) {
			}
		}
		return lowest;
	}
}
