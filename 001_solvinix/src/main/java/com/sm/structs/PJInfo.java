package com.sm.structs;

/**
 * Every field starts as "-", not null, so callers can print it without a null check.
 */
public class PJInfo {
	public String YZ = "-";
	public String RZ = "-";
	public String YWs = "-";
	public String YWz = "-";
	public String YWx = "-";
	public String RWs = "-";
	public String RWx = "-";
	public String YD = "-";
	public String ED = "-";
}
