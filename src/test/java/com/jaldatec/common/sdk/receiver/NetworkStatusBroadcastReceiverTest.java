/*
 * Checks how NetworkStatusBroadcastReceiver turns connectivity and shutdown broadcasts into
 * callbacks. connect() sets the network that Robolectric's ConnectivityManager reports,
 * initNetworkStatus records a starting state for a receiver class, and send() broadcasts and then
 * idles the main looper so onReceive has run before the network changes again. The tests expect a
 * broadcast on the same network to give stayConnected, a change of network type to give connected,
 * no network to give disconnected, and a separate state for each subclass.
 */
package com.jaldatec.common.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusBroadcastReceiverTest {

	/** An app's receiver, recording its callbacks. */
	public static class Recorder extends NetworkStatusBroadcastReceiver {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onDisconnected() {
			calls.add("disconnected");
		}

		@Override
		public void onConnected() {
			calls.add("connected");
		}

		@Override
		public void onStayConnected() {
			calls.add("stayConnected");
		}

		@Override
		public void onShutdown() {
			calls.add("shutdown");
		}
	}

	/**
	 * Exists only as a second receiver class, so the test can show that state is kept per class.
	 */
	public static class OtherRecorder extends Recorder {
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Makes Robolectric's ConnectivityManager report a connected network of this type, or none. */
	private void connect(Integer type) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments: detailed state, network type, subtype 0, available, and state CONNECTED; null
		// makes no network active.
		shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private <T extends Recorder> T register(T receiver) {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The same filter carries shutdown, so one registered receiver sees both kinds of
		// broadcast.
		filter.addAction(Intent.ACTION_SHUTDOWN);
		app.registerReceiver(receiver, filter);
		return receiver;
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Without idling, the broadcast would still be queued when the next connect() changes the
		// network, and the receiver would read the wrong state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityBroadcastsBecomeCallbacks() {
		connect(ConnectivityManager.TYPE_MOBILE);
		// Records mobile as the known state before registering, so the first broadcast on mobile
		// counts as staying connected.
		NetworkStatusBroadcastReceiver.initNetworkStatus(app, Recorder.class);
		Recorder receiver = register(new Recorder());

		send(ConnectivityManager.CONNECTIVITY_ACTION);
		// Switching from mobile to wifi is expected to give connected, not stayConnected.
		connect(ConnectivityManager.TYPE_WIFI);
		send(ConnectivityManager.CONNECTIVITY_ACTION);
		connect(null);
		send(ConnectivityManager.CONNECTIVITY_ACTION);
		send(Intent.ACTION_SHUTDOWN);

		assertEquals(Arrays.asList("stayConnected", "connected", "disconnected", "shutdown"), receiver.calls);
	}

	@Test
	public void eachSubclassKeepsItsOwnState() {
		connect(null);
		// OtherRecorder starts with no network and Recorder with wifi; one broadcast on wifi then
		// gives each its own callback.
		NetworkStatusBroadcastReceiver.initNetworkStatus(app, OtherRecorder.class);
		connect(ConnectivityManager.TYPE_WIFI);
		NetworkStatusBroadcastReceiver.initNetworkStatus(app, Recorder.class);
		Recorder receiver = register(new Recorder());
		OtherRecorder other = register(new OtherRecorder());

		send(ConnectivityManager.CONNECTIVITY_ACTION);

		assertEquals(Arrays.asList("stayConnected"), receiver.calls);
		assertEquals(Arrays.asList("connected"), other.calls);
	}
}
