package solvinix.com.pojo;

/**
 * One passenger's free insurance claim: name, ID number and mobile, as typed on the claim screen.
 */
public class BaoXian {

    private String name;
    private String id;
    private String mobile;

    public BaoXian(String name, String id, String mobile) {
        this.name = name;
        this.id = id;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
