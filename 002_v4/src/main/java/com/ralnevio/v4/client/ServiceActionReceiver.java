/*
 * Handles the service's broadcasts. On ready-to-stop it stops the dispatcher before unbinding, so
 * nothing is sent after the unbind, and it starts RestartServiceTask on a new thread if a restart
 * was requested. On restart-complete it clears the restart flag.
 */
package com.ralnevio.v4.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.util.PBLog;

class ServiceActionReceiver extends BroadcastReceiver {
	final PunchBoxClient client;

	ServiceActionReceiver(PunchBoxClient client){
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		PBLog.d("CoCoAdSDK-PunchBoxClient", "action:" + action);
		if (action.equals(ServiceActions.actionReadyToStop)) {
			// Stop dispatcher first
			client.stopDispatcher();

			// Unbind service
			if (PunchBoxClient.serviceMessenger != null) {
				// Unbinds only when a service is connected.
				client.context.unbindService(client.serviceConnection);
				// Cleared here because unbindService does not call onServiceDisconnected.
				PunchBoxClient.serviceMessenger = null;
			}

			if (client.restartRequested) {
				PBLog.d("CoCoAdSDK-PunchBoxClient", "Going to restart my service");
				Thread waitServiceExitThread = new Thread(new RestartServiceTask(this));
				waitServiceExitThread.start();
			}
		} else if (action.equals(ServiceActions.actionRestartComplete)) {
			if (client.restartRequested) {
				client.restartRequested = false;
			}
		}
	}

}
