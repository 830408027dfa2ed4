/*
 * Robolectric tests that drive the Main activity against the simulated camera held by
 * WifiCameraRule, then check both the views and what reached the camera: its files, preview mode,
 * listeners and sessions. Each test builds the activity with start() and presses views with
 * click(), which also runs work posted to the main looper. Work on other threads, such as the
 * stream thread and camera events, is awaited with waitFor polling up to a timeout. Timer-driven
 * UI is advanced with idleFor on the main looper. The rule's choose and alertMessage helpers pick
 * dialog items and read the latest alert.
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
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.Main;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.type.ICatchFileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.SeekBar;

import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.activity.PbMainActivity;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();

    /**
     * setup() runs create, start, postCreate, resume and visible, so views exist and resume-time
     * work has run before the activity is returned.
     */
    private Main start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        return controller.get();
    }

    private static void click(Main main, int id) {
        // performClick returns true only when a click listener ran, so an unwired button fails
        // here. Idling the looper runs what the listener posted before the caller's assertions.
        assertTrue(main.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Main main, int id) {
        // Throws ClassCastException if the id is not a TextView; buttons pass because Button
        // extends TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void livePreviewShowsTheCameraFrames() {
        Main main = start();
        Preview preview = main.findViewById(R.id.preview);
        // Requiring more than two served frames shows the stream keeps going, not just that one
        // frame arrived.
        assertTrue(waitFor(() -> preview.frame != null && rule.camera.framesServedForTest() > 2, 3000));
        // 640x360 RGBA; the generated picture starts with a white bar
        assertEquals(640 * 360 * 4, preview.frame.length);
        // Bytes 0 and 3 are the first pixel's red and alpha.
        assertEquals((byte) 0xFF, preview.frame[0]);
        assertEquals((byte) 0xFF, preview.frame[3]);
    }

    /** A read error ends the stream thread; the next startRendering opens it again. */
    @Test
    public void previewResumesAfterAStreamError() {
        Main main = start();
        Preview preview = main.findViewById(R.id.preview);
        assertTrue(waitFor(() -> preview.frame != null, 3000));
        com.lannotix.wificam.customer.ICatchWificamPreview stream = CameraConnector.getPreview();
        stream.stop(); // the stream thread's next read fails
        pause(300);
        // Taken after the pause, so only frames served after the restart can satisfy the wait
        // below.
        long served = rule.camera.framesServedForTest();
        // The media stream is reopened before startRendering, so the render thread has a live
        // stream to read.
        assertTrue(new com.dravivia.icam.sportdv.app.camera.control.PreviewStream().startMediaStream(
                new com.lannotix.wificam.customer.type.ICatchMJPGStreamParam(640, 360), ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE));
        preview.startRendering();
        assertTrue(waitFor(() -> rule.camera.framesServedForTest() > served + 2, 3000));
    }

    @Test
    public void takesAPhotoInStillMode() {
        Main main = start();
        click(main, R.id.btnMode); // video preview -> still preview
        click(main, R.id.btnCapture);
        // Waiting also for the capture button to be enabled again means the check passes only once
        // the UI is ready for another shot.
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1 && main.findViewById(R.id.btnCapture).isEnabled(), 3000));
        assertEquals(ICatchFileType.ICH_TYPE_IMAGE, rule.camera.getFiles().get(0).getFileType());
    }

    @Test
    public void recordsAVideoWithTheTimerRunning() {
        Main main = start();
        click(main, R.id.btnCapture);
        // Starting a recording creates no file; the file appears only when the second press stops
        // it.
        assertTrue(rule.camera.getFiles().isEmpty());
        // 1500 ms of looper time is enough for the elapsed label to show and read 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ElapsedText).getVisibility());
        assertEquals("00:00:02", text(main, R.id.ElapsedText));
        // the settings are refused while recording
        click(main, R.id.btnSetup);
        assertEquals(main.getString(R.string.message_recording_in_progress), ShadowToast.getTextOfLatestToast());
        // Real time passes before the stop press, so the recording has a nonzero length on the
        // camera.
        pause(1100);
        click(main, R.id.btnCapture);
        assertEquals(1, rule.camera.getFiles().size());
        assertEquals(ICatchFileType.ICH_TYPE_VIDEO, rule.camera.getFiles().get(0).getFileType());
        assertEquals(View.GONE, main.findViewById(R.id.ElapsedText).getVisibility());
    }

    @Test
    public void timeLapseNeedsAnIntervalChosenInTheSettingsMenu() {
        Main main = start();
        // Time-lapse with no interval chosen must be refused with a toast and no file.
        click(main, R.id.btnTimelapse);
        click(main, R.id.btnCapture);
        assertEquals(main.getString(R.string.message_open_timelapse_inteval), ShadowToast.getTextOfLatestToast());
        assertTrue(rule.camera.getFiles().isEmpty());

        click(main, R.id.btnSetup);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMainMenu).getVisibility());
        android.widget.ListView menu = main.findViewById(R.id.settingList);
        // rows: time-lapse mode, interval
        assertEquals(2, menu.getAdapter().getCount());
        // Position 1, id 1 is the interval row.
        menu.performItemClick(null, 1, 1);
        choose(2); // 2 s
        // The row text updates in place to show the chosen interval.
        assertEquals(main.getString(R.string.setting_timelapse_interval) + ": 2s", menu.getAdapter().getItem(1));
        click(main, R.id.btnBack); // closes the menu
        assertEquals(View.GONE, main.findViewById(R.id.layoutMainMenu).getVisibility());

        // With an interval set, a start and stop press produce a single video file.
        pause(1100);
        click(main, R.id.btnCapture);
        pause(1100);
        click(main, R.id.btnCapture);
        assertEquals(1, rule.camera.getFiles().size());
        assertEquals(ICatchFileType.ICH_TYPE_VIDEO, rule.camera.getFiles().get(0).getFileType());
    }

    @Test
    public void selfTimerCountsDownBeforeThePhoto() {
        Main main = start();
        click(main, R.id.btnMode);
        assertEquals(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE, rule.camera.getPreviewMode());
        click(main, R.id.delayButton);
        // Item 1 in the delay dialog is the 3-second timer, as the label check confirms.
        choose(1);
        assertEquals("3s", text(main, R.id.delayValue));
        click(main, R.id.btnCapture);
        // The countdown shows 3 right after the press.
        assertEquals("3", text(main, R.id.countdownText));
        // After 2.1 s of looper time it reads 1 and no photo has been taken yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("1", text(main, R.id.countdownText));
        assertTrue(rule.camera.getFiles().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last second ends the countdown; the capture finishes off the main thread, hence the
        // wait.
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1, 3000));
    }

    @Test
    public void zoomStaysWithinTheCameraRange() {
        Main main = start();
        // 35 presses go past both ends of the range, so the label must stop at x4.0 and later at
        // x1.0.
        for (int i = 0; i < 35; i++) {
            click(main, R.id.zoom_in_btn);
        }
        assertEquals("x4.0", text(main, R.id.zoom_txt));
        for (int i = 0; i < 35; i++) {
            click(main, R.id.zoom_out_btn);
        }
        assertEquals("x1.0", text(main, R.id.zoom_txt));

        ZoomBar bar = main.findViewById(R.id.zoomBar);
        // setProgress alone does not send the zoom, so the listener's onStopTrackingTouch is
        // called by hand. Progress 25 shows as x2.5 and the camera's ratio reads 25, so the ratio
        // is in tenths.
        bar.setProgress(25);
        SeekBar.OnSeekBarChangeListener listener = shadowOf((SeekBar) bar).getOnSeekBarChangeListener();
        listener.onStopTrackingTouch(bar);
        assertTrue(waitFor(() -> "x2.5".equals(text(main, R.id.zoom_txt)), 3000));
        assertEquals(25, new com.dravivia.icam.sportdv.app.camera.CameraApi().getCurrentZoomRatio());
    }

    @Test
    public void changesImageAndVideoSize() {
        Main main = start();
        click(main, R.id.resolutionButton);
        choose(4); // 1280x720 60
        assertEquals("720P 60", text(main, R.id.resolutionButton));
        // 4K is kept for the recording: the camera keeps streaming at its own size meanwhile
        click(main, R.id.resolutionButton);
        // Choosing 4K changes only the label; the camera stays at 1280x720 60 until recording
        // starts.
        choose(0);
        assertEquals("4K", text(main, R.id.resolutionButton));
        assertEquals("1280x720 60", new com.dravivia.icam.sportdv.app.camera.CameraApi().getVideoSize());
        click(main, R.id.btnCapture);
        // Starting the recording applies 3840x2160 30.
        assertEquals("3840x2160 30", new com.dravivia.icam.sportdv.app.camera.CameraApi().getVideoSize());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recordingTimeText).getVisibility());

        pause(1100);
        click(main, R.id.btnCapture);
        // After stopping, the camera video size reads 1920x1080 30.
        assertEquals("1920x1080 30", new com.dravivia.icam.sportdv.app.camera.CameraApi().getVideoSize());
        // In still mode the same dialog lists image sizes; item 3 is labelled 2M.
        click(main, R.id.btnMode);
        click(main, R.id.resolutionButton);
        choose(3); // 1920x1080
        assertEquals("2M", text(main, R.id.resolutionButton));
    }

    @Test
    public void withoutAnSdCardCaptureAndPlaybackAreRefused() {
        // Set before start() so the startup check already sees no card.
        rule.camera.setSdCardInserted(false);
        Main main = start();
        assertEquals(main.getString(R.string.message_sd_card_not_exist), alertMessage());
        click(main, R.id.btnCapture);
        assertFalse(new control.ModeState().isMovieRecording());
        click(main, R.id.btnPlayback);
        assertEquals(main.getString(R.string.message_sd_card_not_ready), alertMessage());
        // Playback must not launch when the card is not ready.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFullCardRaisesTheAlertAndRefusesRecording() {
        Main main = start();
        rule.camera.fillCard();
        assertTrue(waitFor(() -> main.getString(R.string.message_sd_card_full).equals(alertMessage()), 2000));
        // Clears the startup alert, so the next alertMessage can only come from the capture press.
        ShadowAlertDialog.reset();
        click(main, R.id.btnCapture);
        assertEquals(main.getString(R.string.message_sd_card_full), alertMessage());
        assertFalse(new control.ModeState().isMovieRecording());
    }

    @Test
    public void playbackTakesTheCameraOver() {
        Main main = start();
        // While previewing, Main holds exactly one capture-complete listener; opening playback
        // must remove it.
        assertEquals(1, rule.camera.listenerCount(SimulatedCamera.EVENT_CAPTURE_COMPLETE));
        click(main, R.id.btnPlayback);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PbMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, rule.camera.listenerCount(SimulatedCamera.EVENT_CAPTURE_COMPLETE));
    }

    @Test
    public void backDisconnectsTheCamera() {
        Main main = start();
        click(main, R.id.btnBack);
        // Back finishes the activity off the main thread, hence polling up to 4 s.
        assertTrue(waitFor(main::isFinishing, 4000));
        assertFalse(CameraConnector.isConnected());
        // Disconnecting also closes every session on the simulated camera.
        assertEquals(0, rule.camera.openSessions());
    }

    @Test
    public void losingTheSessionMidPreviewDisconnects() {
        Main main = start();
        Preview preview = main.findViewById(R.id.preview);
        assertTrue(waitFor(() -> preview.frame != null, 3000));
        // Dropping the connection mid-stream must lead to the Wi-Fi toast and a disconnected
        // connector.
        rule.camera.dropConnection();
        assertTrue(waitFor(() -> main.getString(R.string.message_wifi_disconnected).equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertFalse(CameraConnector.isConnected());
    }

    @Test
    public void aLowBatteryEventRaisesTheAlert() {
        Main main = start();
        // A battery level of 20 sends an event that raises the low-battery alert, so the test
        // polls for it.
        rule.camera.setBatteryLevel(20);
        assertTrue(waitFor(() -> main.getString(R.string.message_battery_low).equals(alertMessage()), 2000));
    }
}
