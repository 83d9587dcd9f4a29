/*
 * Runs the library end to end under Robolectric, in two parts. First, a StubNtpServer on loopback,
 * 90 000 ms ahead of this machine, is set as the NTP server; a time-changed broadcast leads to the
 * sync service, whose intent is handled while the server is still open. Then a HandlerCallback
 * bound to the main looper gets a result from a task on the shared ThreadPool. The pool is awaited
 * before the main looper is idled, so the posted UI call is already queued when idle() runs it.
 */
package com.jaldatec.common.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jaldatec.common.sdk.async.HandlerCallback;
import com.jaldatec.common.sdk.async.ThreadPool;
import com.jaldatec.common.sdk.receiver.SyncTimeFromNtpServer;
import com.jaldatec.common.sdk.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ntpserver.StubNtpServer;

/** The library as an app uses it: run with the README's command. */
@RunWith(RobolectricTestRunner.class)
public class UsageExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (StubNtpServer server = new StubNtpServer(0, 90_000)) {
			TimeUtils.setNtpServer(server.getHost(), server.getPort());
			// The device clock was set: the library's receiver marks a sync and starts the service.
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			// The service's intent is handled synchronously inside the try block, so the query
			// reaches the server before try-with-resources closes it.
			Robolectric.buildIntentService(SyncTimeFromNtpServer.class, started).create().handleIntent();
		}
		// Corrected minus device time, read back to back, prints close to 90000 when the sync
		// succeeded.
		System.out.println("NTP server shifted by 90000 ms; offset kept: "
				+ (TimeUtils.currentTimeMillis() - System.currentTimeMillis()) + " ms");

		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final HandlerCallback<Integer> callback = new HandlerCallback<Integer>(mainHandler, app) {
			@Override
			public void onSuccessForUI(Integer result) {
				System.out.println("Task result " + result + " on " + Thread.currentThread().getName());
			}
		};
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The worker thread delivers 6 * 7 = 42; onSuccessForUI is expected to print it on
				// the main looper's thread, not the pool's.
				callback.onSuccess(6 * 7);
			}
		});
		// Waiting for termination makes sure the task has run and posted before the looper is
		// idled; idling first could find nothing queued yet.
		ThreadPool.getInstance().shutdownAndAwaitTermination();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
