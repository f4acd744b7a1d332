package solvinix.com.pojo;

/**
 * A stop's station with its arrival (ds) and departure (fs) time, "HH:MM".
 */
public class DFInfo {

    private String zm;
    private String ds;
    private String fs;

    public DFInfo(String zm, String ds, String fs) {
        this.zm = zm;
        this.ds = ds;
        this.fs = fs;
    }

    public String getDs() {
        return ds;
    }

    public String getFs() {
        return fs;
    }
}
