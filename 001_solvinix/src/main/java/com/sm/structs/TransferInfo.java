/*
 * Five int fields: a station index, two counters and two distances, each zero until set.
 */
package com.sm.structs;

public class TransferInfo {
	public int CHstationIdx;
	public int Counter1;
	public int Counter2;
	public int Distance1;
	public int Distance2;
}
