package com.cydalor.viggle.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A broadcast receiver which will listen to network state changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	
	/**
	 * Listeners grouped by activity. The map is static, so every list is notified on each
	 * connectivity change.
	 */
	private static Map<Activity, List<NetworkStateListener>> activityListenersMap = new HashMap<Activity, List<NetworkStateListener>>();

	/**
	 * Starts true, so a first "connected" broadcast notifies nobody. Only a change from the last
	 * seen state fires listeners.
	 */
	private static boolean hasInternetConnection = true;

	/**
	 * Interface to broadcast Network connectivity status.
	 */
	public interface NetworkStateListener {
		void onNetworkConnectionAcquired();

		void onNetworkConnectionLost();
	}

	/**
	 * Adds a listener to the activity's list; it hears every later connectivity change until it
	 * or its activity is unregistered.
	 */
	public static void register(Activity activity, NetworkStateListener listener) {
		List<NetworkStateListener> listeners = activityListenersMap.get(activity);
		if (listeners == null) {
			listeners = new ArrayList<NetworkStateListener>();
			activityListenersMap.put(activity, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void unregisterListener(Activity activity, NetworkStateListener listener) {
		List<NetworkStateListener> listeners = activityListenersMap.get(activity);
		if (listeners != null) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				activityListenersMap.remove(activity);
			}
		}
	}

	/**
	 * Drops all of the activity's listeners.
	 */
	public static void unregisterActivity(Activity activity) {
		activityListenersMap.remove(activity);
	}

	/**
	 * Utility method to check Internet Connection
	 * 
	 * @param context
	 * @return true if connected to internet else false
	 */
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// No active network counts as disconnected.
		return (activeNetwork == null) ? false : activeNetwork.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != intent.getExtras()) {
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				// Only transitions notify. Repeated broadcasts of the same state are ignored.
				if(networkInfo.isConnected() && !hasInternetConnection) {
					acquiredInternetConnection(context);
					hasInternetConnection = true;
				} else if(!networkInfo.isConnected() && hasInternetConnection) {
					lostInternetConnection();
					hasInternetConnection = false;
				}
			}
		}
	}

	// Notifies the activities that the device has no Internet connection.
	private static void lostInternetConnection() {
		// Loss is reported at once, unlike acquisition, which is posted with a delay.
		final Iterator<List<NetworkStateListener>> values = activityListenersMap.values().iterator();

		while (values.hasNext()) {
			for (NetworkStateListener listener : values.next()) {
				listener.onNetworkConnectionLost();
			}
		}
	}

	// Notifies the activities that the device has Internet connection.
	private static void acquiredInternetConnection(Context context) {
		// Post a delayed message to the main thread to notify of the connection status.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms later on the main thread. By then the flag is already true, because
				// it is set right after posting.
				final Iterator<List<NetworkStateListener>> values = activityListenersMap.values().iterator();

				while (values.hasNext()) {
					for (NetworkStateListener listener : values.next()) {
						listener.onNetworkConnectionAcquired();
					}
				}
			}
		}, 500);
	}
}
