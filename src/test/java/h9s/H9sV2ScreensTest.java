/*
 * Drives the two camera preview screens under Robolectric against the simulated camera held by
 * WifiCameraRule. Each check reads the screen's private currentMode field, its views, the files
 * the camera recorded, or the activity it starts next. start waits for the first preview frame
 * before anything else happens. click idles the main looper after each press, so work the press
 * posted has run before the test reads state. captureModes expects a fresh camera with no files
 * and mode 3, so it runs before settingsDelayZoomPlayback on the same screen. The leaving tests
 * check that camera sessions, the live publisher and the live clock are released.
 */
package h9s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.WifiCameraRule.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.H9sAPConnectActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9sActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9xActivity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2Activity;
import com.dravivia.icam.sportdv.app.activity.PbMainActivity;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.lannotix.wificam.customer.type.ICatchFileType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sytalia.Media.LiveStreamPublisher;
import standin.live.LivePlatformStandIn;
import wifi.WifiCameraRule;

/** MainForLiveH9sActivity and MainH9sV2Activity (one layout): preview, modes, settings, delay, zoom, playback, leaving for live. */
@RunWith(RobolectricTestRunner.class)
public class H9sV2ScreensTest {
    /**
     * The rule supplies the simulated camera for each test; rule.camera is read for its recorded
     * files and its open session count.
     */
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();

