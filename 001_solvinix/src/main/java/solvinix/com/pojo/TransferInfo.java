package solvinix.com.pojo;

/**
 * 换乘信息。
 */
public class TransferInfo {
    /**
     * Fields carry no range checks; Distance1 and Counter1 pair with the first leg, Distance2 and
     * Counter2 with the second.
     */
    public int CHstationIdx;
    public int Distance1;
    public int Counter1;
    public int Distance2;
    public int Counter2;
}
