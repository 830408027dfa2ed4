package util;

import android.os.SystemClock;

/** Tells a second tap that comes too soon after the last one. */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starts one interval back so the very first tap is never fast.
     */
    private static long lastClick = -MIN_INTERVAL_MS;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < MIN_INTERVAL_MS;
        // Recorded even for a fast tap, so rapid taps keep counting as fast.
        lastClick = now;
        return fast;
    }
}
