package app.network.monitor;

/**
 * Returned when network state permission is missing; every lifecycle call is ignored.
 */
class NoOpNetworkMonitor implements NetworkMonitor {
    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
