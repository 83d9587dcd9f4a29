package com.jaldatec.common.sdk.util;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

/**
 * Keeps the offset between the device clock and an NTP server's clock, so that
 * {@link #currentTimeMillis()} gives the server's time even when the device clock is off.
 */
public final class TimeUtils {

	/**
	 * How long a query waits for the server's answer; a server that does not answer holds the
	 * sync service this long.
	 */
	private static final Duration NTP_TIMEOUT = Duration.ofSeconds(2);

	/**
	 * Read and written only under the class lock, so a new server never takes effect in the middle
	 * of a running query.
	 */
	private static String ntpHost = "pool.ntp.org";
	private static int ntpPort = NTPUDPClient.DEFAULT_PORT;

	/**
	 * Server clock minus device clock, in milliseconds; 0 until a sync succeeds.
	 */
	private static volatile long ntpOffsetMillis = 0;
	/**
	 * A sync is due at first, and again after shouldSyncNtpOffsetInTheFuture().
	 */
	private static volatile boolean shouldSync = true;

	private TimeUtils() {}

	/**
	 * Points the sync at another NTP server, by host name or address, and port.
	 */
	public static synchronized void setNtpServer(String host, int port) {
		ntpHost = host;
		ntpPort = port;
	}

	/**
	 * Marks the offset as out of date, so the next syncNtpTimestampOffset() asks the server.
	 */
	public static void shouldSyncNtpOffsetInTheFuture() {
		shouldSync = true;
	}

	/**
	 * Asks the NTP server for its time while a sync is due, and keeps the offset of the device
	 * clock. Blocks up to the query's timeout, so it must not run on the main thread.
	 *
	 * @throws IOException when the server cannot be reached or gives no usable time; the earlier
	 *             offset and the due sync then stay
	 */
	public static synchronized void syncNtpTimestampOffset() throws IOException {
		if (!shouldSync) {
			return;
		}
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(NTP_TIMEOUT);
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(ntpHost), ntpPort);
			// getOffset() is filled only by computeDetails(), so this call must come first.
			info.computeDetails();
			Long offset = info.getOffset();
			if (offset == null) {
				throw new IOException("No usable time from NTP server " + ntpHost + ":" + ntpPort);
			}
			// The offset is stored before the sync is cleared. A reader that sees shouldSync false
			// therefore also sees the new offset.
			ntpOffsetMillis = offset;
			shouldSync = false;
		} finally {
			// This runs also when open() or the host lookup fails.
			client.close();
		}
	}

	/**
	 * @return the device clock corrected by the last synced NTP offset
	 */
	public static long currentTimeMillis() {
		// Not synchronized, so it never waits for a running sync. Example: a device clock of 1,000
		// ms and an offset of 90,000 give 91,000.
		return System.currentTimeMillis() + ntpOffsetMillis;
	}
}
