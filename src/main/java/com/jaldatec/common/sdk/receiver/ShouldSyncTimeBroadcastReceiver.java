/*
 * On any broadcast it receives, calls TimeUtils.shouldSyncNtpOffsetInTheFuture and then starts the
 * SyncTimeFromNtpServer service to sync the NTP time offset.
 */
package com.jaldatec.common.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldatec.common.sdk.util.TimeUtils;

public class ShouldSyncTimeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TimeUtils.shouldSyncNtpOffsetInTheFuture();
		Intent syncTime = new Intent(context, SyncTimeFromNtpServer.class);
		context.startService(syncTime);
	}
}
