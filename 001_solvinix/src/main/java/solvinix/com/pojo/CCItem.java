/*
 * A record with public fields and no methods. Ext1 and Ext2 are untyped Object slots, so readers
 * must cast them to the type that was stored.
 */
package solvinix.com.pojo;

public class CCItem {

    public String ZM;

    public short KD;

    public short DD;

    public int LC;

    public String SS;

    public int TS;

    public boolean findP;
    public boolean findQ;
    public boolean findR;

    //在总次表中序号
    public int number;

    public short ccwz;

    public int cctkWz;

    /**
     * 数据扩展位置
     */
    public Object Ext1;
    public Object Ext2;
}
