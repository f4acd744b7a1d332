package com.ralnevio.v4.client;

import android.content.Context;
import android.content.Intent;

import com.ralnevio.util.PBLog;

/**
 * Run after the service, having asked for a restart, said it is ready to stop and was unbound:
 * gives it time to exit, then binds it again, which starts it anew.
 */
class RestartServiceTask implements Runnable {
	final ServiceActionReceiver receiver;

	RestartServiceTask(ServiceActionReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		PunchBoxClient client = receiver.client;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Restart my service");
		client.binding = true;
		client.context.bindService(new Intent(ServiceActions.actionBindService).setPackage(client.context.getPackageName()),
				client.serviceConnection, Context.BIND_AUTO_CREATE);
	}
}
