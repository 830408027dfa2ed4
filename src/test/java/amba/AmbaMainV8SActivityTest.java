/*
 * Exercises the V8S live-view screen against a simulated camera of model v8s. Each test builds the
 * screen with start, taps the mode, action and shutter buttons, and checks the camera's mode,
 * settings, recording state and files together with count tallies. Before each command the 260
 * tally is sampled and handed to playerStopped, so every check compares against a baseline instead
 * of an absolute count. start waits for the first 13 exchange and idles 500 ms so start-up traffic
 * settles before any tap.
 */
package amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.AmbaMainV8SActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmbaMainV8SActivityTest extends AmbaTestBase {

    @Override
    protected String model() {
        return "v8s";
    }

    private AmbaMainV8SActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaMainV8SActivity.class);
        AmbaMainV8SActivity activity = Robolectric.buildActivity(AmbaMainV8SActivity.class, intent).setup().get();
        // At least one 13 exchange marks that start-up has begun, and the idle lets the rest of
        // the burst finish.
        await("start-up burst", () -> count(13) > 0);
        idleFor(500);
        return activity;
    }

    @Test
    public void switchesToPhotoAndTakesAPhoto() {
        AmbaMainV8SActivity activity = start();
        activity.findViewById(R.id.mode_button).performClick();
        // Sampled just before the tap, so playerStopped looks for a new increase regardless of
        // what start-up added.
        int stops = count(260);
        activity.findViewById(R.id.action_button_1).performClick();
        playerStopped(activity, "player", stops);
        await("photo mode", () -> count(268435969) == 1 && "mode_photo".equals(camera.mode()));
        // The 259 tally must reach exactly 2 after the switch; after that the resolution label
        // shows the photo setting 8M.
        await("stream back", () -> count(259) == 2);
        assertEquals("8M", ((TextView) activity.findViewById(R.id.resolution_text)).getText().toString());
        stops = count(260);
        activity.findViewById(R.id.shutter_button).performClick();
        playerStopped(activity, "player", stops);
        await("capture", () -> count(769) == 1);
        assertTrue(camera.fileNames().get(0).endsWith(".JPG"));
    }

    /** With no EIS among the camera's video sizes, the labels carry EIS and the camera gets the size it offered. */
    @Test
    public void setsAVideoSizeTheCameraOffered() {
        // The camera's option map is replaced by reflection before start, so the screen reads
        // video sizes that carry no EIS marker.
        java.util.Map<String, java.util.List<String>> options = org.robolectric.util.ReflectionHelpers.getField(camera, "options");
        options.put("video_resolution", new java.util.ArrayList<>(java.util.Arrays.asList("3840x2160 30P 16:9", "1920x1080 60P 16:9")));
        AmbaMainV8SActivity activity = start();
        activity.findViewById(R.id.resolution_text).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The label is derived from the first offered size, so "3840x2160 30P 16:9" reads
        // "3840x2160 30 EIS".
        assertEquals("3840x2160 30 EIS", dialog.getListView().getAdapter().getItem(0).toString());
        int stops = count(260);
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(0);
        playerStopped(activity, "player", stops);
        // The camera must receive the exact string it offered, not the label shown in the dialog.
        await("size set", () -> "3840x2160 30P 16:9".equals(camera.setting("video_resolution")));
    }

    @Test
    public void recordsATimeLapseAndPollsFreeSpace() {
        AmbaMainV8SActivity activity = start();
        activity.findViewById(R.id.mode_button).performClick();
        activity.findViewById(R.id.action_button_a).performClick();
        int stops = count(260);
        activity.findViewById(R.id.shutter_button).performClick();
        playerStopped(activity, "player", stops);
        await("time-lapse recording", () -> count(268435977) == 1 && camera.isRecording());
        // Advancing the Robolectric clock by 21000 ms lets timed work on the main looper run,
        // after which at least two 5 exchanges are expected.
        idleFor(21000);
        await("free-space poll", () -> count(5) >= 2);
        activity.findViewById(R.id.shutter_button).performClick();
        await("stopped", () -> count(268435978) == 1 && !camera.isRecording());
        // After the stop, the camera is back in mode_video and holds two files.
        assertEquals("mode_video", camera.mode());
        assertEquals(2, camera.fileNames().size());
    }
}
