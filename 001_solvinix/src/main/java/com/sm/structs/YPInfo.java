/*
 * Per-train record: a TrainNo string followed by fourteen more String fields, each null until
 * assigned.
 */
package com.sm.structs;

public class YPInfo {
	public String TrainNo;
	public String rw;
	public String rz;
	public String yd;
	public String yz;
	public String fz;
	public String dz;
	public String ds;
	public String ed; //二等座
	public String gr;
	public String sw;
	public String wz;
	public String yw;
	public String fs;
	public String ls;
}
