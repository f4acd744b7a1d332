package solvinix.com.pojo;

import java.nio.ByteBuffer;

/**
 * One timetable notice: command ('0' not running, '1' running, '2' skips the stop, '3', '4' new
 * times), zmhz (station index), day ('0' + days after the origin's departure), ksrq, jsrq
 * (yyyyMMdd), kxzq (cycle in days), kxgl (run pattern bits), dd, kd (minutes after midnight).
 * Read from a line of notice.txt (the fields in this order, tab separated, command and day as
 * their characters) or from a 21-byte big-endian record (byte, short, byte, int, int, byte, int,
 * short, short). Notices sort by their start date.
 */
public class NoticeBlock implements Comparable<NoticeBlock> {

    public static final int SIZE = 21;

    private byte command;
    private short zmhz;
    private byte day;
    private int ksrq;
    private int jsrq;
    private byte kxzq;
    private int kxgl;
    private short dd;
    private short kd;

    public NoticeBlock() {
    }

    public NoticeBlock(String line) {
        String[] f = line.split("\t");
        command = (byte) f[0].charAt(0);
        zmhz = Short.parseShort(f[1]);
        day = (byte) f[2].charAt(0);
        ksrq = Integer.parseInt(f[3]);
        jsrq = Integer.parseInt(f[4]);
        kxzq = Byte.parseByte(f[5]);
        kxgl = Integer.parseInt(f[6]);
        dd = Short.parseShort(f[7]);
        kd = Short.parseShort(f[8]);
    }

    public NoticeBlock(byte[] block) {
        ByteBuffer bb = ByteBuffer.wrap(block);
        command = bb.get();
        zmhz = bb.getShort();
        day = bb.get();
        ksrq = bb.getInt();
        jsrq = bb.getInt();
        kxzq = bb.get();
        kxgl = bb.getInt();
        dd = bb.getShort();
        kd = bb.getShort();
    }

    public byte getCommand() {
        return command;
    }

    public short getZmhz() {
        return zmhz;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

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

    public byte getKxzq() {
        return kxzq;
    }

    public void setKxzq(byte kxzq) {
        this.kxzq = kxzq;
    }

    public int getKxgl() {
        return kxgl;
    }

    public void setKxgl(int kxgl) {
        this.kxgl = kxgl;
    }

    public short getDd() {
        return dd;
    }

    public short getKd() {
        return kd;
    }

    @Override
    public int compareTo(NoticeBlock another) {
        return Integer.compare(ksrq, another.ksrq);
    }
}
