/*
 * One FilterOrder choice, null until set, and four boolean restriction flags that default to
 * false.
 */
package com.sm.structs;

public class FilterExtend {
	public FilterOrder  OrderBy;
	public boolean      OnlyDC;
	public boolean      OnlyJQ;
	public boolean      OnlySF;
	public boolean      OnlyPT;
}
