/*
 * Drives MineFragment inside a bare Robolectric FragmentActivity. The first test puts photo, video
 * and thumbnail files under external storage and saves one video record. It then reads the tab's
 * counts and cache size, clears the cache and follows each entry's click to the Intent it starts.
 * The second test rebuilds the tab's view, then removes the tab while its cache work is still
 * pending. Views are read through the fragment's own view, so the fragment is committed with
 * commitNow before any lookup.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.DvPhotoActivity;
import com.dravivia.icam.sportdv.app.activity.FeedbackActivity;
import com.dravivia.icam.sportdv.app.activity.MoreAboutActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.camera.AmbaSession;
import app.editfilm.MineFragment;
import app.media.DatabaseManager;
import app.media.MediaInfo;

/** The me tab: media counts, clearing the thumbnail cache, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Writes a zero-filled file of exactly the given size and returns its path; FileOutputStream
     * truncates an existing file, so sizes stay as set even when a file is left from an earlier
     * run.
     */
    private static String file(String path, int bytes) throws Exception {
        File f = new File(path);
        // The mkdirs result is not checked; if the folders cannot be made, opening the stream
        // below throws FileNotFoundException and the test fails there.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f.getPath();
    }

    private static String text(MineFragment mine, int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    /**
     * Takes the Intent from Robolectric's record of started activities, which consumes it, so each
     * click's Intent is read once; the result is null if the click started nothing.
     */
    private static Intent open(FragmentActivity host, MineFragment mine, int id) {
        mine.getView().findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void countsCacheAndEntries() throws Exception {
        String media = Environment.getExternalStorageDirectory().getPath() + "/DCIM/WIT/EziCam/";
        // Two photos in different folders; the photo count of 2 expected below takes in both the
        // photo and the 360Cam/photo folders.
        file(media + "photo/a.jpg", 10);
        file(media + "360Cam/photo/b.jpg", 10);
        DatabaseManager db = new DatabaseManager();
        // Empties the saved media first so the video count of 1 comes from this record alone.
        db.deleteAllMedia();
        MediaInfo video = new MediaInfo();
        video.setmFilePath(file(media + "video/c.mp4", 10));
        db.saveMedia(video);
        // Thumbnails of 3000 and 2144 bytes make 5144 bytes, about 5.02 KB, which the tab is
        // expected to show as 5KB.
        file(AmbaSession.imageThumbDir + "/a.jpg", 3000);
        file(AmbaSession.videoThumbDir + "/c.jpg", 2144);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        // commitNow creates the fragment's view at once, so the reads that follow find it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        assertEquals("2", text(mine, R.id.mine_photo_count_text));
        assertEquals("1", text(mine, R.id.mine_video_count_text));
        assertEquals("1", text(mine, R.id.mine_video_360_count_text));
        // The cache line is the cache_size text, two spaces, then the size.
        String cache = host.getString(R.string.cache_size) + "  ";
        // Polled rather than asserted at once, so a size that is shown only after background work
        // still passes.
        Wait.until("the cache size", () -> text(mine, R.id.cache_size_text).equals(cache + "5KB"));

        mine.getView().findViewById(R.id.clear_cache_container).performClick();
        // After clearing, neither thumbnail counts any more and the success toast must be the last
        // one shown.
        Wait.until("the cache is cleared", () -> text(mine, R.id.cache_size_text).equals(cache + "0KB"));
        assertEquals(host.getString(R.string.setting_clear_cache_success), ShadowToast.getTextOfLatestToast());

        // Each container and the type extra its Intent must carry sit at the same index.
        String[] types = {"TYPE_photo", "TYPE_video", "TYPE_360_video"};
        int[] ids = {R.id.photo_container, R.id.vedio_container, R.id.video_360_container};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = open(host, mine, ids[i]);
            assertEquals(DvPhotoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("type_intent"));
        }
        assertEquals(FeedbackActivity.class.getName(), open(host, mine, R.id.feet_back_container).getComponent().getClassName());
        Intent about = open(host, mine, R.id.about_container);
        // The about screen is built from the very Intent the tab sent, so any extras it carries
        // reach the screen.
        MoreAboutActivity aboutScreen = Robolectric.buildActivity(MoreAboutActivity.class, about).setup().get();
        assertEquals(aboutScreen.getString(R.string.about_version, "1.0"),
                ((TextView) aboutScreen.findViewById(R.id.about_version_text)).getText().toString());
        // The upgrade line stays hidden, and both the about screen and the tab report version 1.0.
        assertEquals(View.GONE, aboutScreen.findViewById(R.id.about_upgrade_text).getVisibility());
        assertEquals("1.0", text(mine, R.id.version_number_text));
    }

    /** With no media saved yet the tab is shown again, then left while its cache size and clearing still run. */
    @Test
    public void comesBackWithNoMediaSavedAndIsLeftWhileItsCacheWorkRuns() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        FragmentManager fragments = host.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, mine).commitNow();
        // Detaching destroys the fragment's view and attaching builds a new one, so the counts are
        // read from a second view.
        fragments.beginTransaction().detach(mine).commitNow();
        fragments.beginTransaction().attach(mine).commitNow();
        assertEquals("0", text(mine, R.id.mine_video_count_text));

        mine.getView().findViewById(R.id.clear_cache_container).performClick();
        Thread.sleep(500); // the size sums and the clearing hand their results to the main thread
        // The tab is removed while the size and clearing results may still wait on the main
        // looper; idling afterwards runs them with the fragment gone.
        fragments.beginTransaction().remove(mine).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast may come from work that finishes after the tab is gone.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
