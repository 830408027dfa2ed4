/*
 * Tests the HTTP gallery for the h9rplus_new model against the simulated camera: the gallery
 * screen, its clip player and its image preview. folders runs before each test and creates and
 * empties the four MainFragActivity temp folders, as the launcher screen would. start opens the
 * session and the screen, waits for the video listing, optionally switches to photos, then waits
 * for the items, the thumbnails and a 300 ms idle. The remaining helpers click items, select and
 * download everything, and compare local files with the camera's bytes. Screens opened from the
 * gallery are rebuilt from intents sent through a Parcel, and errors are read from the title of
 * the latest dialog still showing.
 */
package ambahttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.MainFragActivity;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaHistoryMediaForWeiShiHttpActivity;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaPreviewImageActivity;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaWeiShiPlaybackHttpActivity;

import android.view.View;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import amba.AmbaTestBase;
import app.camera.AmbaSession;
import app.camera.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class WeiShiHistoryTest extends AmbaTestBase {
    @Override
    protected String model() {
        return "h9rplus_new";
    }

    /** The launcher screen sets the app's temporary folders before any camera screen runs. */
    @Before
    public void folders() {
        String base = MediaUtils.getCacheDirPath(RuntimeEnvironment.getApplication());
        MainFragActivity.videoTempDir = base + "/tmp_video";
        MainFragActivity.videoThumbDir = base + "/tmp_video_thumb";
        MainFragActivity.saveImageTempDir = base + "/tmp_save_image";
        MainFragActivity.imageTempDir = base + "/tmp_image";
        for (String dir : Arrays.asList(MainFragActivity.videoTempDir, MainFragActivity.videoThumbDir,
                MainFragActivity.saveImageTempDir, MainFragActivity.imageTempDir)) {
            new File(dir).mkdirs();
            File[] files = new File(dir).listFiles();
            // Only plain files directly inside each folder are removed, and the null check covers
            // listFiles returning null.
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    static GridView grid(AmbaHistoryMediaForWeiShiHttpActivity activity) {
        return activity.findViewById(R.id.grid_view);
    }

    static AmbaDownloadInfo item(AmbaHistoryMediaForWeiShiHttpActivity activity, int position) {
        return (AmbaDownloadInfo) grid(activity).getAdapter().getItem(position);
    }

    /** Opens the gallery on the video tab, then the photo tab when photos are wanted. */
    private AmbaHistoryMediaForWeiShiHttpActivity start(boolean photos, int items) {
        openSession();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaHistoryMediaForWeiShiHttpActivity.class);
        AmbaHistoryMediaForWeiShiHttpActivity activity = Robolectric.buildActivity(AmbaHistoryMediaForWeiShiHttpActivity.class, intent).setup().get();
        // The screen opens on videos, so this wait applies even to photo tests, before the tab
        // switch.
        await("video listing", () -> count(1282) == 1 && !AmbaSession.getInstance().downloading);
        if (photos) {
            activity.findViewById(R.id.photo_tab_button).performClick();
        }
        await("listing", () -> grid(activity).getAdapter().getCount() == items);
        // Uses >= because thumbnails fetched on the video tab are counted too; one clip plus two
        // photos brings the tally to 3.
        await("thumbnails", () -> !AmbaSession.getInstance().downloading && count(1025) >= items);
        idleFor(300);
        return activity;
    }

    private void click(AmbaHistoryMediaForWeiShiHttpActivity activity, int position) {
        GridView grid = grid(activity);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void downloadAll(AmbaHistoryMediaForWeiShiHttpActivity activity) {
        // Selection mode is entered first, so clicking each position selects the item instead of
        // opening it.
        activity.findViewById(R.id.select_toggle_button).performClick();
        for (int i = 0; i < grid(activity).getAdapter().getCount(); i++) click(activity, i);
        activity.findViewById(R.id.download_selected_button).performClick();
    }

    private void assertSameAsCamera(AmbaDownloadInfo info) throws Exception {
        // The thumbnail path doubles as the item's camera path, and the local file must match it
        // byte for byte.
        assertArrayEquals(camera.fileBytes(info.getThumbnailPath()), Files.readAllBytes(new File(info.getFilePath()).toPath()));
    }

    @Test
    public void listsVideosAndPhotosWithThumbnails() {
        camera.addVideo(2);
        camera.addPhoto();
        camera.addPhoto();
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(false, 1);
        assertTrue(item(activity, 0).isConverted());
        // getTitle is read as a local thumbnail path, and the file there must exceed 100 bytes.
        assertTrue(new File(item(activity, 0).getTitle()).length() > 100);
        activity.findViewById(R.id.photo_tab_button).performClick();
        await("photos", () -> grid(activity).getAdapter().getCount() == 2 && count(1025) == 3 && !AmbaSession.getInstance().downloading);
        // The newest photo comes first: a clip then two photos make 0001, 0002 and 0003, and 0003
        // sits at position 0.
        assertEquals("100MEDIAAMBA0003.JPG", item(activity, 0).getDisplayName());
        assertTrue(new File(item(activity, 1).getTitle()).length() > 100);
        // Listing and thumbnails must leave both download folders empty.
        assertEquals(0, new File(AmbaSession.imageFileDir).list().length + new File(AmbaSession.videoFileDir).list().length);
    }

    @Test
    public void downloadsTheSelectionOverHttpWithProgress() throws Exception {
        camera.addPhoto();
        camera.addPhoto();
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(true, 2);
        camera.setChunkDelayMs(30);
        downloadAll(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress title ends with the number of selected files in parentheses, here (2).
        assertTrue(((TextView) progress.findViewById(R.id.progress_title_text)).getText().toString().endsWith("(2)"));
        await("downloaded", () -> !progress.isShowing());
        assertSameAsCamera(item(activity, 0));
        assertSameAsCamera(item(activity, 1));
        assertEquals(AmbaSession.imageFileDir, new File(item(activity, 0).getFilePath()).getParent());
        // Each file was requested once from offset 0, so no resume took place.
        assertEquals(Arrays.asList(0L, 0L), camera.httpOffsets());
    }

    @Test
    public void deletesTheSelectedClipWithItsCompanion() {
        String kept = camera.addVideo(1);
        camera.addVideo(1);
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(false, 2);
        activity.findViewById(R.id.select_toggle_button).performClick();
        click(activity, 0);
        // In selection mode this button, once confirmed in the dialog, deletes the selection.
        activity.findViewById(R.id.download_all_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_view).performClick();
        await("deleted", () -> count(1281) == 2 && grid(activity).getAdapter().getCount() == 1);
        // The kept AA file and its AB companion remain in that order, so the deleted clip's
        // companion went with it.
        assertEquals(Arrays.asList(kept, kept.replace("AA.MP4", "AB.MP4")), camera.fileNames());
    }

    @Test
    public void resumesABrokenDownloadFromTheSavedOffsetAndStartsTheNextFromZero() throws Exception {
        camera.addPhoto();
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(true, 1);
        // The link breaks after 500 bytes, so the retry must ask for offset 500, recording offsets
        // 0 and then 500.
        camera.breakTransferAfter(500);
        downloadAll(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        await("downloaded", () -> !progress.isShowing());
        assertEquals(Arrays.asList(0L, 500L), camera.httpOffsets());
        assertSameAsCamera(item(activity, 0));
        // the next download starts from the file's start
        activity.findViewById(R.id.download_selected_button).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        await("second download", () -> second != progress && !second.isShowing());
        // A new download ignores the earlier resume point and asks for offset 0 again.
        assertEquals(Arrays.asList(0L, 500L, 0L), camera.httpOffsets());
        assertSameAsCamera(item(activity, 0));
    }

    @Test
    public void reportsAFailedDownloadWhenTheCameraIsGone() {
        camera.addPhoto();
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(true, 1);
        // A 300 ms pause per chunk keeps the transfer alive until the camera is stopped mid-file.
        camera.setChunkDelayMs(300);
        downloadAll(activity);
        String partial = item(activity, 0).getFilePath();
        await("download started", () -> new File(partial).exists());
        camera.stop();
        // Either message is accepted as the failure text.
        await("error", () -> Arrays.asList(activity.getString(R.string.message_camera_disconnected),
                activity.getString(R.string.message_download_failed)).contains(errorText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_view).performClick();
        assertTrue(activity.isFinishing());
        // Confirming the error closes the screen, and the partial file must be gone.
        assertFalse(new File(partial).exists());
    }

    @Test
    public void theCameraGoneMidListIsReported() {
        camera.addVideo(1);
        camera.addPhoto();
        camera.addPhoto();
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(false, 1);
        camera.setChunkDelayMs(500);
        activity.findViewById(R.id.photo_tab_button).performClick();
        await("thumbnail under way", () -> count(1025) >= 2);
        // Connections are cut while a photo thumbnail is still being sent.
        camera.dropConnections();
        await("error", () -> activity.getString(R.string.message_camera_disconnected).equals(errorText()));
    }

    /** Taps a gallery item and returns the intent of the screen it opens, as Android delivers it (parcelled). */
    private Intent open(AmbaHistoryMediaForWeiShiHttpActivity activity, int position) {
        click(activity, position);
        await("opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Writing the intent to a Parcel and reading it back sends its extras through their
        // Parcelable code, as a real launch would.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void opensAClipThatPlaysDownloadsAndDeletes() throws Exception {
        String clip = camera.addVideo(3);
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(false, 1);
        AmbaDownloadInfo info = item(activity, 0);
        AmbaWeiShiPlaybackHttpActivity player = Robolectric.buildActivity(AmbaWeiShiPlaybackHttpActivity.class, open(activity, 0)).setup().get();
        TextView total = player.findViewById(R.id.total_time);
        TextView current = player.findViewById(R.id.current_time);
        // Playback counts as finished when the play button is visible again and the current time
        // equals a total other than 00:01.
        await("played to the end", () -> player.findViewById(R.id.play).getVisibility() == View.VISIBLE
                && current.getText().toString().equals(total.getText().toString()) && !"00:01".equals(total.getText().toString()));

        player.findViewById(R.id.download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await("downloaded", () -> !progress.isShowing());
        assertSameAsCamera(info);
        // The hint must have reached the downloading text followed by 100%.
        assertTrue(((TextView) progress.findViewById(R.id.donut_hint_text)).getText().toString()
                .startsWith(player.getString(R.string.donut_hint_downloading) + " 100%"));

        player.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await("deleted", () -> player.isFinishing() && !camera.fileNames().contains(clip));
    }

    /** A download the camera's web server refuses ends with its dialog closed, not in endless retries. */
    @Test
    public void aRefusedClipDownloadClosesItsDialog() throws Exception {
        camera.addVideo(3);
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(false, 1);
        Intent intent = open(activity, 0);
        String httpHost = System.getProperty("amba.camera.httpHost");
        // Binding port 0 picks a free port, and closing it leaves nothing listening, so the
        // player's connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("amba.camera.httpHost", "127.0.0.1:" + closed.getLocalPort());
        closed.close();
        try {
            AmbaWeiShiPlaybackHttpActivity player = Robolectric.buildActivity(AmbaWeiShiPlaybackHttpActivity.class, intent).setup().get();
            player.findViewById(R.id.download).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            await("the download ends", () -> !progress.isShowing());
            // The AA path passed to the player must not exist once the refused download ends.
            assertFalse(new File(intent.getStringExtra("download_aa_file_path")).exists());
        } finally {
            // The property is restored even if the test fails, so later tests reach the real HTTP
            // host.
            System.setProperty("amba.camera.httpHost", httpHost);
        }
    }

    @Test
    public void opensAnImageThatPagesDownloadsAndDeletes() throws Exception {
        camera.addPhoto();
        camera.addPhoto();
        AmbaHistoryMediaForWeiShiHttpActivity activity = start(true, 2);
        ActivityController<AmbaPreviewImageActivity> screen = Robolectric.buildActivity(AmbaPreviewImageActivity.class, open(activity, 0)).setup();
        AmbaPreviewImageActivity preview = screen.get();
        ViewPager pager = preview.findViewById(R.id.viewpager);
        // Pages are found by their tags image0 and image1, and a drawable being present means that
        // page's image was fetched and shown.
        await("first image", () -> count(1285) == 1 && ((ImageView) pager.findViewWithTag("image0")).getDrawable() != null);
        // getSourceUrl is read as the local path of the cached first image.
        File cached = new File(item(activity, 0).getSourceUrl());
        assertTrue(cached.exists());
        pager.setCurrentItem(1);
        // The second page needs its own fetch, so the 1285 tally must reach 2.
        await("second image", () -> count(1285) == 2 && ((ImageView) pager.findViewWithTag("image1")).getDrawable() != null);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.counter)).getText().toString());

        preview.findViewById(R.id.download_ib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await("downloaded", () -> count(1285) == 3 && !AmbaSession.getInstance().downloading && new File(item(activity, 1).getFilePath()).exists());
        idleFor(300);
        assertSameAsCamera(item(activity, 1));

        preview.findViewById(R.id.delete_ib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await("deleted", () -> count(1281) == 1 && camera.fileNames().size() == 1);
        // The pager must drop the deleted page, leaving 1/1.
        await("page dropped", () -> "1/1".equals(((TextView) preview.findViewById(R.id.counter)).getText().toString()));
        screen.destroy();
        // Destroying the screen must remove the cached image.
        assertFalse(cached.exists());
    }

    private static String errorText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing, so a wait keeps polling instead of matching a
        // closed dialog's old title.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.title_text);
        return t == null ? null : t.getText().toString();
    }
}
