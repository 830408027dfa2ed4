/*
 * Robolectric tests of AmbaMainActivity against the camera object from AmbaTestBase. Each test
 * starts the screen with start, drives it by clicking views and dialog items, and then waits with
 * await for id counts, camera state or screen text. The numbers passed to count and found in
 * receivedIds are the ids that object records. Several tests read count(260) just before an action
 * and pass it to playerStopped, so a new 260 must follow that action.
 */
package amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.AmbaMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.camera.AmbaSession;

@RunWith(RobolectricTestRunner.class)
public class AmbaMainActivityTest extends AmbaTestBase {

    /**
     * Waits until id 13 has been counted at least once, then idles 500 ms more so the rest of the
     * start-up replies are handled before a test acts.
     */
    private AmbaMainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaMainActivity.class);
        AmbaMainActivity activity = Robolectric.buildActivity(AmbaMainActivity.class, intent).setup().get();
        await("start-up burst", () -> count(13) > 0);
        idleFor(500);
        return activity;
    }

    @Test
    public void connectsAndReadsTheCamera() {
        AmbaMainActivity activity = start();
        assertTrue(camera.token() > 0);
        // containsAll ignores order and repeats; it only proves that each listed id arrived at
        // least once.
        assertTrue(camera.receivedIds().containsAll(Arrays.asList(257, 1, 2, 5, 11, 3, 9, 261, 268435974, 13)));
        // The resolution label is checked only after the session's videoFiles list holds five
        // entries.
        await("options", () -> AmbaSession.getInstance().videoFiles.size() == 5);
        assertEquals("1080P", ((TextView) activity.findViewById(R.id.resolution_label)).getText().toString());
        assertEquals("h8pro", AmbaSession.getInstance().deviceName);
    }

    @Test
    public void switchesToPhotoAndTakesAPhoto() {
        AmbaMainActivity activity = start();
        // The stop count is read right before the click, so playerStopped can see a new 260 after
        // it.
        int stops = count(260);
        activity.findViewById(R.id.btn_mode).performClick();
        playerStopped(activity, "moviePlayer", stops);
        await("photo mode", () -> count(268435969) == 1 && count(259) == 2);
        assertEquals("mode_photo", camera.mode());
        stops = count(260);
        activity.findViewById(R.id.btn_action).performClick();
        // A second id 5, after the one from start-up seen in the first test; the player is stopped
        // again before the capture id 769 arrives.
        await("free space", () -> count(5) == 2);
        playerStopped(activity, "moviePlayer", stops);
        await("capture", () -> count(769) == 1);
        assertEquals(1, camera.fileNames().size());
        assertTrue(camera.fileNames().get(0).endsWith(".JPG"));
    }

    @Test
    public void recordsAVideo() {
        AmbaMainActivity activity = start();
        activity.findViewById(R.id.btn_action).performClick();
        await("recording", () -> camera.isRecording());
        TextView timer = activity.findViewById(R.id.txt_timer);
        // Recording stays on until the on-screen timer reads 00:00:02; only then is the button
        // clicked again.
        await("timer", () -> timer.getText().toString().equals("00:00:02"));
        activity.findViewById(R.id.btn_action).performClick();
        await("stopped", () -> count(514) == 1 && !camera.isRecording());
        assertTrue(camera.fileNames().get(0).endsWith("AA.MP4"));
    }

    @Test
    public void backClosesTheSession() {
        AmbaMainActivity activity = start();
        // The index of receivedIds before back, so only the two ids that closing sends are
        // compared: 260 then 258, after which the token is 0.
        int before = camera.receivedIds().size();
        activity.findViewById(R.id.amba_main_back).performClick();
        await("finished", activity::isFinishing);
        assertEquals(Arrays.asList(260, 258), camera.receivedIds().subList(before, before + 2));
        assertEquals(0, camera.token());
    }

    @Test
    public void changesVideoResolutionAndQualityFromTheOptionLists() {
        AmbaMainActivity activity = start();
        await("options", () -> AmbaSession.getInstance().videoFiles.size() == 5);
        activity.findViewById(R.id.resolution_label).performClick();
        int stops = count(260);
        // Item 0 of the resolution list; the camera must then hold "3840x2160 30P 16:9" and the
        // label must read 4K.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        playerStopped(activity, "moviePlayer", stops);
        await("resolution set", () -> "3840x2160 30P 16:9".equals(camera.setting("video_resolution")));
        await("label", () -> ((TextView) activity.findViewById(R.id.resolution_label)).getText().toString().equals("4K"));

        activity.findViewById(R.id.btn_setting).performClick();
        // Quality is changed from the settings dialog's video row, where item 2 sets Normal.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_video).performClick();
        stops = count(260);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        playerStopped(activity, "moviePlayer", stops);
        await("quality set", () -> "Normal".equals(camera.setting("video_quality")));
    }

    @Test
    public void deviceInfoDialogFormatsTheCard() {
        AmbaMainActivity activity = start();
        // A photo is added first, so the card holds a file that formatting (id 4) must remove.
        camera.addPhoto();
        await("device info", () -> !AmbaSession.getInstance().deviceName.isEmpty());
        activity.findViewById(R.id.btn_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Amba(A12)3.0", ((TextView) dialog.findViewById(R.id.camera_model)).getText().toString());
        assertEquals("H8PRO_V1.2.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        dialog.findViewById(R.id.layout_storage).performClick();
        await("formatted", () -> count(4) == 1);
        await("toast", () -> activity.getString(R.string.set_sd_storage).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.fileNames().isEmpty());
    }

    @Test
    public void pollsTheSignalEveryMinute() {
        AmbaMainActivity activity = start();
        // Battery is set to 10, then 61 s pass; the poll sends a second 13, and the screen must
        // show the network_weak alert and the signal_one icon.
        camera.setBattery(10);
        idleFor(61000);
        await("second poll", () -> count(13) == 2);
        await("warning", () -> alertShows(activity.getString(R.string.network_weak)));
        assertEquals(R.drawable.signal_one, shadowOf(((ImageView) activity.findViewById(R.id.connect_safiyon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraShutdownShowsTheExitDialog() {
        AmbaMainActivity activity = start();
        // Shutting the camera down must bring up the wifi_break_off alert.
        camera.shutDown();
        await("exit dialog", () -> alertShows(activity.getString(R.string.wifi_break_off)));
    }
}
