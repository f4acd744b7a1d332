/*
 * Enumerates eleven flag constants, the last of which is FONTSIZE.
 */
package solvinix.com.pojo;

public enum FFlag {
	ZZCX, CCCX, CZCX, YPCX, ZWD, DMBK, GPTX, JPCX, JDCX, CPYD, FONTSIZE
}
