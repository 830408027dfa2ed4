/*
 * Watches connectivity broadcasts and tells the listener only when the connected state flips.
 * onStart samples the current state and registers the receiver on the application context, onStop
 * unregisters it, and onDestroy does nothing. The registered flag makes repeated start or stop
 * calls no-ops. The receiver compares each new reading with the stored connected value.
 */
package app.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens for changes in network connectivity and notifies the listener when the state changes.
 */

class ConnectivityMonitor implements NetworkMonitor {
    private final NetworkMonitor.NetworkStateListener listener;
    private final Context appContext;
    private boolean connected;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The stored state is updated before the listener is called. A broadcast that leaves
            // the state unchanged, such as moving between two connected networks, is not reported.
            boolean wasConnected = connected;
            connected = queryConnected(context);
            if (wasConnected != connected) {
                listener.onNetworkChanged(connected);
            }
        }
    };

    public ConnectivityMonitor(Context context, NetworkMonitor.NetworkStateListener listener) {
        // Holding the application context keeps the receiver registration independent of a
        // shorter-lived context passed in.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    private boolean queryConnected(Context context) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void register() {
        if (registered) {
            return;
        }

        // Initialize the current state and register a broadcast receiver.
        connected = queryConnected(appContext);
        // Sampling before registering gives the receiver a baseline, so the first broadcast is
        // reported only if it differs from the state at start.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        appContext.registerReceiver(receiver, filter);
        registered = true;
    }

    private void unregister() {
        if (!registered) {
            return;
        }

        appContext.unregisterReceiver(receiver);
        registered = false;
    }

    @Override
    public void onStart() {
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
