package com.ralnevio.v4.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import solvinix.stub.v4.AdHostService;

/** PunchBoxClient with the stand-in host service bound through the client's own bind call. */
@RunWith(RobolectricTestRunner.class)
public class PunchBoxClientTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> handled = new ArrayList<>();
	private final Handler callerHandler = new Handler(getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handled.add(msg.what);
		}
	};
	private PunchBoxClient client;
	private IBinder service;

	@Before
	public void setUp() {
		// the client is a process-wide singleton; each test starts a new one
		ReflectionHelpers.setStaticField(PunchBoxClient.class, "instance", null);
		PunchBoxClient.serviceMessenger = null;
		service = Robolectric.setupService(AdHostService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ServiceActions.actionBindService).setPackage(app.getPackageName()),
				new ComponentName(app, AdHostService.class), service);
	}

	@After
	public void tearDown() {
		if (client != null) {
			client.stopDispatcher();
		}
	}

	/** Message codes the stand-in service received, in order. */
	private static List<Integer> received() {
		List<Integer> codes = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdHostService.TAG)) {
			codes.add(Integer.parseInt(item.msg.substring("received ".length())));
		}
		return codes;
	}

	private static int mainQueueSize() {
		ShadowPausedMessageQueue queue = Shadow.extract(getMainLooper().getQueue());
		return queue.internalGetSize();
	}

	/** Runs the main looper while the dispatcher thread works, until the condition holds. */
	private static void runUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void connect(Handler handler) throws InterruptedException {
		client = PunchBoxClient.getInstance(app, handler); // queues requestService (7) and connect (3)
		client.registerConnection(this);
		runUntil(() -> received().size() == 2 && client.messageQueue.isEmpty());
	}

	@Test
	public void sendsHighestPriorityFirstAndEachOnlyAfterTheAck() throws Exception {
		client = PunchBoxClient.getInstance(app, null);
		client.submitReport("http://ads.example/report", "show");
		Message urgent = Message.obtain((Message) client.messageQueue.peek());
		urgent.what = 5;
		urgent.arg1 = 1;
		client.messageQueue.offerMessage(urgent);

		client.registerConnection(this);
		ShadowLooper looper = shadowOf(getMainLooper());
		looper.runOneTask(); // onServiceConnected: the dispatcher starts
		for (int n = 1; n <= 4; n++) {
			long end = System.currentTimeMillis() + 5000;
			while (mainQueueSize() == 0) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
			Thread.sleep(100);
			assertEquals("one message in flight", 1, mainQueueSize());
			looper.runOneTask(); // the service takes it and answers
			assertEquals(n, received().size());
			Thread.sleep(100);
			int replies = received().get(n - 1) == 7 ? 2 : 1;
			assertEquals("nothing more sent before the ack is handled", replies, mainQueueSize());
			for (int i = 0; i < replies; i++) {
				looper.runOneTask();
			}
		}
		assertEquals(5, (int) received().get(0));
		assertEquals(new HashSet<>(Arrays.asList(7, 3, 2)), new HashSet<>(received().subList(1, 4)));
	}

	@Test
	public void serviceReplyReachesTheCallersHandlerAsWhat2() throws Exception {
		connect(callerHandler);
		runUntil(() -> handled.contains(2));
		assertEquals(Arrays.asList(2), handled);
	}

	@Test
	public void withoutNetworkConnectTellsTheHandlerAndQueuesNothing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		client = PunchBoxClient.getInstance(app, callerHandler); // requestService: 3, connect: 1
		client.connect();
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(3, 1, 1), handled);
		assertTrue(client.messageQueue.isEmpty());
	}

	@Test
	public void submitReportWithoutUrlSendsNothing() throws Exception {
		connect(null);
		client.submitReport(null, "show");
		assertTrue(client.messageQueue.isEmpty());
		client.submitReport("http://ads.example/report", "show");
		runUntil(() -> received().size() == 3);
		assertEquals(2, (int) received().get(2));
	}

	@Test
	public void readyToStopBroadcastStopsTheDispatcher() throws Exception {
		connect(null);
		new Messenger(service).send(Message.obtain(null, AdHostService.SEND_READY_TO_STOP));
		runUntil(() -> client.dispatcherThread == null);
		assertNull(PunchBoxClient.serviceMessenger);
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(client.serviceConnection));

		client.submitReport("http://ads.example/report", "show");
		shadowOf(getMainLooper()).idle();
		Thread.sleep(100);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, received().size());
		assertFalse(client.messageQueue.isEmpty());
	}
}
