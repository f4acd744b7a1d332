/*
 * Holds the integer command codes that TrainRunStateUntils compares against the commands of notice
 * blocks.
 */
package solvinix.com.utils;

/**
 * 车站状态
 */
public class StationState {
    public static final int find1 = 0x31;
    public static final int find0 = 0x30;
    public static final int findP = 0x34;
    public static final int findR = 0x33;
    public static final int findQ = 0x32;
}
