/*
 * Pairs two strings, hz and pinyin; the two-argument constructor stores them through the setters,
 * and the empty one leaves both null.
 */
package solvinix.com.pojo;

public class PinYin {

    String hz, pinyin;

    public PinYin() {
    }

    public PinYin(String hz, String pinyin) {
        setHz(hz);
        setPinyin(pinyin);
    }

    public String getHz() {
        return hz;
    }

    public void setHz(String hz) {
        this.hz = hz;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
