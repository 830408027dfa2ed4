package core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Runs the main looper until what the app does on a reply (web, camera, network) has happened. */
final class Looping {
    private Looping() {
    }

    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Replies come from other threads, so it gives up after 20 seconds instead of looping
        // forever.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // The last toast goes into the failure message, since the app shows its errors that
            // way.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            // The short sleep gives background threads time to post their results to the looper.
            Thread.sleep(10);
        }
    }
}
