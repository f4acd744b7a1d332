/*
 * Ties bind events to the dispatcher. On connect it publishes the service messenger and starts a
 * new dispatcher thread; on disconnect it clears the messenger and stops the thread.
 */
package com.ralnevio.v4.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.ralnevio.util.PBLog;

class PunchBoxServiceConnection implements ServiceConnection {
	final PunchBoxClient client;

	PunchBoxServiceConnection(PunchBoxClient client){
		this.client = client;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "onServiceConnected, mReStartMyService:" + client.restartRequested);
		client.binding = false;
		// Must be set before the thread starts, because the dispatcher exits at once when it reads
		// a null messenger.
		PunchBoxClient.serviceMessenger = new Messenger(iservice);

		client.dispatcherThread = new Thread(client.dispatcherTask, "ClientMsgDispatcher");
		client.dispatcherThread.start();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "onServiceDisconnected, mReStartMyService:" + client.restartRequested);
		PunchBoxClient.serviceMessenger = null;

		// Queued messages survive, since the dispatcher removes a message only after its
		// acknowledgement.
		client.stopDispatcher();
	}
}
