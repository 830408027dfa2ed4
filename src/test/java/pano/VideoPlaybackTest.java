/*
 * Tests PanoramaVideoPbActivity, which plays a video stored on SimulatedCamera through the current
 * panorama session, and also MultiPbActivity's list of camera videos. The @Before method connects,
 * records one short clip, and makes that clip the only VideoItem in ImageCacheManager's videoList.
 * The player picks the clip from that list by the "curfilePosition" extra. framesShown() registers
 * a listener on the session and collects the presentation time of each rendered frame. waitFor()
 * polls in real time while idling the main looper, because decoding and rendering run on other
 * threads and their UI updates are posted back. twoFingers and framesShown are public static so
 * that PreviewGLTest can reuse them.
 */
package pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.activity.PanoramaVideoPbActivity;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.lannotix.wificam.customer.type.ICatchFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.camera.data.EventPayload;
import cache.ImageCacheManager;
import standin.pancam.PancamCamera;
import standin.pancam.ShadowJPancamGL;
import model.VideoItem;

/*
 * Its own sandbox (a Config of its own): the camera and panorama stand-ins' state that these tests
 * leave (sessions, recorded files) stays out of the other test classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "session")
public class VideoPlaybackTest {
    private ICatchFile video;

    private final java.util.Properties settings = (java.util.Properties) System.getProperties().clone();

    @Before
    public void cameraWithAVideo() throws Exception {
        PancamCamera.start(); // this sandbox's own panorama camera
        System.setProperty(CameraConnector.HOST_PROPERTY, "127.0.0.1");
        SimulatedCamera.get().dropConnection(); // sessions to the last test's camera are lost
        SimulatedCamera.reset();
        // The connection must succeed here, because getControl and the session used by framesShown
        // depend on it.
        assertTrue(CameraConnector.connect());
        ICatchWificamControl control = CameraConnector.getControl();
        assertTrue(control.startMovieRecord());
        assertTrue(control.stopMovieRecord());
        // The last listed file is taken to be the one just recorded.
        video = control.listFiles().get(control.listFiles().size() - 1);
        // The list is cleared first, so index 0 is this test's clip and not one left behind by an
        // earlier test in the same sandbox.
        ImageCacheManager.getInstance().videoList.clear();
        ImageCacheManager.getInstance().videoList.add(new VideoItem(new EventPayload(video.getFileHandle(), video.getFileType(),
                video.getFilePath(), video.getFileName(), video.getFileSize(), "", 30, 1920, 960, 0, 1)));
    }

    @After
    public void cameraGoesAway() {
        SimulatedCamera.get().dropConnection();
        session.SessionManager.getInstance().getCurrentSession(); // the lost session is closed
        System.setProperties(settings); // the other sandboxes' stand-ins stay where they are
    }

    /** Opens the screen; once its surface is there, playback starts. */
    private PanoramaVideoPbActivity open(boolean surface) {
        // The player finds the clip by its position 0 in ImageCacheManager's videoList.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaVideoPbActivity.class).putExtra("curfilePosition", 0);
        PanoramaVideoPbActivity activity = Robolectric.buildActivity(PanoramaVideoPbActivity.class, intent).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
        // Tests that pass false never give the player a surface, so playback never starts and only
        // the screen's other actions are exercised.
        if (surface) shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().iterator().next()
                .surfaceCreated(shadowOf(surfaceView).getFakeSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // This tries for at most 200 rounds of 20 ms, about four seconds, idling the looper each
        // round; the final assert turns a timeout into a test failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void clickDialogButton(int which) {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The presentation times, in seconds, of the frames the panorama SDK renders from now on. */
    public static List<Double> framesShown() throws Exception {
        // A CopyOnWriteArrayList is used because the listener adds frame times on the SDK's thread
        // while the test reads the list on its own thread.
        final List<Double> shown = new CopyOnWriteArrayList<>();
        // The current session must already exist, so this is called only after @Before has
        // connected; each call registers one more listener.
        session.SessionManager.getInstance().getCurrentSession().getPanoramaSession().getControl()
                .addEventListener(0, event -> shown.add(event.getDoubleValue1()));
        return shown;
    }

    @Test
    public void playsTheCameraVideoPausesAndResumes() throws Exception {
        List<Double> shown = framesShown();
        PanoramaVideoPbActivity activity = open(true);
        assertEquals(video.getFileName(), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The label shows position/duration in mm:ss; at the start the position is 0 and the
        // clip's length rounds to one second.
        assertEquals("00:00/00:01", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        waitFor(() -> shown.size() >= 2); // H.264 from the camera, decoded and rendered
        activity.findViewById(R.id.play).performClick();
        // The 150 ms let frames that were already in flight arrive before the paused count is
        // taken; after that, 300 ms must pass with no new frame.
        Thread.sleep(150);
        int paused = shown.size();
        Thread.sleep(300);
        assertEquals(paused, shown.size());
        activity.findViewById(R.id.play).performClick();
        waitFor(() -> shown.size() > paused);
    }

    @Test
    public void seekingBackReplaysFromThere() throws Exception {
        List<Double> shown = framesShown();
        PanoramaVideoPbActivity activity = open(true);
        // This waits until playback has passed 0.4 s, so that a seek to 0.1 s is clearly
        // backwards.
        waitFor(() -> !shown.isEmpty() && shown.get(shown.size() - 1) >= 0.4);
        int before = shown.size();
        android.widget.SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Progress is in hundredths of a second, so 10 is 0.1 s; the seek itself happens when
        // tracking stops, which is why both callbacks are called.
        seekBar.setProgress(10);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> shown.subList(before, shown.size()).stream().anyMatch(pts -> pts >= 0.1 && pts < 0.4));
        // Frames shown after the seek must fall from 0.1 s onward, and none may come from before
        // the seek point.
        assertTrue("nothing before the seek point", shown.subList(before, shown.size()).stream().noneMatch(pts -> pts < 0.1));
    }

    @Test
    public void dragTurnsAndPinchZoomsTheView() throws Exception {
        List<Double> shown = framesShown();
        PanoramaVideoPbActivity activity = open(true);
        waitFor(() -> !shown.isEmpty());
        View surface = activity.findViewById(R.id.surfaceView);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A one-finger drag from (10,10) to (50,10) reaches the renderer as a rotate that carries
        // both points.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
        assertEquals("rotate 10.0,10.0 to 50.0,10.0", ShadowJPancamGL.lastViewChange);
        surface.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        surface.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100)); // half the spread: zoom 2.2 x 0.5
        assertEquals("locate " + (1 / 1.1f), ShadowJPancamGL.lastViewChange);
    }

    /** Two fingers, the second spread px to the right of the first. */
    public static MotionEvent twoFingers(int action, float spread) {
        // The first pointer keeps id 0 and sits at (0,0); the second has id 1 and is spread px to
        // the right at y=0; the down time is 0 and the event time 20.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = spread;
        return MotionEvent.obtain(0, 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The panorama SDK's frame and end events move the bar, enable it again after resume, and reset the screen. */
    @Test
    public void theBarFollowsPlaybackAndTheEndResetsTheScreen() throws Exception {
        PanoramaVideoPbActivity activity = open(true);
        android.widget.SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Pausing disables the bar. After resume, the bar is enabled again once frame events move
        // its progress.
        activity.findViewById(R.id.play).performClick();
        assertFalse(seekBar.isEnabled());
        activity.findViewById(R.id.play).performClick();
        waitFor(() -> seekBar.isEnabled() && seekBar.getProgress() > 0);
        // At the end of the clip, the bar returns to 0 and is disabled, and the time label returns
        // to its starting text.
        waitFor(() -> seekBar.getProgress() == 0 && !seekBar.isEnabled()); // the clip's end
        assertEquals("00:00/00:01", ((TextView) activity.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void deletesTheVideoOnTheCamera() throws Exception {
        // No surface is given because deleting does not need playback.
        final PanoramaVideoPbActivity activity = open(false);
        activity.findViewById(R.id.btn_switch_mode).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // the code's OK
        // Finishing is the signal that the delete has completed; by then the file must be gone
        // from the camera and the clip removed from the shared videoList.
        waitFor(() -> activity.isFinishing());
        assertFalse(CameraConnector.getControl().listFiles().contains(video));
        assertTrue(ImageCacheManager.getInstance().videoList.isEmpty());
    }

    @Test
    public void downloadsTheVideoAndACancelledRepeatKeepsIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // External storage is reported as mounted, and StatFs figures are registered for its root,
        // so the screen's storage queries get answers inside the sandbox.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        PanoramaVideoPbActivity activity = open(false);
        activity.findViewById(R.id.btn_reset_view).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // background download
        // The expected download location under external storage, named after the camera's file.
        final File saved = new File(root, "DCIM/Acme/PanoView/360Cam/video/" + video.getFileName());
        // The download is complete when the saved file has the camera file's full size and
        // DownloadState.downloading is false; the final toast must report where it was saved.
        waitFor(() -> saved.length() == video.getFileSize() && !state.DownloadState.downloading);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
        // a cancelled second download of the same clip keeps the first
        activity.findViewById(R.id.btn_reset_view).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // the same file again, to a path of its own
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // A second download of a file already saved goes to a "(1)" path instead of overwriting;
        // this relies on the name ending in the upper-case .MP4 extension.
        File again = new File(saved.getPath().replace(".MP4", "(1).MP4"));
        waitFor(() -> again.exists());
        java.util.ArrayList<View> cancel = new java.util.ArrayList<>();
        // The progress dialog's cancel button is found by the platform's cancel text and clicked
        // once the second file exists; the first download must keep its full size.
        progress.getWindow().getDecorView().findViewsWithText(cancel, activity.getString(android.R.string.cancel), View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video.getFileSize(), saved.length());
    }

    @Test
    public void aLostCameraSessionRefusesToPlay() {
        // The connection is dropped before the screen opens, so playback is refused with a toast
        // and the time label stays empty.
        SimulatedCamera.get().dropConnection();
        PanoramaVideoPbActivity activity = open(true);
        assertEquals(activity.getString(R.string.toast_operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void seekingShowsTheTimeAndIsRefusedWhileNothingPlays() {
        PanoramaVideoPbActivity activity = open(false);
        android.widget.SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Progress 100 is one second, so the label shows 00:01; the duration shows 00:00 because
        // no clip has been loaded.
        seekBar.setProgress(100); // hundredths of a second, up to the bar's end while nothing plays
        assertEquals("00:01/00:00", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing playing, the seek is refused with a toast, and the bar keeps the position
        // the user set.
        assertEquals(activity.getString(R.string.toast_operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(100, seekBar.getProgress());
    }

    @Test
    public void theCameraVideoListOpensTheTappedVideo() {
        ICatchWificamControl control = CameraConnector.getControl();
        // A second clip is recorded, so the list holds two videos and position 1 is the new one.
        control.startMovieRecord();
        control.stopMovieRecord();
        com.lannotix.panorama.ui.activity.MultiPbActivity list =
                Robolectric.buildActivity(com.lannotix.panorama.ui.activity.MultiPbActivity.class).setup().get();
        android.widget.ListView files = list.findViewById(R.id.multi_pb_list);
        assertEquals(2, files.getAdapter().getCount());
        files.performItemClick(null, 1, 1);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PanoramaVideoPbActivity.class.getName(), play.getComponent().getClassName());
        // The player is built from the exact intent the list started, so the title shows the name
        // of the second file on the camera.
        PanoramaVideoPbActivity player = Robolectric.buildActivity(PanoramaVideoPbActivity.class, play).setup().get();
        assertEquals(control.listFiles().get(1).getFileName(), ((TextView) player.findViewById(R.id.title)).getText().toString());
    }
}
