/*
 * Holds three short values, dd, kd and yxts, given together to the constructor. Each must fit in
 * -32768 to 32767, and a caller narrowing from int must cast, which wraps values outside that
 * range.
 */
package solvinix.com.pojo;

public class StationTimes {
    private short dd;
    private short kd;
    private short yxts;

    public StationTimes(short dd, short kd, short yxts){
        setDd(dd);
        setKd(kd);
        setYxts(yxts);
    }

    public short getDd() {
        return dd;
    }

    public void setDd(short dd) {
        this.dd = dd;
    }

    public short getKd() {
        return kd;
    }

    public void setKd(short kd) {
        this.kd = kd;
    }

    public short getYxts() {
        return yxts;
    }

    public void setYxts(short yxts) {
        this.yxts = yxts;
    }
}
