/*
 * Sets up each Wi-Fi test and tears it down afterwards. before points CameraConnector at the
 * loopback address through a system property, resets the simulated camera, sets capture mode 0 and
 * gives Robolectric's media player a length. It then opens the session or fails the test, and
 * after closes the session and clears the property. The static helpers run the main looper so that
 * work posted by background threads can finish.
 */
package wifi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.SimulatedCamera;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/** A fresh simulated camera, reached through the camera-address setting, with an open session. */
public class WifiCameraRule extends ExternalResource {
    public SimulatedCamera camera;

    @Override
    protected void before() {
        // This must be set before connect below, since the session is reached through this
        // setting.
        System.setProperty(CameraConnector.HOST_PROPERTY, "127.0.0.1");
        // reset gives a fresh camera, so files from an earlier test are gone.
        camera = SimulatedCamera.reset();
        app.flow.CaptureModeManager.getInstance().setMode(0);
        // The screens play a sound asset; Robolectric's player needs to be told its length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        if (!CameraConnector.connect()) {
            throw new AssertionError("no camera session");
        }
    }

    @Override
    protected void after() {
        CameraConnector.disconnect();
        System.clearProperty(CameraConnector.HOST_PROPERTY);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls every 20 ms, and a last idle and check after the deadline still catch a condition
        // met during the final sleep. It returns false rather than failing, so callers assert.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    static void choose(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
