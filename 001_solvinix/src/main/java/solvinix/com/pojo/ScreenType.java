/*
 * Int constants 0, 1 and 2 for small, normal and large screen types.
 */
package solvinix.com.pojo;

public class ScreenType {
    public static final int SmallScreen = 0;
    public static final int NormalScreen = 1;
    public static final int LargeScreen = 2;
}
