package solvinix.com.pojo;

/**
 * A train's run rule: cycle in days (kxzq), run pattern bits (kxgl), first and last date (yyyyMMdd).
 */
public class YunXingInfo {

    private int kxzq;
    private int kxgl;
    private int ksrq;
    private int jsrq;

    public YunXingInfo(int kxzq, int kxgl, int ksrq, int jsrq) {
        this.kxzq = kxzq;
        this.kxgl = kxgl;
        this.ksrq = ksrq;
        this.jsrq = jsrq;
    }

    public int getKxzq() {
        return kxzq;
    }

    public int getKxgl() {
        return kxgl;
    }

    public int getKsrq() {
        return ksrq;
    }

    public int getJsrq() {
        return jsrq;
    }
}
