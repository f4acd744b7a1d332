/*
 * Mutable holder for one transfer: a station index, two distance/counter pairs and a TransferEx,
 * each readable through public fields or through the getters and setters.
 */
package solvinix.com.pojo;

/**
 * 换乘信息。
 */
public class TransferInfo {
    /**
     * Fields are public, so callers can write them without the setters; any field never set reads
     * as 0.
     */
    public int CHstationIdx;
    public int Distance1;
    public int Counter1;
    public int Distance2;
    public int Counter2;
    /**
     * Reachable only through its accessors; null until setTransferEx is called.
     */
    private TransferEx transferEx;

    public int getCHstationIdx() {
        return CHstationIdx;
    }

    public void setCHstationIdx(int CHstationIdx) {
        this.CHstationIdx = CHstationIdx;
    }

    public int getDistance1() {
        return Distance1;
    }

    public void setDistance1(int distance1) {
        Distance1 = distance1;
    }

    public int getCounter1() {
        return Counter1;
    }

    public void setCounter1(int counter1) {
        Counter1 = counter1;
    }

    public int getDistance2() {
        return Distance2;
    }

    public void setDistance2(int distance2) {
        Distance2 = distance2;
    }

    public int getCounter2() {
        return Counter2;
    }

    public void setCounter2(int counter2) {
        Counter2 = counter2;
    }

    public TransferEx getTransferEx() {
        return transferEx;
    }

    public void setTransferEx(TransferEx transferEx) {
        this.transferEx = transferEx;
    }
}
