package com.ralnevio.v4.client;

/**
 * Holds the listener ScreenStateReceiver forwards screen state changes to.
 */
class ScreenMonitor {
	interface ScreenStateListener {
		void onScreenOn();
		void onScreenOff();
		void onUserPresent();
	}

	ScreenStateListener listener;
}
