// Stand-in for the host's ad service that 002_v4's PunchBoxClient binds (action "action.service.bind"
// in the host's package) and talks to through a Messenger.
package solvinix.stub.v4;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Answers each client message on its replyTo: requestService (7) first gets a 101 reply, then
 * every message its acknowledgement, its own code when that is one the client acknowledges
 * (1..6), else 2000. On request (SEND_READY_TO_STOP, SEND_RESTART_COMPLETE, sent to its
 * Messenger) it sends the client's two broadcasts.
 */
public class AdHostService extends Service {
	public static final String TAG = "AdHostService";
	public static final int SEND_READY_TO_STOP = 9001;
	public static final int SEND_RESTART_COMPLETE = 9002;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_READY_TO_STOP) {
				sendBroadcast(new Intent("action.service.ready.to.stop"));
				return;
			}
			if (msg.what == SEND_RESTART_COMPLETE) {
				sendBroadcast(new Intent("action.service.restart.complete"));
				return;
			}
			Log.i(TAG, "received " + msg.what);
			if (msg.replyTo == null) {
				return;
			}
			try {
				if (msg.what == 7) {
					msg.replyTo.send(Message.obtain(null, 101));
				}
				msg.replyTo.send(Message.obtain(null, msg.what >= 1 && msg.what <= 6 ? msg.what : 2000));
			} catch (RemoteException e) {
				Log.w(TAG, "client gone", e);
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
