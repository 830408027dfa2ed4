package pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.activity.MultiPbActivity;
import com.lannotix.panorama.ui.activity.PreviewGLActivity;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sytalia.GL.GLView;
import standin.media.ShadowGLView;
import standin.pancam.PancamCamera;
import standin.pancam.ShadowJPancamGL;

/*
 * Its own sandbox (a Config of its own): the camera and panorama stand-ins' state these tests
 * leave stays out of the other test classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "preview")
public class PreviewGLTest {
    private final java.util.Properties settings = (java.util.Properties) System.getProperties().clone();
    private SimulatedCamera camera;

    @Before
    public void camera() throws Exception {
        PancamCamera.start();
        System.setProperty(CameraConnector.HOST_PROPERTY, "127.0.0.1");
        SimulatedCamera.get().dropConnection(); // sessions to the last test's camera are lost
        // Keeps the freshly reset camera so tests can read its preview mode and file list
        // directly.
        camera = SimulatedCamera.reset();
    }

    @After
    public void cameraGoesAway() {
        SimulatedCamera.get().dropConnection();
        session.SessionManager.getInstance().getCurrentSession(); // the lost session is closed
        // This replaces the whole property set, which also drops HOST_PROPERTY and anything else
        // the test added.
        System.setProperties(settings);
    }

    /** Opens the screen as Android does and gives it its GL surface, which starts the preview. */
    private PreviewGLActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewGLActivity.class);
        PreviewGLActivity activity = Robolectric.buildActivity(PreviewGLActivity.class, intent).setup().get();
        GLView gl = activity.findViewById(R.id.gl_surfaceview);
        SurfaceHolder holder = shadowOf(gl).getFakeSurfaceHolder();
        // The GLView is itself one of the registered callbacks and is skipped; only the other
        // callbacks get surfaceCreated, and they are what start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(gl).getFakeSurfaceHolder().getCallbacks()) {
            if (callback != gl) callback.surfaceCreated(holder);
        }
        // Lets the preview start-up work that was posted to the main looper run before a test
        // looks at the screen.
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the paused main looper clock by 100 ms, so delayed posts that fall due within
        // that time run too, and not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(PreviewGLActivity a, int id) {
        // This throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void livePreviewOpensTheCamerasStreamThroughThePanoramaSdk() throws Exception {
        // The frame listener is registered before the screen opens, so the first frames the
        // preview renders are counted.
        java.util.List<Double> shown = VideoPlaybackTest.framesShown();
        PreviewGLActivity a = open();
        assertEquals(a.getString(R.string.toast_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.preview_mode_video), text(a, R.id.txtStatus));
        // The capture button shows the camera's current video size and frame rate, here the
        // SimulatedCamera's setting after reset.
        assertEquals("1920x1080 30", text(a, R.id.btn_start_capture));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.tv_loading).getVisibility());
        // This waits for at most 200 rounds of 20 ms without idling the looper, because the frame
        // list is filled by the panorama SDK's event listener and not through the main looper.
        for (int i = 0; i < 200 && shown.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertTrue("the camera's H.264 frames are decoded and rendered", shown.size() >= 2);
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sevenProjections() {
        PreviewGLActivity a = open();
        ShadowGLView gl = Shadow.extract(a.findViewById(R.id.gl_surfaceview));
        // The list order must match the projection dialog's items, 0 to 6, and ShadowGLView.mode
        // records the projection name the view was last set to.
        String[] modes = {"plan", "ring", "sphere", "ringOuter", "sphereOuter", "planet", "glass"};
        for (int i = 0; i < modes.length; i++) {
            a.findViewById(R.id.btn_model_icon).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(i);
            idle();
            assertEquals(modes[i], gl.mode);
            // Items 2, 4 and 6 (sphere, sphereOuter, glass) lock the screen to portrait, and every
            // other projection follows the sensor.
            assertEquals(i == 2 || i == 4 || i == 6 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
            assertFalse(dialog.isShowing());
        }
    }

    /** The play button goes video to photo and back; the preview restarts in the camera's matching mode. */
    @Test
    public void switchesCameraModeUnlessRecording() {
        PreviewGLActivity a = open();
        // Each click on play flips the mode, from video to still and then back; the status label
        // and the camera's own preview mode must change together.
        a.findViewById(R.id.btn_play).performClick();
        assertEquals(a.getString(R.string.preview_mode_capture), text(a, R.id.txtStatus));
        assertEquals(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE, camera.getPreviewMode());
        a.findViewById(R.id.btn_play).performClick();
        assertEquals(a.getString(R.string.preview_mode_video), text(a, R.id.txtStatus));
        assertEquals(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE, camera.getPreviewMode());

        a.findViewById(R.id.btn_shoot).performClick(); // records: the toggle leaves the mode
        a.findViewById(R.id.btn_play).performClick();
        // With a recording in progress the click on play is ignored, so both the label and the
        // camera stay in video mode.
        assertEquals(a.getString(R.string.preview_mode_video), text(a, R.id.txtStatus));
        assertEquals(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE, camera.getPreviewMode());
    }

    /** The play button's switch opens the mode popup; its time-lapse choice is left by the play button for video. */
    @Test
    public void theModePopupOffersTimeLapse() {
        PreviewGLActivity a = open();
        a.findViewById(R.id.btn_play).performClick();
        // The popup is not part of the activity's views, so it is found through the application's
        // shadow as the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rb_planet).performClick();
        assertEquals(a.getString(R.string.preview_mode_timelapse), text(a, R.id.txtStatus));
        a.findViewById(R.id.btn_play).performClick(); // state 7
        assertEquals(a.getString(R.string.preview_mode_video), text(a, R.id.txtStatus));
    }

    @Test
    public void dragTurnsAndPinchZoomsThePreviewsRenderer() {
        GLView gl = open().findViewById(R.id.gl_surfaceview);
        // A one-finger drag from (100,50) to (180,50) reaches the renderer as a rotate with both
        // points; lastViewChange holds the renderer's last view call as text.
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 180, 50, 0));
        assertEquals("rotate 100.0,50.0 to 180.0,50.0", ShadowJPancamGL.lastViewChange);
        // The spread goes from 200 px down to 100 px, which gives a locate value of 1/1.1, worked
        // out here in float exactly as the renderer receives it.
        gl.dispatchTouchEvent(VideoPlaybackTest.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        gl.dispatchTouchEvent(VideoPlaybackTest.twoFingers(MotionEvent.ACTION_MOVE, 100));
        assertEquals("locate " + (1 / 1.1f), ShadowJPancamGL.lastViewChange);
    }

    @Test
    public void shutterTakesAPhotoOrRecords() {
        PreviewGLActivity a = open();
        // The file count is taken first, because the camera may already hold files; one recording
        // and one photo must add exactly two.
        int files = camera.getFiles().size();
        a.findViewById(R.id.btn_shoot).performClick();
        // The screen opens in video mode, so the first shutter press starts a recording and the
        // second stops it.
        assertTrue(CameraConnector.getControl().isMovieRecording());
        a.findViewById(R.id.btn_shoot).performClick();
        assertFalse(CameraConnector.getControl().isMovieRecording());
        a.findViewById(R.id.btn_play).performClick(); // photo mode
        a.findViewById(R.id.btn_shoot).performClick();
        assertEquals(files + 2, camera.getFiles().size());
    }

    @Test
    public void videoSizeAndSettings() {
        PreviewGLActivity a = open();
        a.findViewById(R.id.btn_start_capture).performClick();
        // Item 0 of the size dialog is 3840x2160 at 30 fps; the choice is written to the camera's
        // property and also shown on the button.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("3840x2160 30", CameraConnector.getControl().getStringProperty(SimulatedCamera.PROP_VIDEO_SIZE));
        assertEquals("3840x2160 30", text(a, R.id.btn_start_capture));

        // The settings button toggles the rl_model panel. Each row of the list shows a camera
        // setting with its current value.
        a.findViewById(R.id.btn_setting).performClick();
        ListView list = a.findViewById(R.id.lv_files);
        assertTrue(a.findViewById(R.id.rl_model).isShown());
        assertEquals(a.getString(R.string.preview_white_balance) + ": 1", list.getAdapter().getItem(0));
        // Tapping the white balance row moves the camera's value from 1 to 2, and the row is
        // redrawn with the new value.
        list.performItemClick(null, 0, 0);
        assertEquals(2, CameraConnector.getControl().getIntProperty(SimulatedCamera.PROP_WHITE_BALANCE));
        assertEquals(a.getString(R.string.preview_white_balance) + ": 2", list.getAdapter().getItem(0));
        a.findViewById(R.id.btn_setting).performClick();
        assertFalse(a.findViewById(R.id.rl_model).isShown());
    }

    @Test
    public void opensTheCamerasVideoList() {
        PreviewGLActivity a = open();
        a.findViewById(R.id.btn_multi_pb).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiPbActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLostSessionShowsItAndRefusesModeAndShutter() {
        // The connection is dropped before the screen opens, so the preview cannot start and the
        // loading view shows the connection-lost text.
        camera.dropConnection();
        PreviewGLActivity a = open();
        assertEquals(a.getString(R.string.preview_connection_lost), text(a, R.id.tv_loading));
        a.findViewById(R.id.btn_play).performClick(); // the state is unknown: nothing switches
        a.findViewById(R.id.btn_shoot).performClick();
        assertEquals(a.getString(R.string.toast_operation_failed), ShadowToast.getTextOfLatestToast());
        // The mode label keeps its default video text, because the play click switched nothing.
        assertEquals(a.getString(R.string.preview_mode_video), text(a, R.id.txtStatus));
    }
}
