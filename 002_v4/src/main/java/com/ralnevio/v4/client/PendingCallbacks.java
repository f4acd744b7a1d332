/*
 * Holds one process-wide, synchronized list of AdMonitorList entries in a public static field.
 */
package com.ralnevio.v4.client;

import com.ralnevio.v4.monitor.AdMonitorList;

import java.util.Vector;

public class PendingCallbacks {
	public static Vector<AdMonitorList> callbacks = new Vector<AdMonitorList>();
}
