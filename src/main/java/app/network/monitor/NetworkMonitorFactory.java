package app.network.monitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Creates a connectivity monitor when the network state permission is granted,
 * otherwise a monitor that does nothing.
 */

public class NetworkMonitorFactory {

    /**
     * If ACCESS_NETWORK_STATE is not granted, this returns a monitor that never queries
     * connectivity and never calls the listener.
     */
    public NetworkMonitor createMonitor(Context context, NetworkMonitor.NetworkStateListener listener) {
        boolean hasPermission =
            context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;

        return hasPermission
            ? new ConnectivityMonitor(context, listener)
            : new NoOpNetworkMonitor();
    }
}
