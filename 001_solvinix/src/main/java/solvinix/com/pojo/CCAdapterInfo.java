/*
 * Plain mutable holder of nine string fields and one int. It is filled and read only through
 * matching getters and setters, with no checks or conversion.
 */
package solvinix.com.pojo;

public class CCAdapterInfo {
    String cc;
    String zm;
    String kd;
    String dd;
    String lc;

    /**
     * The day count is kept as text, so callers parse it themselves. It stays null until set.
     */
    String day;//天数
    String speed;

    String hcInfo;
    /**
     * The only numeric field. It defaults to 0, so an unset value cannot be told apart from an
     * explicit 0.
     */
    int cctkWz;

    /**
     * Stored as text, with no unit or format enforced here. It is null until set.
     */
    String parkingDuration;//停车时间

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

    public String getParkingDuration() {
        return parkingDuration;
    }

    public void setParkingDuration(String parkingDuration) {
        this.parkingDuration = parkingDuration;
    }
}
