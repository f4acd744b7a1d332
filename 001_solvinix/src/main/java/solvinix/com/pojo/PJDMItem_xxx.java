/*
 * Plain mutable holder of six values, four stored as int and two as byte. Each value has a
 * matching getter and setter with no checks or conversion, and a new instance holds zero in every
 * field until the setters are called.
 */
package solvinix.com.pojo;

public class PJDMItem_xxx {
    private int ksrq;
    private int jsrq;
    private byte xw;
    private int kxgl;
    private byte kxzq;
    private int pjdm;

    public int getKsrq() {
        return ksrq;
    }

    public void setKsrq(int ksrq) {
        this.ksrq = ksrq;
    }

    public int getJsrq() {
        return jsrq;
    }

    public void setJsrq(int jsrq) {
        this.jsrq = jsrq;
    }

    public byte getXw() {
        return xw;
    }

    public void setXw(byte xw) {
        this.xw = xw;
    }

    public int getKxgl() {
        return kxgl;
    }

    public void setKxgl(int kxgl) {
        this.kxgl = kxgl;
    }

    public byte getKxzq() {
        return kxzq;
    }

    public void setKxzq(byte kxzq) {
        this.kxzq = kxzq;
    }

    public int getPjdm() {
        return pjdm;
    }

    public void setPjdm(int pjdm) {
        this.pjdm = pjdm;
    }
}
