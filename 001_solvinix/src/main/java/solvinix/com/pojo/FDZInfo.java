package solvinix.com.pojo;

/**
 * A from / to station pair.
 */
public class FDZInfo {

    private String fz;
    private String dz;

    public FDZInfo() {
    }

    public FDZInfo(String fz, String dz) {
        this.fz = fz;
        this.dz = dz;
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
}
