/*
 * Robolectric tests of the album grid screen. Each test writes sample files with Media, saves
 * every video path to the database with video, opens DvPhotoActivity with or without a type
 * filter, and then checks the count text and which viewer each tapped tile starts, with which
 * extras. The second test checks the 360 rules case by case and checks that a file that is not a
 * movie still leaves the flat player closable.
 */
package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.DvPhotoActivity;
import com.dravivia.icam.sportdv.app.activity.ImageShowActivity;
import com.dravivia.icam.sportdv.app.activity.VRBitmapShowActivity;
import com.dravivia.icam.sportdv.app.activity.VRPlayerActivity;
import com.dravivia.icam.sportdv.app.activity.VRPlayerOnePlanModeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.media.DatabaseManager;
import app.media.MediaInfo;

/**
 * Robolectric simulates the activities, the storage state and the started intents inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGridTest {

    /** Videos come from the database the launcher's scan fills; photos from the folder. */
    private static void video(String path) {
        // Each call makes a new DatabaseManager and saves a record that carries only the file
        // path.
        MediaInfo m = new MediaInfo();
        m.setmFilePath(path);
        new DatabaseManager().saveMedia(m);
    }

    private static DvPhotoActivity open(String type) {
        // Storage is set to mounted before setup, so the folder the files were written to counts
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DvPhotoActivity.class);
        // With no type extra the screen opens unfiltered, which the first test's first count
        // checks.
        if (type != null) {
            i.putExtra("type_intent", type);
        }
        return Robolectric.buildActivity(DvPhotoActivity.class, i).setup().get();
    }

    private static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_count)).getText().toString();
    }

    /** Taps grid item i and returns the viewer intent the adapter started. */
    private static Intent tap(Activity a, int i) {
        GridView grid = a.findViewById(R.id.grid_edit_dv_media);
        // Calls getView directly and clicks the returned tile, so the tile's own click handler,
        // not the grid's item listener, starts the viewer.
        grid.getAdapter().getView(i, null, grid).performClick();
        // Returns null if nothing was started; the caller then fails on getComponent.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void filtersPhotosVideosAnd360WithCountsAndOpensTheViewers() throws Exception {
        String photo = Media.png("photo/a.png", 64, 48);
        String pano = Media.png("360Cam/photo/p.png", 200, 100);
        String clip = Media.mp4("video/v.mp4", 640, 360, 1000);
        String panoClip = Media.mp4("360Cam/video/pv.mp4", 1920, 960, 1000);
        video(clip);
        video(panoClip);

        // Unfiltered, fun_edit_count is formatted with 2 and 2: two photos (a.png and the 200x100
        // p.png) and two videos.
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.fun_edit_count), 2, 2), count(open(null)));
        DvPhotoActivity a = open("TYPE_photo");
        assertEquals("1 photo", count(a));
        Intent viewer = tap(a, 0);
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives every photo path, the 360 one included, with p.png before a.png;
        // tapping the single flat tile therefore opens position 1.
        assertEquals(Arrays.asList(pano, photo), viewer.getStringArrayListExtra("file_path"));
        assertEquals(1, viewer.getIntExtra("current_position", -1));

        // The video filter stays on the same activity; only the 640x360 clip counts as a plain
        // video.
        a.findViewById(R.id.btn_video_dv).performClick();
        assertEquals("1 video", count(a));
        viewer = tap(a, 0);
        assertEquals(VRPlayerOnePlanModeActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(clip, viewer.getStringExtra("download_video_play_path"));

        // The 360 filter counts the 2:1 files in 360Cam folders, one video and one photo.
        a.findViewById(R.id.btn_360type_dv).performClick();
        assertEquals(String.format(a.getString(R.string.fun_edit_count), 1, 1), count(a));
        // Tile 0 is the 360 video and tile 1 the 360 photo; both sphere viewers take the path in
        // download_video_play_path.
        viewer = tap(a, 0);
        assertEquals(VRPlayerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(panoClip, viewer.getStringExtra("download_video_play_path"));
        viewer = tap(a, 1);
        assertEquals(VRBitmapShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pano, viewer.getStringExtra("download_video_play_path"));
    }

    /** Only a 2:1 file in a 360Cam folder opens the sphere viewers; an unreadable video opens the flat player, which reports nothing and still closes. */
    @Test
    public void viewerChoiceRulesAndAnUnreadableVideo() throws Exception {
        // Each file breaks one rule: flat.mp4 is in 360Cam but 640x360, wide.mp4 is 2:1 but
        // outside 360Cam, broken.mp4 is not a movie, and square.png is 100x100.
        Media.mp4("360Cam/video/flat.mp4", 640, 360, 1000);
        Media.mp4("video/wide.mp4", 1920, 960, 1000);
        File broken = new File(Media.dir(), "360Cam/video/broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a movie".getBytes());
        }
        Media.png("360Cam/photo/square.png", 100, 100);
        for (String name : new String[] {"360Cam/video/flat.mp4", "video/wide.mp4", "360Cam/video/broken.mp4"}) {
            video(new File(Media.dir(), name).getAbsolutePath());
        }
        DvPhotoActivity a = open(null);
        // Tiles 0 to 2 are the three videos and all go to the flat player; tile 3, the square
        // photo, goes to the plain image viewer.
        for (int i = 0; i < 3; i++) {
            assertEquals(VRPlayerOnePlanModeActivity.class.getName(), tap(a, i).getComponent().getClassName());
        }
        assertEquals(ImageShowActivity.class.getName(), tap(a, 3).getComponent().getClassName());

        // The broken file is opened in the flat player directly, not through the grid.
        Intent brokenViewer = new Intent(a, VRPlayerOnePlanModeActivity.class).putExtra("download_video_play_path", broken.getPath());
        VRPlayerOnePlanModeActivity player = Robolectric.buildActivity(VRPlayerOnePlanModeActivity.class, brokenViewer).setup().get();
        // Two seconds of main-looper time let the load attempt settle before the duration text is
        // checked empty and the seek bar 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((TextView) player.findViewById(R.id.activity_detail_vr_duration)).getText().toString());
        assertEquals(0, ((SeekBar) player.findViewById(R.id.activity_detail_vr_seekbar)).getProgress());
        // The close view must still finish the activity after the failed load.
        player.findViewById(R.id.acticity_vr_playback_closeview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
