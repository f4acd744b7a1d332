/*
 * Runs on the dispatcher thread. It sends queued messages to the bound service one at a time and
 * waits for each acknowledgement before removing that message from the queue. It exits when
 * interrupted, when a send fails, or when no service messenger is set.
 */
package com.ralnevio.v4.client;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralnevio.util.PBLog;

class MessageDispatchTask implements Runnable {
	final PunchBoxClient client;

	MessageDispatchTask(PunchBoxClient client){
		this.client = client;
	}

	@Override
	public void run() {
		Message msg = null;
		while (!Thread.interrupted()) {
			try{
				// takeMessage only peeks, so the message stays queued until it is acknowledged,
				// and it is sent again if the loop ends before that.
				msg = client.messageQueue.takeMessage();
				client.dumpQueue();
				if (msg == null){
					PBLog.d("CoCoAdSDK-PunchBoxClient", "msg is null");
					continue;
				}

				Messenger messenger = PunchBoxClient.serviceMessenger;
				if (messenger != null) {
					PBLog.d("CoCoAdSDK-PunchBoxClient", "Send msg:" + msg.what);
					messenger.send(msg);

					PBLog.d("CoCoAdSDK-PunchBoxClient", "mLock.acquire()");
					// Blocks until ResponseHandler releases a permit on the service's reply.
					client.responseLock.acquire();
					PBLog.d("CoCoAdSDK-PunchBoxClient", "Service respond received.");
					client.messageQueue.remove(msg);
				} else {
					// no service bound, stop dispatching
					break;
				}
			} catch (RemoteException e){
				break;
			} catch (InterruptedException ie) {
				PBLog.d("CoCoAdSDK-PunchBoxClient", "Interrupt exception received");
				break;
			}
		}
	}
}
