/*
 * Lifecycle-driven monitor whose nested listener receives network availability changes.
 */
package app.network.monitor;

public interface NetworkMonitor extends Lifecycle {
    interface NetworkStateListener {
        void onNetworkChanged(boolean networkAvailable);
    }
}
