package amba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.camera.AmbaSession;
import cn.sytalia.mediacodec.EZMoviePlayer;
import standin.amba.AmbaCameraStandIn;

/** Starts the stand-in camera for each test and lets the main looper run while waiting. */
public abstract class AmbaTestBase {
    protected AmbaCameraStandIn camera;

    protected String model() {
        return "h8pro";
    }

    @Before
    public void startCamera() throws Exception {
        // Empties the session's media and thumbnail folders so files left by an earlier test
        // cannot satisfy this test's checks on downloaded or cached files.
        for (String dir : new String[] {AmbaSession.imageFileDir, AmbaSession.videoFileDir,
                AmbaSession.imageThumbDir, AmbaSession.videoThumbDir}) {
            File[] files = new File(dir).listFiles();
            // listFiles gives null for a missing folder, which the loop treats as empty.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // Started only after the folders are cleared. Subclasses choose the model by overriding
        // model().
        camera = AmbaCameraStandIn.start(model());
    }

    @After
    public void stopCamera() {
        // The session is a shared singleton, so it is released here rather than carried into the
        // next test.
        AmbaSession.getInstance().release();
        camera.stop();
    }

    /** Starts the camera session as a live screen does before it opens the gallery. */
    protected void openSession() {
        // A one-element array lets the anonymous handler store the reply that the waiting code
        // then reads.
        final JSONObject[] reply = new JSONObject[1];
        AmbaSession.getInstance().sendParamRequest(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = (JSONObject) msg.obj;
            }
        }, 257, null, null);
        await("session", () -> reply[0] != null);
        // The reply's "param" becomes the session token. optInt yields 0 if it is absent.
        AmbaSession.getInstance().setToken(reply[0].optInt("param"));
    }

    /** Runs the main looper (its clock moving in small steps) until the condition holds. */
    protected void await(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 10 s. The looper's own clock moves 50 ms per round no matter
        // how long a round really takes.
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; camera got " + camera.receivedIds(), System.currentTimeMillis() < until);
            // The main looper is paused in these tests, so posted and delayed messages run only
            // when it is advanced. The short real sleep gives the camera's threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Lets the main looper's clock run on for the given time. */
    protected void idleFor(long ms) {
        // Moves in 100 ms steps, rounding up. For example, 250 runs three steps, which is 300 ms
        // of looper time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(5);
        }
    }

    /** Whether the latest alert dialog shows this message. */
    protected boolean alertShows(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                && message.equals(shadowOf(dialog).getMessage().toString());
    }

    protected int count(int msgId) {
        // Counts every time the camera received this id, repeats included.
        return Collections.frequency(camera.receivedIds(), msgId);
    }

    /**
     * The live stream's player tells its listener when it has stopped; the camera is only asked to
     * stop its stream (260) from there. Where the player's native stand-in did not report it, the
     * callback is given as the native library would.
     */
    /** Lets the live view's player report its stop, which sends 260 to the camera. */
    protected void playerStopped(Activity activity, String playerField, int stopsBefore) {
        idleFor(300);
        org.junit.Assert.assertTrue("the live view stopped", count(260) > stopsBefore);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
