/*
 * Drives the H9S V2 live screen against the camera that WifiCameraRule runs, reusing click and
 * mode from H9sV2ScreensTest and idle and text from H9sLiveTest. start() opens the screen with
 * both live-mode extras false, then idles 2 s so the stream and camera state are ready. Tests read
 * private fields by reflection (moviePlayer, currentMode) and compare the screen's mode number
 * with the files the camera holds and with values read back through a new CameraApi. Every two
 * shutter presses are separated by a real 1.1 s sleep.
 */
package h9s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static h9s.H9sV2ScreensTest.click;
import static h9s.H9sV2ScreensTest.mode;
import static wifi.WifiCameraRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.ExtendComponent.CursorWheelLayout;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2NewActivity;
import com.dravivia.icam.sportdv.app.activity.PbMainActivity;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.lannotix.wificam.customer.type.ICatchFileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import core.Wifi;
import standin.media.ShadowEZMoviePlayer;
import wifi.WifiCameraRule;

/** MainH9sV2NewActivity: RTSP view, the mode wheel, shutter, settings panel, zoom, playback, back. */
@RunWith(RobolectricTestRunner.class)
public class V2NewScreenTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();

    private MainH9sV2NewActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainH9sV2NewActivity.class)
                .putExtra("hasLiveFucOfICatch", false).putExtra("mIsLiveMode", false);
        MainH9sV2NewActivity a = Robolectric.buildActivity(MainH9sV2NewActivity.class, intent).setup().get();
        H9sLiveTest.idle(2000);
        return a;
    }

    /**
     * Clicks a row without a view, with the position also as the id. The 100 ms idle lets the
     * camera call and screen update that follow run.
     */
    private static void pick(MainH9sV2NewActivity a, int listId, int row) {
        ListView list = a.findViewById(listId);
        list.performItemClick(null, row, row);
        H9sLiveTest.idle(100);
    }

    @Test
    public void playsTheCameraRtspStreamAndPicksModesOnTheWheel() {
        MainH9sV2NewActivity a = start();
        EZMoviePlayer player = ReflectionHelpers.getField(a, "moviePlayer");
        ShadowEZMoviePlayer shadow = Shadow.extract(player);
        // The player must open exactly this RTSP address, as a live source.
        assertEquals("rtsp://127.0.0.1/H264?W=640&H=360&BR=1000000&FPS=25", shadow.playback.path);
        assertTrue(shadow.playback.live);
        assertTrue(waitFor(() -> shadow.playback.frames > 2, 3000)); // the camera's stream
        // The decoded height matches the H value in the address.
        assertEquals(360, shadow.playback.height);

        CursorWheelLayout wheel = a.findViewById(R.id.cursor_wheel);
        wheel.setSelection(1); // photo
        H9sLiveTest.idle(500);
        assertEquals(1, (int) ReflectionHelpers.getField(a, "currentMode")); // still preview
        // Photo mode shows only the image size list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_size_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_size_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.timer_delay_list).getVisibility());
        wheel.setSelection(2); // self-timer photo
        H9sLiveTest.idle(500);
        // Self-timer mode adds the delay list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.timer_delay_list).getVisibility());
        wheel.setSelection(0); // video
        H9sLiveTest.idle(500);
        assertEquals(3, (int) ReflectionHelpers.getField(a, "currentMode")); // video preview
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_size_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.image_size_list).getVisibility());
    }

    /** The capture state machine: 3 -> 4 -> 3 (video), 3 -> 7 -> 5 -> 7 (time-lapse), 1 -> 2 -> 1 (photo). */
    @Test
    public void shutterRecordsRunsATimeLapseAndTakesAPhoto() throws Exception {
        MainH9sV2NewActivity a = start();
        assertEquals(3, mode(a));
        click(a, R.id.shutter_button);
        assertEquals(4, mode(a));
        // No file exists while recording. It appears only after the stop press, within 3 s.
        assertTrue(rule.camera.getFiles().isEmpty());
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        assertEquals(3, mode(a));
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1, 3000));
        assertEquals(ICatchFileType.ICH_TYPE_VIDEO, rule.camera.getFiles().get(0).getFileType());

        click(a, R.id.timelapse_button);
        assertEquals(7, mode(a));
        Thread.sleep(1100);
        click(a, R.id.shutter_button); // no interval set on the camera
        // The toast text is the string with that resource id, and the mode stays 7.
        assertEquals(a.getString(2131690530), ShadowToast.getTextOfLatestToast());
        assertEquals(7, mode(a));
        // After this the photo must be the third file, index 2, following the video and the
        // time-lapse.
        H9sV2ScreensTest.timeLapse(a, rule);

        ((CursorWheelLayout) a.findViewById(R.id.cursor_wheel)).setSelection(1);
        H9sLiveTest.idle(500);
        assertEquals(1, mode(a));
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        H9sLiveTest.idle(600);
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 3 && mode(a) == 1, 3000));
        assertEquals(ICatchFileType.ICH_TYPE_IMAGE, rule.camera.getFiles().get(2).getFileType());
    }

    @Test
    public void settingsPanelSetsTheCameraAndTheSelfTimer() throws Exception {
        MainH9sV2NewActivity a = start();
        // CameraApi reads values from the camera itself, so each pick is checked on the camera,
        // not on the screen.
        CameraApi camera = new CameraApi();
        // Flip is pressed again before each of the following picks.
        click(a, R.id.flip_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.settings_panel_2).getVisibility());
        int wb = camera.getWhiteBalance();
        pick(a, R.id.white_balance_list, 2);
        // Only a change is asserted, since the value behind row 2 is not named.
        assertNotEquals(wb, camera.getWhiteBalance());
        int lf = camera.getLightFrequency();
        click(a, R.id.flip_button);
        pick(a, R.id.frequency_list, 1);
        assertNotEquals(lf, camera.getLightFrequency());
        click(a, R.id.flip_button);
        pick(a, R.id.video_size_list, 4);
        // Row 4 of the video size list must store 1280x720 60.
        assertEquals("1280x720 60", camera.getVideoSize());
        click(a, R.id.flip_button);
        // The settings label closes the panel.
        click(a, R.id.settings_label);
        assertEquals(View.GONE, a.findViewById(R.id.settings_panel_2).getVisibility());

        ((CursorWheelLayout) a.findViewById(R.id.cursor_wheel)).setSelection(2); // self-timer photo
        H9sLiveTest.idle(500);
        String is = camera.getImageSize();
        pick(a, R.id.image_size_list, 1);
        assertNotEquals(is, camera.getImageSize());
        pick(a, R.id.timer_delay_list, 1); // 3 s
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        // The countdown shows 3, and no file exists until 3.6 s of looper time have passed.
        assertEquals("3", H9sLiveTest.text(a, R.id.countdown_text));
        assertTrue(rule.camera.getFiles().isEmpty());
        H9sLiveTest.idle(3600);
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1, 3000));
    }

    /** Stopping a still time-lapse (8 -> 6 -> 8) says that it stopped. */
    @Test
    public void stillTimeLapseStopSaysStopped() throws Exception {
        app.flow.CaptureModeManager.getInstance().setMode(1); // still time-lapse
        // An interval of 2 is set on the camera first, so the start press is not refused as in the
        // other time-lapse test.
        new CameraApi().setValue(SimulatedCamera.PROP_TIMELAPSE_INTERVAL, 2);
        MainH9sV2NewActivity a = start();
        click(a, R.id.timelapse_button);
        assertEquals(8, mode(a));
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        assertEquals(6, mode(a));
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        assertEquals(8, mode(a));
        assertEquals("Time-lapse stopped.", ShadowToast.getTextOfLatestToast());
    }

    /** Downloads go to the folder named after the camera's Wi-Fi, which the phone is on. */
    @Test
    public void downloadFolderIsTheCamerasSsid() {
        // The phone joins H9S_CAM before start, and that SSID names the path stored in GlobalApp's
        // firmwareVersion field.
        Wifi.joined("H9S_CAM");
        start();
        assertEquals("/DCIM/WIT/EziCam/H9S_CAM/", GlobalApp.getInstance().firmwareVersion);
    }

    @Test
    public void zoomPlaybackAndBack() {
        MainH9sV2NewActivity a = start();
        click(a, R.id.zoom_in_button);
        click(a, R.id.zoom_in_button);
        // Two presses bring the camera's zoom ratio to 12.
        assertEquals(12, new CameraApi().getCurrentZoomRatio());
        click(a, R.id.pb_button);
        assertEquals(PbMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.image_show_back_btn); // closes the mode list first
        assertEquals(View.GONE, a.findViewById(R.id.popup_layout).getVisibility());
        click(a, R.id.image_show_back_btn);
        assertTrue(waitFor(a::isFinishing, 4000));
        // Going back leaves no camera session open.
        assertEquals(0, rule.camera.openSessions());
    }

    /** A 4K size the camera refuses: recording does not start and the screen goes back to video preview. */
    @Test
    public void refusedHighResolutionSizeReturnsToVideoPreview() throws Exception {
        MainH9sV2NewActivity a = start();
        GlobalApp.getInstance().serialNumber = "3840x2160 15"; // offered by the app, not by this camera
        // With that size in serialNumber the press is refused: the mode stays 3 and no file is
        // made.
        click(a, R.id.shutter_button);
        assertEquals(3, mode(a));
        assertTrue(rule.camera.getFiles().isEmpty());
        Thread.sleep(1100);
        // Clearing the field lets the next press record.
        GlobalApp.getInstance().serialNumber = "";
        click(a, R.id.shutter_button); // a later press records
        assertEquals(4, mode(a));
    }

    /** The camera ends a recording by itself: the elapsed time stops and is hidden. */
    @Test
    public void cameraStoppingTheRecordingHidesTheElapsedTime() throws Exception {
        MainH9sV2NewActivity a = start();
        click(a, R.id.shutter_button);
        assertEquals(4, mode(a));
        H9sLiveTest.idle(1000);
        // Calls stopRecording on the camera by reflection, so the recording ends from the camera's
        // side.
        ReflectionHelpers.callInstanceMethod(rule.camera, "stopRecording");
        H9sLiveTest.idle(200);
        // The screen follows the camera back to video preview.
        assertEquals(3, mode(a));
        View elapsed = a.findViewById(R.id.record_timer_text);
        assertEquals(View.GONE, elapsed.getVisibility());
    }
}
