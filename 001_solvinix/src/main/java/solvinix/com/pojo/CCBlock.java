/*
 * Decodes a fixed-layout binary record into thirteen fields by reading them in order from a
 * ByteBuffer over the given bytes. ByteBuffer.wrap starts in big-endian order, so every short and
 * int is read most significant byte first. All parsing happens once in the constructor; afterwards
 * the fields change only through their setters.
 */
package solvinix.com.pojo;

import java.nio.ByteBuffer;

/**
 * @Title: CCBlock
 * @Description:  车次标签块
 */
public class CCBlock  {

    private byte lcdj;

    private byte sfpj;

    private int cctksyStart;
    private int cctksyEnd;
    private byte sfkt;

    //XW 席位
    private short xw;

    private byte gtjj;

    private byte kxzq;

    private int kxgl;

    //KSRQ 开始日期
    private int ksrq;

    //日期
    private int jsrq;

    //规定可购票的日期
    private int noticeStart;
    private int noticeEnd;

    /**
     * The array must hold at least 35 bytes: five single bytes, one 2-byte short and seven 4-byte
     * ints, 5 + 2 + 28. A shorter array throws BufferUnderflowException partway through, bytes
     * past the 35th are ignored, and a null array throws NullPointerException.
     */
    public CCBlock(byte[] blocks) {
        // 按固定顺序依次读取各字段
        ByteBuffer bb = ByteBuffer.wrap(blocks);
        setLcdj(bb.get());
        setSfpj(bb.get());
        // The read order is the record layout, so swapping any two reads shifts every later field;
        // for example cctksyStart occupies bytes 2 to 5 and cctksyEnd bytes 6 to 9.
        setCctksyStart(bb.getInt());
        setCctksyEnd(bb.getInt());
        setSfkt(bb.get());
        // xw comes from bytes 11 and 12, after sfkt at byte 10; the last int, noticeEnd, ends at
        // byte 34.
        setXw(bb.getShort());
        setGtjj(bb.get());
        setKxzq(bb.get());
        setKxgl(bb.getInt());
        setKsrq(bb.getInt());
        setJsrq(bb.getInt());
        setNoticeStart(bb.getInt());
        setNoticeEnd(bb.getInt());
    }

    public byte getLcdj() {
        return lcdj;
    }

    public void setLcdj(byte lcdj) {
        this.lcdj = lcdj;
    }

    public byte getSfpj() {
        return sfpj;
    }

    public void setSfpj(byte sfpj) {
        this.sfpj = sfpj;
    }

    public int getCctksyStart() {
        return cctksyStart;
    }

    public void setCctksyStart(int cctksyStart) {
        this.cctksyStart = cctksyStart;
    }

    public int getCctksyEnd() {
        return cctksyEnd;
    }

    public void setCctksyEnd(int cctksyEnd) {
        this.cctksyEnd = cctksyEnd;
    }

    public byte getSfkt() {
        return sfkt;
    }

    public void setSfkt(byte sfkt) {
        this.sfkt = sfkt;
    }

    public short getXw() {
        return xw;
    }

    public void setXw(short xw) {
        this.xw = xw;
    }

    public byte getGtjj() {
        return gtjj;
    }

    public void setGtjj(byte gtjj) {
        this.gtjj = gtjj;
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

    public int getNoticeStart() {
        return noticeStart;
    }

    public void setNoticeStart(int noticeStart) {
        this.noticeStart = noticeStart;
    }

    public int getNoticeEnd() {
        return noticeEnd;
    }

    public void setNoticeEnd(int noticeEnd) {
        this.noticeEnd = noticeEnd;
    }
}
