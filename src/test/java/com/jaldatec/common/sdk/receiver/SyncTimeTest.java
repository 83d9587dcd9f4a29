/*
 * Checks the NTP time sync with local servers: StubNtpServer answers with a clock shifted by a set
 * number of milliseconds, and a bound socket that never answers makes a query time out. The tests
 * expect a time-changed broadcast to start SyncTimeFromNtpServer, the service to keep the server's
 * offset or log a failure, and TimeUtils to query only while a sync is due. A failed query keeps
 * both the old offset and the due flag, so the next sync asks again.
 */
package com.jaldatec.common.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaldatec.common.sdk.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import ntpserver.StubNtpServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTimeTest {

	/** Bound but never answering, so a query to it runs into the timeout. */
	private DatagramSocket silentServer;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free loopback port, read back by getLocalPort().
		silentServer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	@After
	public void tearDown() {
		silentServer.close();
	}

	private void pointAtSilentServer() {
		TimeUtils.setNtpServer(InetAddress.getLoopbackAddress().getHostAddress(), silentServer.getLocalPort());
	}

	private static void assertOffsetNear(long expectedMillis) {
		long offset = TimeUtils.currentTimeMillis() - System.currentTimeMillis();
		// Allows 1000 ms, since the offset is measured from two clock reads and a round trip over
		// loopback.
		assertTrue("offset " + offset + " for " + expectedMillis, Math.abs(offset - expectedMillis) < 1000);
	}

	private static void syncAgainst(long shiftMillis) throws IOException {
		// The server is closed when the sync returns, so each call uses a fresh port and shift.
		try (StubNtpServer server = new StubNtpServer(0, shiftMillis)) {
			TimeUtils.setNtpServer(server.getHost(), server.getPort());
			TimeUtils.syncNtpTimestampOffset();
		}
	}

	@Test
	public void timeSetBroadcastStartsTheSyncService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		// Only the started service's class is compared; the intent is not run here, so no NTP
		// query happens.
		assertEquals(SyncTimeFromNtpServer.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void syncServiceKeepsTheServersOffset() throws IOException {
		try (StubNtpServer server = new StubNtpServer(0, 42_000)) {
			TimeUtils.setNtpServer(server.getHost(), server.getPort());
			// shouldSync is static and cleared by any successful sync, so it is set again to make
			// the service actually query.
			TimeUtils.shouldSyncNtpOffsetInTheFuture();
			Robolectric.buildIntentService(SyncTimeFromNtpServer.class, new Intent()).create().handleIntent();
		}
		assertOffsetNear(42_000);
	}

	@Test
	public void queriesOnlyWhileDueAndKeepsTheOffsetOnFailure() throws IOException {
		// Marks a sync as due before the first query, so the test does not depend on what an
		// earlier sync left behind.
		TimeUtils.shouldSyncNtpOffsetInTheFuture();
		syncAgainst(10_000);
		assertOffsetNear(10_000);

		// Not due: the silent server is not asked, so nothing waits or fails.
		pointAtSilentServer();
		// No sync is due after the success above, so this returns at once without touching the
		// silent server.
		TimeUtils.syncNtpTimestampOffset();
		assertOffsetNear(10_000);

		TimeUtils.shouldSyncNtpOffsetInTheFuture();
		try {
			// Due again, so the query waits out the 2 s timeout on the silent server and throws
			// IOException before any state changes.
			TimeUtils.syncNtpTimestampOffset();
			fail("a server that does not answer must give IOException");
		} catch (IOException expected) {
			assertOffsetNear(10_000);
		}

		// Still due after the failure: the next server is asked.
		syncAgainst(-5_000);
		assertOffsetNear(-5_000);
	}

	@Test
	public void syncServiceLogsAFailure() {
		pointAtSilentServer();
		TimeUtils.shouldSyncNtpOffsetInTheFuture();
		// The service is expected to catch the timeout and log it, not to throw, so handleIntent
		// returns normally.
		Robolectric.buildIntentService(SyncTimeFromNtpServer.class, new Intent()).create().handleIntent();

		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Requires both the exact message and an IOException as the logged throwable.
			logged |= item.msg.equals("Failed to sync time from NTP server") && item.throwable instanceof IOException;
		}
		assertTrue(logged);
	}
}
