package app.network.monitor;

/**
 * Accepts a {@link Lifecycle} listener.
 */

public interface LifecycleCallback {
    /**
     * Attaches a Lifecycle listener to this owner.
     */
    void attach(Lifecycle lifecycle);
}
