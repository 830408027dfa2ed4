/*
 * Drives the album tab's trimmer end to end under Robolectric. A short MP4 is made by Media.mp4
 * and saved in the media database, the tab is added to a bare FragmentActivity, the chooser screen
 * is opened from its button, and its result is handed back through setVideoPath. The tests then
 * check playback, the range handles with their long-press fine mode, cutting to a film with its 2
 * s minimum, and that the chooser skips entries whose file is missing. Work on other threads is
 * awaited by polling, with real sleeps between main-looper advances. PlayersTest also uses idle.
 */
package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.ChooseVideoForEditActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.camera.AmbaSession;
import app.editfilm.EditFilmFragment;
import app.media.DatabaseManager;
import app.media.MediaInfo;

/** The album tab's trimmer (EditFilmFragment) over a 6 s video the scan put in the database. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {
    private EditFilmFragment tab;
    private View root;

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String video(String name, long ms) throws IOException {
        String path = Media.mp4(name, 1280, 720, ms);
        // Only the path is set, which is enough for the chooser to find the video in the database.
        MediaInfo m = new MediaInfo();
        m.setmFilePath(path);
        new DatabaseManager().saveMedia(m);
        return path;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Bitmap strip() {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) root.findViewById(R.id.range_thumbnail)).getDrawable();
        // Null until the range bar has been given a thumbnail.
        return d == null ? null : d.getBitmap();
    }

    /** Waits for work the trimmer hands to other threads (thumbnails, cutting). */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 30 ms, about 3 s of real time and 3 s of looper time; when the time
        // runs out it returns quietly and leaves the caller's assertion to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle(30);
        }
    }

    private void touch(int id, int action, float x) {
        // Events carry only x, with y fixed at 10; the 20 ms of looper time afterwards lets
        // handlers posted by the view run.
        root.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
        idle(20);
    }

    private void drag(int id, float dx) {
        // Example: drag(id, 60) sends down at 5, then move and up at 65, a 60 px move in one step.
        touch(id, MotionEvent.ACTION_DOWN, 5);
        touch(id, MotionEvent.ACTION_MOVE, 5 + dx);
        touch(id, MotionEvent.ACTION_UP, 5 + dx);
    }

    /** Opens the tab, chooses the video in the chooser and hands the result on as MainFragActivity does. */
    private String openWithChosenVideo() throws Exception {
        String path = video("video/trip.mp4", 6000);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new EditFilmFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        root = tab.getView();
        idle(20);
        root.findViewById(R.id.imgBtnChooseVideo).performClick();
        // The click only records the started activity; the chooser is then built by hand from the
        // same intent.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ChooseVideoForEditActivity.class.getName(), request.getComponent().getClassName());

        ChooseVideoForEditActivity chooser = Robolectric.buildActivity(ChooseVideoForEditActivity.class, request).setup().get();
        GridView grid = chooser.findViewById(R.id.choose_video_grid);
        // One item, because the only video in the database is the one just saved.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(10001, shadowOf(chooser).getResultCode());
        String chosen = shadowOf(chooser).getResultIntent().getStringExtra("videoPath");
        assertEquals(path, chosen);
        assertTrue(chooser.isFinishing());

        tab.setVideoPath(chosen);
        idle(50);
        // Waits for the strip to be 5 * 640 = 3200 px wide, five frames of 640 px each.
        settle(() -> strip() != null && strip().getWidth() == 5 * 640);
        return chosen;
    }

    @Test
    public void choosesAVideoPlaysPausesAndPlaysToTheEnd() throws Exception {
        openWithChosenVideo();
        assertEquals(View.VISIBLE, root.findViewById(R.id.frameLayout_playerWindow).getVisibility());
        // 6000 ms shows as whole seconds, 6s.
        assertEquals("6s", text(R.id.end_time_textview));
        assertEquals("the strip holds five frames", 5 * 640, strip().getWidth());

        View play = root.findViewById(R.id.imgPlayPauseBtn);
        play.performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress_textview).getVisibility());
        root.findViewById(R.id.app_video_view).performClick();
        assertEquals("paused", View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals("resumed", View.INVISIBLE, play.getVisibility());
        // Playback resumes near 1 s, so the remaining 5 s of the 6 s range end within 5.5 s of
        // looper time.
        idle(5500);
        assertEquals("the end of the range shows the play button again", View.VISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.progress_textview).getVisibility());
    }

    @Test
    public void draggingTheHandlesSetsTheRangeAndALongPressRebuildsTheStrip() throws Exception {
        openWithChosenVideo();
        // 60 px moves the start to 1.2 s, which is 20 ms per pixel and fits a 300 px timeline; -20
        // px then brings the end from 6 s to 5.6 s.
        drag(R.id.range_start_handle, 60);
        assertEquals("1.2s", text(R.id.start_time_textview));
        drag(R.id.range_end_handle, -20);
        assertEquals("5.6s", text(R.id.end_time_textview));

        Bitmap whole = strip();
        // A down followed by a move of 0 px holds the handle; after 1 s the long press vibrates
        // for 50 ms, hides the other handle and builds a new strip for a 2 s window.
        touch(R.id.range_start_handle, MotionEvent.ACTION_DOWN, 5);
        touch(R.id.range_start_handle, MotionEvent.ACTION_MOVE, 5);
        idle(1000);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.range_end_handle).getVisibility());
        settle(() -> strip() != whole && strip().getWidth() == 5 * 640);
        assertNotSame("the fine 2 s window gets its own strip", whole, strip());
        // A 1 px move in the 2 s window shifts the start by far less than the label's 0.1 s step,
        // so the label still reads 1.2s.
        touch(R.id.range_start_handle, MotionEvent.ACTION_MOVE, 6);
        assertEquals("a fine step moves the start a little", "1.2s", text(R.id.start_time_textview));
        // Releasing puts the original strip object back and shows the end handle again.
        touch(R.id.range_start_handle, MotionEvent.ACTION_UP, 5);
        assertEquals(whole, strip());
        assertEquals(View.VISIBLE, root.findViewById(R.id.range_end_handle).getVisibility());
    }

    @Test
    public void cuttingARangeWritesAFilmAndARangeUnderTwoSecondsIsRefused() throws Exception {
        openWithChosenVideo();
        File films = new File(AmbaSession.filmDir);
        // Films are counted before and after the cut, so files left by earlier tests do not
        // matter.
        int before = films.list() == null ? 0 : films.list().length;
        drag(R.id.range_start_handle, 60);
        root.findViewById(R.id.id_right2_btn).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.cut_movie_success);
        settle(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        File[] cut = films.listFiles((d, n) -> n.endsWith(".mov"));
        assertEquals(before + 1, cut.length);
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        r.setDataSource(cut[cut.length - 1].getPath());
        // The cut's length is read from the written file's own metadata.
        assertEquals("seconds 1 to 6 of the video", "5000", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        ShadowToast.reset();
        View start = root.findViewById(R.id.range_start_handle);
        View end = root.findViewById(R.id.range_end_handle);
        // tick is the pixel width of 2 s, which is 2000/6000 of the timeline, or 100 px on a 300
        // px one. The start is dragged to tick - tick/20 = 95 px before the end handle, a range of
        // about 1.9 s.
        int tick = (int) (2000.0 * root.findViewById(R.id.timeline_layout).getWidth() / 6000);
        drag(R.id.range_start_handle, end.getLeft() - (tick - tick / 20) - start.getLeft());
        root.findViewById(R.id.id_right2_btn).performClick();
        idle(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cut_video_cant_less_than_two),
                ShadowToast.getTextOfLatestToast());
        // The refused cut adds no .mov file to the count from the first cut.
        assertEquals("no film is written", before + 1, films.listFiles((d, n) -> n.endsWith(".mov")).length);
    }

    @Test
    public void theChooserLeavesOutVideosItCannotRead() throws Exception {
        // One readable video and one database entry whose file was never written; only the first
        // may be listed.
        String good = video("video/ok.mp4", 3000);
        MediaInfo gone = new MediaInfo();
        gone.setmFilePath(new File(Media.dir(), "video/deleted.mp4").getPath());
        new DatabaseManager().saveMedia(gone);
        ChooseVideoForEditActivity chooser = Robolectric.buildActivity(ChooseVideoForEditActivity.class).setup().get();
        GridView grid = chooser.findViewById(R.id.choose_video_grid);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        // 3000 ms shows as 00:00:03.
        assertEquals("00:00:03", ((TextView) row.findViewById(R.id.tv_duration_item)).getText().toString());
        grid.performItemClick(row, 0, 0);
        assertEquals(good, shadowOf(chooser).getResultIntent().getStringExtra("videoPath"));
    }
}
