package live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits, running the main looper, for replies that come back from the stand-in on other threads. */
final class Live {
    private Live() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The 15-second wall-clock deadline fails the test rather than let it hang.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs tasks that other threads posted to the main looper, so callbacks are delivered.
            // The sleep lets those threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs any task posted together with the last reply before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
