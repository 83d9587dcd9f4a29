package com.jaldatec.common.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaldatec.common.sdk.util.Ln;

import java.util.HashMap;

/**
 * Tracks the last connected network type per subclass and turns connectivity broadcasts into
 * connect, disconnect and stay-connected callbacks.
 */
public abstract class NetworkStatusBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Keyed by the receiver class, not the instance, so all instances of one subclass share a
	 * state; -1 means not connected.
	 */
	private static HashMap<Class<? extends NetworkStatusBroadcastReceiver>, Integer> networkTypes = new HashMap<Class<? extends NetworkStatusBroadcastReceiver>, Integer>();

	/**
	 * @param receiver
	 * @return The current status of the instance
	 */
	private static int getNetworkType(Class<? extends NetworkStatusBroadcastReceiver> receiver) {
		if (!networkTypes.containsKey(receiver)) {
			// A class never initialised reads as disconnected, so its first connected broadcast
			// triggers onConnected.
			return -1;
		} else {
			return networkTypes.get(receiver);
		}
	}

	/**
	 * Set the current status
	 *
	 * @param receiver
	 * @param status
	 */
	private static void setNetworkType(Class<? extends NetworkStatusBroadcastReceiver> receiver, int status) {
		networkTypes.put(receiver, status);
	}

	/**
	 * Initialize the internal status, we must call this before registerReceiver() and before action happens
	 * Otherwise, when it wakes up multiple instances, it might call <code>onConnected()</code> multiple times
	 *
	 * @param receiver
	 */
	public static void initNetworkStatus(Context context, Class<? extends NetworkStatusBroadcastReceiver> receiver) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// Reset first, so a network that exists but is not connected is stored as disconnected.
		setNetworkType(receiver, -1);

		if (activeNetwork != null) {
			Ln.i("Init: ACTIVE NetworkInfo: " + activeNetwork.toString());
			// Just to be on the safe side - we only want to register connected types.
			if (activeNetwork.isConnected()) {
				// Storing the current type makes the first broadcast on this same network call
				// onStayConnected instead of onConnected.
				setNetworkType(receiver, activeNetwork.getType());
			}
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Ln.i("onReceive " + intent.getAction());

		// getAction() may be null for an explicit intent, which would throw here.
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
			Ln.i("Shutting down");
			onShutdown();
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			boolean wasConnected = (getNetworkType(this.getClass()) != -1);

			if (wasConnected && !isConnected) {
				Ln.i("we got disconnected");
				// we got disconnected
				setNetworkType(this.getClass(), -1);

				onDisconnected();
			} else if (isConnected && activeNetwork.getType() != getNetworkType(this.getClass())) {
				Ln.i("we got (re)connected: " + activeNetwork.toString());
				//we got (re-)connected to the same or other interface
				setNetworkType(this.getClass(), activeNetwork.getType());

				onConnected();
			} else if (isConnected && activeNetwork.getType() == getNetworkType(this.getClass())) {
				Ln.i("we stay connected, sending a ping");
				// Also reached when connectivity changes while the network type stays the same.
				onStayConnected();
			} else {
				// Ignore
				//NOT_CONNECTED
			}
		}
	}

	/**
	 * Must override onDisconnected to implement actions when network doesn't exists
	 */
	public abstract void onDisconnected();

	/**
	 * Must override onConnected to implement actions when network exists
	 */
	public abstract void onConnected();

	/**
	 * Must override onStayConnected to implement actions when network exists
	 */
	public abstract void onStayConnected();

	/**
	 * Must override onShutdown to implement actions when the system is shutting down
	 */
	public abstract void onShutdown();
}
