/*
 * Robolectric tests of the h8s main screen against the simulated camera from its base class:
 * switching to photo mode, taking a photo and closing, and capturing with the card removed. Each
 * step snapshots or waits on the base's command counters from count(), then reads the camera's
 * mode, file names and token.
 */
package amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.AmbaH8SMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AmbaH8SMainActivityTest extends AmbaTestBase {

    @Override
    protected String model() {
        return "h8s";
    }

    /** Starts the screen and waits for its start-up commands. */
    private AmbaH8SMainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaH8SMainActivity.class);
        AmbaH8SMainActivity activity = Robolectric.buildActivity(AmbaH8SMainActivity.class, intent).setup().get();
        await("start-up burst", () -> count(13) > 0);
        return activity;
    }

    @Test
    public void switchesToPhotoTakesAPhotoAndCloses() {
        AmbaH8SMainActivity activity = start();
        idleFor(500);
        // Snapshot of count(260) taken before the click, so playerStopped needs a stop beyond it
        // and an earlier stop cannot satisfy it.
        int stops = count(260);
        activity.findViewById(R.id.btn_sw).performClick();
        playerStopped(activity, "moviePlayer", stops);
        await("photo mode", () -> count(268435969) == 1 && count(259) == 2);
        assertEquals("mode_photo", camera.mode());

        stops = count(260);
        activity.findViewById(R.id.btn_cap).performClick();
        await("free space", () -> count(5) == 2);
        playerStopped(activity, "moviePlayer", stops);
        await("capture", () -> count(769) == 1);
        assertTrue(camera.fileNames().get(0).endsWith(".JPG"));

        // Waits 2500 ms before pressing close; once the screen has closed, the camera's token must
        // be back to 0.
        idleFor(2500);
        activity.findViewById(R.id.imageButton1).performClick();
        await("closed", activity::isFinishing);
        assertEquals(0, camera.token());
    }

    @Test
    public void captureWithTheCardOutClosesTheProgressDialog() {
        AmbaH8SMainActivity activity = start();
        idleFor(2500);
        // With the card out, the capture still opens a progress dialog, which must close by itself
        // once count(5) reaches 2.
        camera.setCardInserted(false);
        activity.findViewById(R.id.btn_cap).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await("free space", () -> count(5) == 2);
        await("progress dialog closed", () -> !progress.isShowing());
    }
}
