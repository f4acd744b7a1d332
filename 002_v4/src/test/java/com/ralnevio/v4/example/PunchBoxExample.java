package com.ralnevio.v4.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.v4.client.PunchBoxClient;
import com.ralnevio.v4.client.ServiceActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import solvinix.stub.v4.AdHostService;

/**
 * The README's example (run it with the README's command): the caller's part of the library,
 * under Robolectric, with the stand-in host service registered for the client's bind intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchBoxExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.setupService(AdHostService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ServiceActions.actionBindService).setPackage(app.getPackageName()),
				new ComponentName(app, AdHostService.class), binder);

		// --- the caller's part ---
		Context context = app;
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("caller's Handler: what=" + msg.what);
			}
		};
		PunchBoxClient client = PunchBoxClient.getInstance(context, handler);
		client.registerConnection(this);
		client.requestService();
		client.submitReport("http://ads.example/report?adid=1", "show");
		// ---

		// the main looper runs while the client's dispatcher thread sends (constructor's 7 and 3, then 7 and 2)
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag(AdHostService.TAG).size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdHostService.TAG)) {
			System.out.println("stand-in service: " + item.msg);
		}
	}
}
