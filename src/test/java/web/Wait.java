package web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Runs the main looper until what the app does on a web reply has happened. */
final class Wait {
    private Wait() {
    }

    /**
     * Polls every 10 ms for up to 15 s. The main looper is idled before each check so replies
     * posted from other threads run first. A timeout fails the test and shows the latest toast.
     */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            Thread.sleep(10);
        }
    }
}