    @Before
    public void grant() {
        // Grants RECORD_AUDIO to the Robolectric application before every test, so each screen
        // starts with that permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Sends the two extras the screens read and runs setup, which creates, starts and resumes the
     * screen. The test fails unless the Preview view gets a frame within 3000 ms. live sets
     * mIsLiveMode; only v2InLiveModeLeavesForTheH9xLiveScreen passes true.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, boolean live) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("hasLiveFucOfICatch", true).putExtra("mIsLiveMode", live);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        Preview preview = c.get().findViewById(R.id.preview);
        assertTrue(waitFor(() -> preview.frame != null, 3000));
        H9sLiveTest.idle(300); // the screen's deferred set-up (sounds)
        return c;
    }

    static void click(Activity a, int id) {
        // performClick returns true only when the view has a click listener, so a click on a view
        // with no handler fails the test. The 100 ms idle runs whatever the click posted.
        assertTrue(a.findViewById(id).performClick());
        H9sLiveTest.idle(100);
    }

    static int mode(Activity a) {
        // Reads the private int currentMode by reflection; the values compared against it are the
        // mode codes named in the tests' own comments.
        return ReflectionHelpers.getField(a, "currentMode");
    }

    /** With a time-lapse interval set on the camera, the shutter runs a time-lapse (7 -> 5) and ends it (5 -> 7), leaving the second file. */
    static void timeLapse(Activity a, WifiCameraRule rule) throws Exception {
        // The interval is written to the simulated camera through CameraApi. The 1100 ms sleeps
        // keep more than a second between setting it, starting and stopping. The final count of 2
        // assumes the one video captureModes already left on the camera.
        new CameraApi().setValue(SimulatedCamera.PROP_TIMELAPSE_INTERVAL, 2);
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        assertEquals(5, mode(a));
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        assertEquals(7, mode(a));
        // The file count is polled for up to 3000 ms rather than read once, because the file can
        // appear after the click has returned.
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 2, 3000));
    }

    /** The capture state machine: 3 -> 4 -> 3 (video), 7 -> 5 -> 7 (time-lapse), the mode popup to 1, then 1 -> 2 -> 1 (photo). */
    private void captureModes(Activity a) throws Exception {
        assertEquals(3, mode(a));
        click(a, R.id.shutter_button);
        assertEquals(4, mode(a));
        click(a, R.id.toggle_button); // no mode change while recording
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        assertEquals(3, mode(a));
        // Only after the video file exists is its type checked; the list is empty until then.
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1, 3000));
        assertEquals(ICatchFileType.ICH_TYPE_VIDEO, rule.camera.getFiles().get(0).getFileType());

        click(a, R.id.timelapse_button); // 3 -> 7 -> 5 -> 7 with an interval set on the camera
        assertEquals(7, mode(a));
        timeLapse(a, rule);

        // The toggle opens the mode popup; mode_button_right has to be visible before clicking it
        // can have an effect.
        click(a, R.id.toggle_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mode_button_right).getVisibility());
        click(a, R.id.mode_button_right); // tag 4: still
        assertEquals(1, mode(a));
        Thread.sleep(1100);
        click(a, R.id.shutter_button);
        // Both conditions are polled together because the third file and the return to mode 1 can
        // each lag the shutter click. Index 2 is that newest file.
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 3 && mode(a) == 1, 3000));
        assertEquals(ICatchFileType.ICH_TYPE_IMAGE, rule.camera.getFiles().get(2).getFileType());
    }

    /**
     * Runs on a screen that captureModes left in photo mode. It opens and closes the settings
     * menu, picks a delay, zooms, and opens playback.
     */
    private void settingsDelayZoomPlayback(Activity a) {
        click(a, R.id.flip_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.popup_layout).getVisibility());
        assertTrue(((ListView) a.findViewById(R.id.popup_list_view)).getAdapter().getCount() > 0);
        click(a, R.id.image_show_back_btn); // closes the menu
        assertEquals(View.GONE, a.findViewById(R.id.popup_layout).getVisibility());

        click(a, R.id.options_button);
        AlertDialog delay = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 2 of the delay dialog is the one whose label then reads 5s.
        shadowOf(delay).clickOnItem(2);
        H9sLiveTest.idle(100);
        assertEquals("5s", H9sLiveTest.text(a, R.id.delay_label));

        // The zoom ratio is read back from the camera after each step. It is 12 after two zoom-ins
        // and 11 after one zoom-out, so each click moves it by one.
        click(a, R.id.zoom_in_button);
        click(a, R.id.zoom_in_button);
        assertEquals(12, new CameraApi().getCurrentZoomRatio());
        click(a, R.id.zoom_out_button);
        assertEquals(11, new CameraApi().getCurrentZoomRatio());

        click(a, R.id.pb_button);
        // Robolectric does not launch the playback screen; only the intent the screen started is
        // checked.
        assertEquals(PbMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h9sCapturesAndSets() throws Exception {
        Activity a = start(MainForLiveH9sActivity.class, false).get();
        captureModes(a);
        settingsDelayZoomPlayback(a);
    }

    @Test
    public void v2CapturesAndSets() throws Exception {
        Activity a = start(MainH9sV2Activity.class, false).get();
        captureModes(a);
        settingsDelayZoomPlayback(a);
    }

    /** A recording that spans a pause and resume stops counting when it is stopped. */
    @Test
    public void v2RecordingAcrossAPauseStopsItsCounter() throws Exception {
        ActivityController<MainH9sV2Activity> v2 = start(MainH9sV2Activity.class, false);
        click(v2.get(), R.id.shutter_button);
        assertEquals(4, mode(v2.get()));
        v2.pause().resume();
        H9sLiveTest.idle(300);
        Thread.sleep(1100);
        click(v2.get(), R.id.shutter_button);
        assertEquals(3, mode(v2.get()));
        H9sLiveTest.idle(3000);
        // The cast to int pins the generic return of getField so assertEquals compares two ints.
        assertEquals(0, (int) ReflectionHelpers.getField(v2.get(), "beginCount"));
    }

    /** Without live mode, the live button leads to the hotspot set-up (H9sAPConnectActivity). */
    @Test
    public void liveButtonWithoutLiveModeGoesToTheHotspot() {
        ActivityController<MainForLiveH9sActivity> h9s = start(MainForLiveH9sActivity.class, false);
        click(h9s.get(), R.id.toggle_button);
        click(h9s.get(), R.id.mode_button_left); // tag 6
        // The H9s screen is already finishing when the click returns. The V2 screen below is
        // polled for up to 3000 ms and destroyed before its next started intent is read.
        assertTrue(h9s.get().isFinishing());
        assertEquals(H9sAPConnectActivity.class.getName(), shadowOf(h9s.get()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainH9sV2Activity> v2 = start(MainH9sV2Activity.class, false);
        click(v2.get(), R.id.toggle_button);
        click(v2.get(), R.id.mode_button_left);
        assertTrue(waitFor(v2.get()::isFinishing, 3000));
        v2.pause().stop().destroy();
        assertEquals(H9sAPConnectActivity.class.getName(), shadowOf(v2.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving V2 while it streams live ends the stream and its clock. */
    @Test
    public void leavingV2MidLiveStopsThePublisher() {
        LivePlatformStandIn.start();
        // LivePlatformStandIn.start() is called before the screen is built so it is running when
        // publishing begins.
        ActivityController<MainH9sV2Activity> v2 = start(MainH9sV2Activity.class, false);
        String pushUrl = "rtmp://127.0.0.1/live/v2";
        // Calls the private onActivityResult directly, with request and result code 1 and the
        // extras a live set-up screen returns: pushUrl, livePlatform 2 and videoId. This starts
        // publishing to pushUrl.
        ReflectionHelpers.callInstanceMethod(v2.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("pushUrl", pushUrl)
                        .putExtra("livePlatform", 2).putExtra("videoId", "1")));
        H9sLiveTest.idle(200);
        // Polls for up to 5000 ms until the most recent LiveStreamPublisher targets this URL and
        // reports STATE_PUBLISHING; the instance is kept so later checks look at this one.
        assertTrue(waitFor(() -> LiveStreamPublisher.last() != null && pushUrl.equals(LiveStreamPublisher.last().getUrl())
                && LiveStreamPublisher.last().state() == LiveStreamPublisher.STATE_PUBLISHING, 5000));
        LiveStreamPublisher publisher = LiveStreamPublisher.last();
        // Destroying mid-stream must bring that publisher to STATE_IDLE within 3000 ms and leave
        // no liveTimeTask callback queued on the screen's messageHandler.
        v2.pause().stop().destroy();
        assertTrue(waitFor(() -> publisher.state() == LiveStreamPublisher.STATE_IDLE, 3000));
        android.os.Handler handler = ReflectionHelpers.getField(v2.get(), "messageHandler");
        assertTrue("the live clock stopped", !handler.hasCallbacks(ReflectionHelpers.getField(v2.get(), "liveTimeTask")));
    }

    /** In live mode V2 hands the camera over to the H9x live screen. */
    @Test
    public void v2InLiveModeLeavesForTheH9xLiveScreen() {
        // This test alone starts the screen with live true. After the live tag the mode is 9, the
        // screen finishes within 6000 ms, and no camera session stays open before the H9x live
        // screen is started.
        ActivityController<MainH9sV2Activity> v2 = start(MainH9sV2Activity.class, true);
        click(v2.get(), R.id.toggle_button);
        click(v2.get(), R.id.mode_button_left); // tag 6: live
        assertEquals(9, mode(v2.get()));
        assertTrue(waitFor(v2.get()::isFinishing, 6000));
        assertEquals(0, rule.camera.openSessions());
        v2.pause().stop().destroy();
        assertEquals(MainForLiveH9xActivity.class.getName(), shadowOf(v2.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
