package solvinix.com.pojo;

import java.nio.ByteBuffer;

/**
 * One stop of a train in the timetable (cctk.dat): a 12-byte big-endian record
 * ccwz short (train index), zmwz short (station index), dd short, kd short (arrival and departure,
 * minutes after midnight), lc short (km from the origin), day byte ('0' + days after the origin's
 * departure), czcc byte ('0' + 1-based index into the train's "K1/K2" names).
 */
public class CCTKBlock {

    public static final int SIZE = 12;

    private short ccwz;
    private short zmwz;
    private short dd;
    private short kd;
    private short lc;
    private byte day;
    private byte czcc;

    public CCTKBlock(byte[] block) {
        ByteBuffer bb = ByteBuffer.wrap(block);
        ccwz = bb.getShort();
        zmwz = bb.getShort();
        dd = bb.getShort();
        kd = bb.getShort();
        lc = bb.getShort();
        day = bb.get();
        czcc = bb.get();
    }

    public short getCcwz() {
        return ccwz;
    }

    public short getZmwz() {
        return zmwz;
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

    public short getLc() {
        return lc;
    }

    public byte getDay() {
        return day;
    }

    public byte getCzcc() {
        return czcc;
    }
}
