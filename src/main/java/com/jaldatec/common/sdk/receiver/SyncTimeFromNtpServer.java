/*
 * Runs TimeUtils.syncNtpTimestampOffset on the worker thread that IntentService gives each intent,
 * so the blocking network sync stays off the main thread.
 */
package com.jaldatec.common.sdk.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.jaldatec.common.sdk.util.Ln;
import com.jaldatec.common.sdk.util.TimeUtils;

import java.io.IOException;

/**
 * Asynchronously update the time-stamp offset and/or last-leap-day-ts.
 *
 */
public class SyncTimeFromNtpServer extends IntentService {

	public SyncTimeFromNtpServer() {
		super("SyncTimeFromNtpServer");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// may block a lot
			Ln.i("Start syncing time from NTP server");
			TimeUtils.syncNtpTimestampOffset();
		} catch (IOException e) {
			// An IOException is only logged as a warning, and the service then finishes without
			// retrying.
			Ln.w(e, "Failed to sync time from NTP server");
		}
	}

}
