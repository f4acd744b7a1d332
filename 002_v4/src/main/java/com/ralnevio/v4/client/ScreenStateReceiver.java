/*
 * Forwards screen-on, screen-off and user-present broadcasts to its ScreenMonitor's listener; any
 * other action is ignored.
 */
package com.ralnevio.v4.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
	final ScreenMonitor monitor;
	private String action = null;

	ScreenStateReceiver(ScreenMonitor monitor){
		this.monitor = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The last received action is kept in a field.
		action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			monitor.listener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			monitor.listener.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			monitor.listener.onUserPresent();
		}
	}
}
