/*
 * Two integer display mode constants, MOBILE_NEW and MOBILE.
 */
package solvinix.com.pojo;

public class DisplayMode {
	public static final int MOBILE_NEW = 3;
	public static final int MOBILE = 2;
}
