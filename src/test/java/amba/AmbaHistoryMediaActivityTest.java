/*
 * Drives the gallery screen against the simulated camera under Robolectric. Each test seeds the
 * camera with photos or clips, opens the screen with start and waits for the grid to fill. It then
 * taps cells or buttons and checks the camera's files, the files written under AmbaSession's
 * folders and the intent of any screen launched. The helpers expect one order of calls: start
 * opens the session before building the activity, and cell builds a cell from the adapter that
 * select and the tap tests then click. Waits poll the grid's count, the count tallies and
 * AmbaSession's downloading flag, because listing and transfers finish after the clicks return.
 */
package amba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.VRPlayerOnePlanModeActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaHistoryMediaActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaPreviewImageActivity;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.camera.AmbaSession;

@RunWith(RobolectricTestRunner.class)
public class AmbaHistoryMediaActivityTest extends AmbaTestBase {

    /**
     * Returns only once the adapter holds exactly items entries, so the number must match the tab
     * shown first: two photos and a clip need 2, and a lone clip needs 0.
     */
    private AmbaHistoryMediaActivity start(int items) {
        // setup() runs create, start and resume in one call, so anything the screen asks of the
        // camera on start-up needs the session already open.
        openSession();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaHistoryMediaActivity.class);
        AmbaHistoryMediaActivity activity = Robolectric.buildActivity(AmbaHistoryMediaActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.mediaGrid);
        await("listing", () -> grid.getAdapter().getCount() == items);
        return activity;
    }

    private View cell(AmbaHistoryMediaActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.mediaGrid);
        // Passing no recycled view makes the adapter build a new cell for that position, which the
        // caller can click without the grid having laid anything out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private void select(AmbaHistoryMediaActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.mediaGrid);
        // Goes through the grid's item-click listener as a tap would, with the position doubling
        // as the row id.
        grid.performItemClick(cell(activity, position), position, position);
    }

    @Test
    public void listsPhotosWithThumbnails() {
        camera.addPhoto();
        camera.addPhoto();
        camera.addVideo(2);
        AmbaHistoryMediaActivity activity = start(2);
        assertEquals("2 " + activity.getString(R.string.Photos), ((TextView) activity.findViewById(R.id.countText)).getText().toString());
        // Thumbnails arrive after the listing, so the 1025 tally reaching 2 and the downloading
        // flag clearing must both be awaited before the files are read.
        await("thumbnails", () -> count(1025) == 2 && !AmbaSession.getInstance().downloading);
        // More than 100 bytes rules out an empty or stub thumbnail file.
        assertTrue(new File(AmbaSession.imageThumbDir, "100MEDIAAMBA0001.JPG").length() > 100);
        assertTrue(new File(AmbaSession.imageThumbDir, "100MEDIAAMBA0002.JPG").length() > 100);

        // The clip appears only on the video tab, which lists it after its own round of waiting.
        activity.findViewById(R.id.videoTabButton).performClick();
        GridView grid = activity.findViewById(R.id.mediaGrid);
        await("videos", () -> grid.getAdapter().getCount() == 1);
        assertTrue(((AmbaDownloadInfo) grid.getAdapter().getItem(0)).isConverted());
    }

    @Test
    public void downloadsTheSelectionWithProgress() throws Exception {
        String first = camera.addPhoto();
        String second = camera.addPhoto();
        AmbaHistoryMediaActivity activity = start(2);
        await("thumbnails", () -> count(1025) == 2 && !AmbaSession.getInstance().downloading);
        // A 20 ms pause per chunk keeps the transfer running long enough for a row to show a
        // percent above zero before the dialog closes.
        camera.setChunkDelayMs(20);
        activity.findViewById(R.id.selectAllButton).performClick();
        activity.findViewById(R.id.downloadButton).performClick();
        // The dialog's list holds one row per selected file, and row 0 is sampled while the
        // download is still running.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        await("progress", () -> ((AmbaDownloadInfo) rows.getAdapter().getItem(0)).getPercent() > 0);
        // Waiting for both the tally and the closed dialog ensures the byte comparison below reads
        // finished files, not partial ones.
        await("downloaded", () -> count(1285) == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(camera.fileBytes(first), Files.readAllBytes(new File(AmbaSession.imageFileDir, "100MEDIAAMBA0001.JPG").toPath()));
        assertArrayEquals(camera.fileBytes(second), Files.readAllBytes(new File(AmbaSession.imageFileDir, "100MEDIAAMBA0002.JPG").toPath()));
    }

    @Test
    public void deletesTheSelectedFiles() {
        camera.addPhoto();
        String kept = camera.addPhoto();
        camera.addPhoto();
        AmbaHistoryMediaActivity activity = start(3);
        // Selecting positions 0 and 2 of three leaves only the middle photo, whose path was kept.
        select(activity, 0);
        select(activity, 2);
        activity.findViewById(R.id.deleteButton).performClick();
        GridView grid = activity.findViewById(R.id.mediaGrid);
        await("deleted", () -> grid.getAdapter().getCount() == 1);
        // The camera's own list must hold just the kept path, so the deletes reached the camera
        // and not only the grid.
        assertEquals(java.util.Collections.singletonList(kept), camera.fileNames());
        // The label is rebuilt from the shrunken list: 3 minus 2 gives "1 " followed by the Photos
        // string.
        assertEquals("1 " + activity.getString(R.string.Photos), ((TextView) activity.findViewById(R.id.countText)).getText().toString());
    }

    @Test
    public void opensAPhotoInThePreview() {
        camera.addPhoto();
        camera.addPhoto();
        AmbaHistoryMediaActivity activity = start(2);
        await("thumbnails", () -> count(1025) == 2 && !AmbaSession.getInstance().downloading);
        // The tap goes to the type icon inside cell 1, and the preview must receive pos 1.
        cell(activity, 1).findViewById(R.id.info_type_icon).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AmbaPreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("pos", -1));

        // Robolectric only records started intents, so the preview screen is built here from the
        // captured one.
        AmbaPreviewImageActivity screen = Robolectric.buildActivity(AmbaPreviewImageActivity.class, preview).setup().get();
        ArrayList<AmbaDownloadInfo> items = preview.getParcelableArrayListExtra("datas");
        File local = new File(items.get(1).getFilePath());
        // Exactly one of each tally is allowed while the shown photo's file appears and the
        // downloading flag clears.
        await("fetched", () -> count(261) == 1 && count(1285) == 1 && local.exists() && !AmbaSession.getInstance().downloading);
        // The page text is one-based: pos 1 of two items reads 2/2.
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.tv_page)).getText().toString());
    }

    @Test
    public void downloadsAVideoThenPlaysIt() {
        camera.addVideo(3);
        // Only a clip exists, so the photo tab opens with 0 items.
        AmbaHistoryMediaActivity activity = start(0);
        activity.findViewById(R.id.videoTabButton).performClick();
        GridView grid = activity.findViewById(R.id.mediaGrid);
        await("videos", () -> grid.getAdapter().getCount() == 1);
        await("thumbnail", () -> count(1025) == 1 && !AmbaSession.getInstance().downloading);
        cell(activity, 0).findViewById(R.id.info_type_icon).performClick();
        await("played", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VRPlayerOnePlanModeActivity.class.getName(), player.getComponent().getClassName());
        File clip = new File(player.getStringExtra("download_video_play_path"));
        // The player gets the AB companion, and its length must equal the camera's AB bytes, so a
        // partial copy fails here.
        assertTrue(clip.getName().endsWith("AB.MP4"));
        assertEquals(camera.fileBytes("C:/VIDEO/100MEDIA/AMBA0001AB.MP4").length, clip.length());
    }

    /** The thumbnail still on its way when the video is tapped fails: the tapped video still downloads and plays. */
    @Test
    public void aThumbnailFailingAfterTheTapStillPlaysTheVideo() {
        camera.addVideo(3);
        AmbaHistoryMediaActivity activity = start(0);
        // With 500 ms per chunk and a break right after the pause, the thumbnail request is still
        // in flight when the tap below arrives, and it then fails.
        camera.setChunkDelayMs(500);
        camera.breakTransferAfter(0); // the thumbnail's link breaks after a pause
        activity.findViewById(R.id.videoTabButton).performClick();
        GridView grid = activity.findViewById(R.id.mediaGrid);
        await("videos", () -> grid.getAdapter().getCount() == 1); // the listing asks for the thumbnail
        cell(activity, 0).findViewById(R.id.info_type_icon).performClick();
        // Removing the delay lets the download started by the tap finish quickly once the
        // thumbnail's failure is out of the way.
        camera.setChunkDelayMs(0);
        await("played", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        File clip = new File(player.getStringExtra("download_video_play_path"));
        assertTrue(clip.getName().endsWith("AB.MP4"));
        assertEquals(camera.fileBytes("C:/VIDEO/100MEDIA/AMBA0001AB.MP4").length, clip.length());
    }
}
