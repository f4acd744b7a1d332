/*
 * Plain public-field record of strings and ints, with three untyped Object extension slots.
 */
package com.sm.structs;

public class CCItem {
	public String DD;
	public int LC;
	public String KD;
	public String SS;
	public int TS;
	public int  XH;
	public String ZM;
	public Object Ext1;
	public Object Ext2;
	public Object Ext3;
}
