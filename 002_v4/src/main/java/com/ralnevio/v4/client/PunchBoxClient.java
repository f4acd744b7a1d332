/*
 * Process-wide client that turns API calls into prioritized messages for a bound service and
 * passes service replies to the caller's handler. Each request is only enqueued. Binding starts
 * through registerConnection, after which PunchBoxServiceConnection starts a dispatcher thread
 * that drains the queue. ResponseHandler releases responseLock on each acknowledgement, which lets
 * the dispatcher send the next message. serviceMessenger, binding and restartRequested are shared
 * by the dispatcher, the connection callbacks and ServiceActionReceiver.
 */
package com.ralnevio.v4.client;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.ralnevio.util.NetworkUtil;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

/**
 * This class is intended to be a request queue
 */

public class PunchBoxClient {

	/**
	 * Static so the connection callbacks, dispatcher and receiver all see the current service;
	 * null means unbound, and the dispatcher loop then ends.
	 */
	static Messenger serviceMessenger = null;
	private static PunchBoxClient instance = null;
	private static int initialQueueCapacity = 5;

	//dispatcher for release
	private Handler handler = new ResponseHandler(this);
	/**
	 * Set as replyTo on every outgoing message, so service replies reach ResponseHandler.
	 */
	private Messenger replyMessenger = new Messenger(handler);
	PriorityMessageQueue messageQueue = new PriorityMessageQueue(initialQueueCapacity, new MessagePriorityComparator());
	/**
	 * Compared with equals, so registering the same object again is ignored.
	 */
	private ArrayList<Object> connections = new ArrayList<Object>();
	private ActivityManager activityManager;
	private Handler clientHandler;

	//The received context may be a FragmentActivity, do not referenced directly.
	Context context;

	/**
	 * True from bindService until onServiceConnected, so registrations made meanwhile neither bind
	 * again nor register the receiver again.
	 */
	boolean binding = false;
	/**
	 * The dispatcher takes a permit after each send, and ResponseHandler gives one back on each
	 * acknowledgement. With no initial permit, each acquire waits for that send's acknowledgement.
	 */
	Semaphore responseLock = new Semaphore(0);
	boolean restartRequested = false; // set when the service asks for a restart

	private BroadcastReceiver serviceActionReceiver = new ServiceActionReceiver(this);

	// Dispatch Message thread
	Thread dispatcherThread = null;
	Runnable dispatcherTask = new MessageDispatchTask(this);

	//for service connection.
	ServiceConnection serviceConnection = new PunchBoxServiceConnection(this);


