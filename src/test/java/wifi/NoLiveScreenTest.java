/*
 * Starts MainForH9NoLiveActivity through Robolectric against the camera that WifiCameraRule
 * supplies, and checks each control. These cover the live preview, photos, video recording, photo
 * time-lapse from the settings menu, the self-timer, zoom and image size. They also cover card
 * alerts, playback, the Wi-Fi signal receiver and the back button. Each test clicks views through
 * click, which also runs the main looper's due tasks. It then checks the rule's camera (its
 * preview mode and files), a fresh control.ModeState, or the texts on screen. Work that ends off
 * the main thread is awaited with waitFor and a time limit.
 */
package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.WifiCameraRule.alertMessage;
import static wifi.WifiCameraRule.choose;
import static wifi.WifiCameraRule.pause;
import static wifi.WifiCameraRule.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.MainForH9NoLiveActivity;
import com.dravivia.icam.sportdv.app.activity.PbMainActivity;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoLiveScreenTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();

    /**
     * Builds the screen from the explicit Intent it is launched with and runs it through setup to
     * the resumed state.
     */
    private MainForH9NoLiveActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainForH9NoLiveActivity.class);
        return Robolectric.buildActivity(MainForH9NoLiveActivity.class, intent).setup().get();
    }

    private static void click(MainForH9NoLiveActivity a, int id) {
        // performClick returns true only when a click listener ran, so a control without one fails
        // here instead of silently doing nothing.
        assertTrue(a.findViewById(id).performClick());
        // Runs the tasks the click posted to the paused main looper before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainForH9NoLiveActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void previewAndPhoto() {
        MainForH9NoLiveActivity a = start();
        Preview preview = a.findViewById(R.id.previewView);
        // More than two served frames means the preview is streaming, not just showing a first
        // frame.
        assertTrue(waitFor(() -> preview.frame != null && rule.camera.framesServedForTest() > 2, 3000));
        // The screen starts in video mode, which recordsAVideo relies on; one switch moves it to
        // still preview.
        click(a, R.id.modeSwitchBtn);
        assertEquals(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE, rule.camera.getPreviewMode());
        click(a, R.id.captureBtn);
        // Both conditions are awaited, so the capture counts as finished only when the file exists
        // and the button can be pressed again.
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1 && a.findViewById(R.id.captureBtn).isEnabled(), 3000));
        assertEquals(ICatchFileType.ICH_TYPE_IMAGE, rule.camera.getFiles().get(0).getFileType());
    }

    @Test
    public void recordsAVideo() {
        MainForH9NoLiveActivity a = start();
        click(a, R.id.captureBtn);
        assertTrue(new control.ModeState().isMovieRecording());
        // Runs 1.5 s of the main looper's clock; the recording timer is then expected to read
        // 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:00:02", text(a, R.id.captureTime_Txt));
        pause(1100);
        click(a, R.id.captureBtn);
        // One recording must leave exactly one file on the camera, and it must be a video.
        assertEquals(1, rule.camera.getFiles().size());
        assertEquals(ICatchFileType.ICH_TYPE_VIDEO, rule.camera.getFiles().get(0).getFileType());
    }

    @Test
    public void stillTimeLapseFromTheSettingsMenu() {
        MainForH9NoLiveActivity a = start();
        click(a, R.id.timelapseBtn);
        click(a, R.id.setupBtn);
        ListView menu = a.findViewById(R.id.settingsListView);
        // Clicks the first menu entry by position; no item view is passed.
        menu.performItemClick(null, 0, 0);
        choose(0); // photo time-lapse
        assertEquals(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE, rule.camera.getPreviewMode());
        menu.performItemClick(null, 1, 1);
        choose(1); // 1 s
        click(a, R.id.backBtn); // closes the menu
        click(a, R.id.captureBtn);
        // A fresh ModeState is asked each time; the test relies on it reporting the mode the
        // screen is in.
        assertTrue(new control.ModeState().isTimeLapseStillOn());
        assertTrue(waitFor(() -> rule.camera.getFiles().size() >= 1, 3000));
        pause(1100);
        click(a, R.id.captureBtn);
        assertFalse(new control.ModeState().isTimeLapseStillOn());
    }

    @Test
    public void selfTimerZoomAndImageSize() {
        MainForH9NoLiveActivity a = start();
        click(a, R.id.modeSwitchBtn);
        click(a, R.id.delayIcon);
        // The third delay option is expected to be 5 s.
        choose(2);
        assertEquals("5s", text(a, R.id.delayTxt));
        click(a, R.id.captureBtn);
        // The countdown shows 5 at once; 5.1 s of looper time then runs it past zero so the
        // delayed shot is taken.
        assertEquals("5", text(a, R.id.countdownTxt));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1 && a.findViewById(R.id.captureBtn).isEnabled(), 3000));

        // Two zoom steps are expected to read x1.2.
        click(a, R.id.zoom_in);
        click(a, R.id.zoom_in);
        assertEquals("x1.2", text(a, R.id.zoom_text));
        click(a, R.id.resolutionBtn);
        choose(1); // 3264x2448
        // The button shows the size's megapixel label, and CameraApi reports the chosen size.
        assertEquals("8M", text(a, R.id.resolutionBtn));
        assertEquals("3264x2448", new CameraApi().getImageSize());
    }

    @Test
    public void sdCardRulesAndPlayback() {
        MainForH9NoLiveActivity a = start();
        // A full card must raise the card-full alert within 2 s without any click.
        rule.camera.fillCard();
        assertTrue(waitFor(() -> a.getString(R.string.alert_sdcard_full).equals(alertMessage()), 2000));
        rule.camera.setSdCardInserted(false);
        // With the card out, capture must not start recording and must show the no-card message
        // instead.
        click(a, R.id.captureBtn);
        assertFalse(new control.ModeState().isMovieRecording());
        assertEquals(a.getString(R.string.message_no_sd_card), alertMessage());
        rule.camera.setSdCardInserted(true);
        click(a, R.id.pb_button);
        assertEquals(PbMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving and coming back leaves one Wi-Fi signal receiver, here and on Main. */
    @Test
    public void comingBackKeepsOneSignalReceiver() {
        // The same check runs on both screens.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(MainForH9NoLiveActivity.class, com.dravivia.icam.sportdv.app.activity.Main.class)) {
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> c =
                    Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
            c.pause().stop().restart().resume(); // restart runs onStart too
            // Counts the receivers still registered for the Wi-Fi signal action after a stop and a
            // restart; registering again on restart without unregistering on stop would make the
            // count 2.
            assertEquals(screen.getSimpleName(), 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                    .filter(w -> w.intentFilter.hasAction(android.net.wifi.WifiManager.RSSI_CHANGED_ACTION)).count());
            // The screen is ended before the next one is built, so that screen is counted on its
            // own.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void backDisconnects() {
        MainForH9NoLiveActivity a = start();
        // Back must finish the screen within 4 s and leave the camera connection closed.
        click(a, R.id.backBtn);
        assertTrue(waitFor(a::isFinishing, 4000));
        assertFalse(CameraConnector.isConnected());
    }
}
