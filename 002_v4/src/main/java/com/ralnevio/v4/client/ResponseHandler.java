/*
 * Handles service replies on the client's handler thread. Acknowledgement ids release one
 * responseLock permit to free the dispatcher, reply 101 goes to the caller, and 1000 marks a
 * restart request.
 */
package com.ralnevio.v4.client;

import android.os.Handler;
import android.os.Message;

import com.ralnevio.util.PBLog;

class ResponseHandler  extends Handler {
	final PunchBoxClient client;

	ResponseHandler(PunchBoxClient client){
		this.client = client;
	}

	@Override
	public void handleMessage(Message msg) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Respond from Service:" + msg.what);
		switch (msg.what) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 2000:
			PBLog.d("CoCoAdSDK-PunchBoxClient", "mLock.release()");
			// Any of these ids counts as the acknowledgement of whichever message the dispatcher
			// is waiting on.
			client.responseLock.release();
			break;
		case 101:
			client.deliverReply(msg);
			break;
		case 1000:
			client.restartRequested = true;
			break;
		default:
			break;
		}
	}
}