	/********************************
	 * Public method section
	 ********************************/
	public static synchronized PunchBoxClient getInstance(Context context, Handler clientHandler) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "getInstance");
		// A null context yields null and creates no instance.
		if (context == null) {
			PBLog.e("CoCoAdSDK-PunchBoxClient", "Invalid parameters, context is null");
			return null;
		}
		// Only the first successful call builds the client; later context and handler arguments
		// are ignored.
		if (instance == null) {
			instance = new PunchBoxClient(context, clientHandler);
		}
		return instance;
	}

	/**
	 * The handler field builds ResponseHandler through Handler's no-argument constructor, which
	 * takes the current thread's Looper, so the first getInstance must run on a thread that has
	 * one.
	 */
	private PunchBoxClient(Context context, Handler clientHandler) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Construct PunchBoxClient");
		// Only the application context is kept, so an activity passed in is not held for the life
		// of the singleton.
		this.context = context.getApplicationContext();
		this.clientHandler = clientHandler;
		activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);

		// Both requests only wait in the queue until registerConnection binds a service.
		requestService();
		connect();
	}

	/**
	 * Offline, the caller's handler gets what 1 and nothing is queued; online, message 3 is queued
	 * at priority 0.
	 */
	public void connect() {
		// Check network state before doing any operation
		if (!NetworkUtil.isNetworkAvailable()) {
			final Message msg = Message.obtain(null, 1);
			if (clientHandler != null) {
				clientHandler.sendMessage(msg);
			}
		} else {
			dumpConnections();
			Message msg = obtainMessage(0, 3);
			messageQueue.offerMessage(msg);
		}
	}

	public void registerConnection(Object connection) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "initialize, object:" + connection + ", sConnectionMap.size:" + connections.size() + ", sService:" + serviceMessenger);
		dumpConnections();

		if (connections.contains(connection)) {
			//connections on service should not be increased
			return;
		}

		// Binding starts only when no service is connected and no bind is pending, and the
		// stop/restart receiver is registered along with it.
		if (serviceMessenger == null) {
			if (!binding){
				IntentFilter filter = new IntentFilter();
				filter.addAction(ServiceActions.actionReadyToStop);
				filter.addAction(ServiceActions.actionRestartComplete);
				context.registerReceiver(serviceActionReceiver, filter);
				binding = true;
				context.bindService(new Intent(ServiceActions.actionBindService).setPackage(context.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		connections.add(connection);
	}

	public void reportClick(String url, String adInfoStr) {
		Message msg = obtainMessage(0, 8);
		Bundle data = msg.getData();
		data.putString("url", url);
		data.putString("adInfo", adInfoStr);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}

	/**
	 * Offline, the caller's handler gets what 3; online, message 7 is queued.
	 */
	public void requestService() {
		// Check network state before doing any operation
		if (!NetworkUtil.isNetworkAvailable()) {
			final Message msg = Message.obtain(null, 3);
			if (clientHandler != null) {
				clientHandler.sendMessage(msg);
			}
		} else {
			dumpConnections();
			Message msg = obtainMessage(0, 7);
			messageQueue.offerMessage(msg);
		}
	}

	public void submitReport(String url, String subType) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "submitReport, sService:" + serviceMessenger + ", url:" + url + ", subType:" + subType);
		dumpConnections();

		// A null url or subType drops the report without notice.
		if (url == null || subType == null) {
			return;
		}

		Message msg = obtainMessage(0, 2);
		Bundle data = msg.getData();
		data.putString("url", url);
		data.putString("sub_type", subType);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}

	public void requestPreDownloadList(String pid, String appVersion) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "getPreDownloadList");
		
		// Offline, the request is dropped without telling the caller's handler.
		if (!NetworkUtil.isNetworkAvailable()) {
			return;
		}

		dumpConnections();

		Message msg = obtainMessage(0, 5);
		Bundle data = msg.getData();
		data.putString("pid", pid);
		data.putString("appv", appVersion);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}

	/********************************
	 * Private method section
	 ********************************/
	void deliverReply(Message msg) {
		Bundle bundle = msg.getData();

		// Runs for service reply 101. It sets the app's class loader on the reply bundle, then
		// sends what 2 to the caller's handler.
		if (clientHandler != null && context != null) {
			bundle.setClassLoader(context.getClassLoader());
			Message clientMsg = Message.obtain(null, 2);
			clientHandler.sendMessage(clientMsg);
		}
	}

	/**
	 * Each message carries the request id in what, the priority in arg1, replyMessenger as
	 * replyTo, and a fresh Bundle holding client_version and sdk_version; callers add their own
	 * fields to that Bundle.
	 */
	private Message obtainMessage(int priority, int msgId) {
		Message msg = Message.obtain(null, msgId);
		msg.arg1 = priority;
		msg.replyTo = replyMessenger;
		final Bundle data = new Bundle();
		data.putInt("client_version", ServiceActions.clientVersion);
		data.putString("sdk_version", "5.1.4");
		msg.setData(data);
		return msg;
	}

	private void dumpConnections() {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "============DUMP CONNECTION BEGIN===========");
		for (Object item : connections) {
			PBLog.d("CoCoAdSDK-PunchBoxClient","connection:" + item);
		}
		PBLog.d("CoCoAdSDK-PunchBoxClient", "============DUMP CONNECTION END============");

	}

	final void dumpQueue(){
		// The queue's iterator follows no particular order, so the dump need not match dispatch
		// order.
		Iterator iter = messageQueue.iterator();
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Queue Size:" + messageQueue.size());
		PBLog.d("CoCoAdSDK-PunchBoxClient", "=============DUMP QUEUE BEGIN==============");

		while (iter.hasNext()){
			Message msg = (Message)iter.next();
			PBLog.d("CoCoAdSDK-PunchBoxClient", "Msg:" + msg.what);
		}
		PBLog.d("CoCoAdSDK-PunchBoxClient", "=============DUMP QUEUE END================");

	}

	/**
	 * The interrupt wakes the dispatcher from takeMessage's wait or from the responseLock acquire,
	 * and join blocks the caller until the thread ends. If the caller is interrupted while
	 * joining, dispatcherThread stays set.
	 */
	final void stopDispatcher (){
		if (dispatcherThread != null) {
			dispatcherThread.interrupt();
			try {
				dispatcherThread.join();
			} catch (InterruptedException e) {
				return;
			}
			dispatcherThread = null;
		}
	}
}
