/*
 * Opens each album playback screen under Robolectric with a generated media file passed as
 * download_video_play_path, then checks what the user sees as the main looper's clock is moved on
 * with AlbumTabTest.idle. GL views and players are checked through fields of ShadowGLView and
 * ShadowPlayer. Beyond play, pause and finishing at the end, the tests cover the VR view-mode
 * dialog, swiping between and sharing photos, and a video that fails to open. They also check that
 * closing a player ends its control-hiding thread or its playback.
 */
package album;

import static album.AlbumTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.EZPlayer;
import com.dravivia.icam.sportdv.app.activity.ImageShowActivity;
import com.dravivia.icam.sportdv.app.activity.PlayerVideoActivity;
import com.dravivia.icam.sportdv.app.activity.VRBitmapShowActivity;
import com.dravivia.icam.sportdv.app.activity.VRPlayerActivity;
import com.dravivia.icam.sportdv.app.activity.VRPlayerOnePlanModeActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sytalia.GL.GLView;
import standin.media.ShadowGLView;
import standin.media.ShadowPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static Intent play(Class<? extends Activity> screen, String path) {
        // Every screen here reads the path from this extra, the photo viewer included.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("download_video_play_path", path);
    }

    @Test
    public void planModePlayerPlaysPausesAndClosesAtTheEnd() throws Exception {
        String path = Media.mp4("video/clip.mp4", 1280, 720, 3000);
        VRPlayerOnePlanModeActivity a = Robolectric.buildActivity(VRPlayerOnePlanModeActivity.class,
                play(VRPlayerOnePlanModeActivity.class, path)).setup().get();
        idle(60);
        ShadowGLView gl = Shadow.extract(a.findViewById(R.id.activity_localplay_vr_content));
        assertEquals("plan", gl.mode);
        assertEquals("00:03", ((TextView) a.findViewById(R.id.activity_detail_vr_duration)).getText().toString());
        idle(1500);
        SeekBar bar = a.findViewById(R.id.activity_detail_vr_seekbar);
        // At 1.5 s of a 3 s clip the bar reads 50, so it counts in hundredths of the duration.
        assertEquals(50, bar.getProgress());
        assertEquals("00:01", ((TextView) a.findViewById(R.id.activity_detail_vr_current_time)).getText().toString());

        // Clicking this view pauses playback and a second click resumes it; after 1 s paused, the
        // bar still reads 50.
        a.findViewById(R.id.activity_detail_player_seekbar).performClick();
        idle(1000);
        assertEquals("paused", 50, bar.getProgress());
        a.findViewById(R.id.activity_detail_player_seekbar).performClick();
        // Resumed at 1.5 s, 1.4 s later is 2.9 s and the screen is still open; 200 ms more passes
        // 3 s, the bar reaches 100 and the screen finishes.
        idle(1400);
        assertFalse(a.isFinishing());
        idle(200);
        assertEquals(100, bar.getProgress());
        assertTrue("closes at the end", a.isFinishing());
    }

    @Test
    public void moviePlayerShowsDurationAndProgressAndFinishesAtTheEnd() throws Exception {
        String path = Media.mp4("video/movie.mp4", 1920, 1080, 2000);
        EZPlayer a = Robolectric.buildActivity(EZPlayer.class, play(EZPlayer.class, path)).setup().get();
        idle(100);
        assertEquals("00:02", ((TextView) a.findViewById(R.id.tv_duration)).getText().toString());
        SeekBar bar = a.findViewById(R.id.pb_progress);
        // After 100 ms the 2 s movie's bar reads 5, since this bar also counts in hundredths: 0.1
        // s of 2 s.
        assertEquals(5, bar.getProgress());
        a.findViewById(R.id.iv_bottombtn_play).performClick();
        idle(1000);
        assertEquals("paused", 5, bar.getProgress());
        a.findViewById(R.id.iv_bottombtn_play).performClick();
        idle(1000);
        // Play resumes from 0.1 s, and 1 s more gives 1.1 s, 55 of 100.
        assertEquals(55, bar.getProgress());
        // The last second passes the 2 s mark, and completion closes the screen.
        idle(1000);
        assertTrue("finishes on completion", a.isFinishing());
    }

    /** The dialog's labels name the view mode each row switches to. */
    @Test
    public void vrPlayerSwitchesAmongTheSevenModesAndStopCloses() throws Exception {
        // A 2:1 video under a 360Cam folder opens in the sphere mode.
        String path = Media.mp4("360Cam/video/pano.mp4", 1920, 960, 3000);
        VRPlayerActivity a = Robolectric.buildActivity(VRPlayerActivity.class, play(VRPlayerActivity.class, path)).setup().get();
        idle(100);
        GLView view = a.findViewById(R.id.gl_view);
        ShadowGLView gl = Shadow.extract(view);
        assertEquals("sphere", gl.mode);
        assertEquals("00:03", ((TextView) a.findViewById(R.id.total_time_text)).getText().toString());
        // Row i of the mode dialog must carry labels[i] and switch the GL view to modes[i]; the
        // dialog is opened again for each row.
        String[] modes = {"plan", "ring", "sphere", "ringOuter", "sphereOuter", "planet", "glass"};
        int[] labels = {R.string.panoramic, R.string.loop_inside, R.string.ball_inside, R.string.loop_outside,
                R.string.ball_outside, R.string.tiny_planet, R.string.VR_glasses};
        for (int i = 0; i < modes.length; i++) {
            a.findViewById(R.id.change_model_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ListView rows = dialog.getListView();
            assertEquals(a.getString(labels[i]), rows.getAdapter().getItem(i));
            shadowOf(dialog).clickOnItem(i);
            idle(100);
            assertEquals(modes[i], gl.mode);
        }
        // Stop must close the screen after only 10 ms of looper time.
        a.findViewById(R.id.stop_text).performClick();
        idle(10);
        assertTrue("stopping completes the playback and closes", a.isFinishing());
    }

    @Test
    public void vrPhotoViewerShowsTheImageAndSwitchesMode() throws Exception {
        // A 200x100 PNG, 2:1 like a panorama; the GL view must get it at its full 200 px width.
        String path = Media.png("360Cam/photo/pano.png", 200, 100);
        VRBitmapShowActivity a = Robolectric.buildActivity(VRBitmapShowActivity.class,
                play(VRBitmapShowActivity.class, path)).setup().get();
        idle(100);
        ShadowGLView gl = Shadow.extract(a.findViewById(R.id.gl_bitmap_view));
        assertEquals(200, gl.bitmap.getWidth());
        assertEquals("sphere", gl.mode);
        a.findViewById(R.id.change_model_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Row 3 is loop-outside, which switches the view to ringOuter.
        assertEquals(a.getString(R.string.loop_outside), dialog.getListView().getAdapter().getItem(3));
        shadowOf(dialog).clickOnItem(3);
        idle(100);
        assertEquals("ringOuter", gl.mode);
        a.findViewById(R.id.image_play_back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoPlayerPlaysOnItsSurfaceAndFinishesAtTheEnd() throws Exception {
        String path = Media.mp4("video/short.mp4", 640, 360, 1500);
        PlayerVideoActivity a = Robolectric.buildActivity(PlayerVideoActivity.class,
                play(PlayerVideoActivity.class, path).putExtra("NO_SHARE", 2)).setup().get();
        SurfaceView surface = a.findViewById(R.id.screen_video);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake holder does not create the surface by itself, so each registered
        // callback is called with surfaceCreated by hand.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // 1500 ms shows as whole seconds, 00:01.
        assertEquals("00:01", ((TextView) a.findViewById(R.id.operation_duration)).getText().toString());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.top_share_button).getVisibility());
        a.findViewById(R.id.play_button).performClick();
        SeekBar bar = a.findViewById(R.id.progress);
        // Up to 100 rounds of 50 ms real sleep and 50 ms looper time, so the player has time to
        // reach the end.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        // substring(3) keeps the seconds of an mm:ss label, here 01.
        assertEquals("01", ((TextView) a.findViewById(R.id.operation_current)).getText().toString().substring(3));
        assertEquals(100, bar.getProgress());
        assertTrue("finishes at the end", a.isFinishing());
    }

    /** A video that fails to open leaves the play button doing nothing. */
    @Test
    public void videoPlayerIgnoresPlayWhenTheVideoFailedToOpen() throws Exception {
        PlayerVideoActivity a = Robolectric.buildActivity(PlayerVideoActivity.class,
                play(PlayerVideoActivity.class, Media.png("video/not-a-video.mp4", 8, 8))).setup().get();
        SurfaceView surface = a.findViewById(R.id.screen_video);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        assertEquals(null, org.robolectric.util.ReflectionHelpers.getField(a, "player"));
        a.findViewById(R.id.play_button).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void photoViewerSwipesBetweenPhotosAndShares() throws Exception {
        // Two 64x48 photos, shown from position 0.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(Media.png("a.png", 64, 48), Media.png("b.png", 64, 48)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class)
                .putStringArrayListExtra("file_path", photos).putExtra("current_position", 0);
        ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        TextView title = a.findViewById(R.id.image_show_title);
        // Real sleeps give the first image time to load, for up to 50 rounds.
        for (int i = 0; i < 50 && ((ImageView) a.findViewById(R.id.image_show_image)).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(photos.get(0), title.getText().toString());
        // A down at x 200 and an up at x 100, 10 ms later, make a 100 px swipe to the left.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 110, 0));
        for (int i = 0; i < 50 && !title.getText().toString().equals(photos.get(1)); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals("a left swipe shows the next photo", photos.get(1), title.getText().toString());
        a.findViewById(R.id.image_show_share_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(photos.get(1), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Closing a player ends the thread that hides its controls. */
    @Test
    public void closingAPlayerEndsItsControlHidingThread() throws Exception {
        String path = Media.mp4("video/movie.mp4", 640, 360, 2000);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(EZPlayer.class, PlayerVideoActivity.class)) {
            org.robolectric.android.controller.ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(screen, play(screen, path)).setup();
            // The two players keep their thread under different field names, which are read by
            // reflection.
            Thread hiding = org.robolectric.util.ReflectionHelpers.getField(c.get(), screen == EZPlayer.class ? "hideTimer" : "idleTimer");
            assertTrue(hiding.isAlive());
            // After pause, stop and destroy, the thread must end within the 3 s given to join.
            c.pause().stop().destroy();
            hiding.join(3000);
            assertFalse(screen.getSimpleName() + "'s thread ended", hiding.isAlive());
        }
    }

    /** Leaving a VR player mid-play (destroyed without the stop button) ends its playback. */
    @Test
    public void vrPlayersStopPlayingWhenDestroyedMidPlay() throws Exception {
        String path = Media.mp4("360Cam/video/pano.mp4", 1920, 960, 3000);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(VRPlayerActivity.class, VRPlayerOnePlanModeActivity.class)) {
            org.robolectric.android.controller.ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(screen, play(screen, path)).setup();
            // After 500 ms of play each player is in playback state 2; destroying it without a
            // stop click must move it to state 5.
            idle(500);
            ShadowPlayer player = Shadow.extract(org.robolectric.util.ReflectionHelpers.getField(c.get(), "player"));
            assertEquals(2, player.playback.state);
            c.pause().stop().destroy();
            assertEquals(screen.getSimpleName() + " stopped", 5, player.playback.state);
        }
    }
}
