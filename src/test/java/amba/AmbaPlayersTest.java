/*
 * Covers three playback screens: the no-preview notice, the VR player that fetches a clip before
 * playing, and the preview video screen. The clip helper seeds a clip on the simulated camera and
 * builds the AmbaDownloadInfo that the screens receive as an extra. The player tests open the
 * session first so their screens can reach the camera. Each test then waits on visible state or on
 * a field read by reflection, and checks the local file's size or existence.
 */
package amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.AmbaPreviewVideoActivity;
import com.dravivia.icam.sportdv.app.amba.NoPreviewActivity;
import com.dravivia.icam.sportdv.app.amba.VRPlayerOnePlanModeForAMBAActivity;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.camera.AmbaSession;

@RunWith(RobolectricTestRunner.class)
public class AmbaPlayersTest extends AmbaTestBase {

    /** A recorded clip as the gallery lists it: AA entry, converted since its AB companion exists. */
    private AmbaDownloadInfo clip(int seconds) {
        String path = camera.addVideo(seconds);
        AmbaDownloadInfo info = new AmbaDownloadInfo();
        info.setThumbnailPath(path);
        info.setFileName(path.substring(path.lastIndexOf('/') + 1));
        // Flattens the camera path into a local name: "C:/VIDEO/100MEDIA/AMBA0001AA.MP4" loses its
        // first two characters, its slashes and "VIDEO", giving "100MEDIAAMBA0001AA.MP4" under
        // videoFileDir.
        info.setFilePath(AmbaSession.videoFileDir + "/" + path.substring(2).replace("/", "").replace("VIDEO", ""));
        info.setConverted(true);
        // Sized from the AB companion because that is the file the tests expect on disk, as their
        // local paths swap AA for AB.
        info.setTotalSize(camera.fileBytes(path.replace("AA.MP4", "AB.MP4")).length);
        return info;
    }

    @Test
    public void noPreviewShowsTheParametersAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoPreviewActivity.class);
        intent.putExtra("JSBACkPARAMS", "This camera has no preview here");
        NoPreviewActivity activity = Robolectric.buildActivity(NoPreviewActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds one container whose first child is the message and whose
        // second is the close button, and the test depends on that order.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("This camera has no preview here", ((TextView) content.getChildAt(0)).getText().toString());
        ((Button) content.getChildAt(1)).performClick();
        // A short idle lets the close run before finishing is checked.
        idleFor(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vrPlayerDownloadsTheClipPlaysItAndRemovesItOnBack() {
        openSession();
        AmbaDownloadInfo info = clip(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VRPlayerOnePlanModeForAMBAActivity.class);
        intent.putExtra("downloadInfo", info);
        VRPlayerOnePlanModeForAMBAActivity activity =
                Robolectric.buildActivity(VRPlayerOnePlanModeForAMBAActivity.class, intent).setup().get();
        File local = new File(info.getFilePath().replace("AA.MP4", "AB.MP4"));
        View loading = activity.findViewById(R.id.video_loading);
        // The loading view going GONE marks the fetch as done, and the file's length must then
        // equal the AB size.
        await("downloaded", () -> loading.getVisibility() == View.GONE);
        assertEquals((long) info.getTotalSize(), local.length());

        activity.findViewById(R.id.back_button).performClick();
        // The 400 ms idle gives the back handling time to delete the fetched clip before the
        // check.
        idleFor(400);
        assertFalse(local.exists());
        assertTrue(activity.isFinishing());
    }

    /** The clip is fetched once and plays on; a surface made again on return changes neither. */
    @Test
    public void previewVideoFetchesAMissingClip() {
        openSession();
        AmbaDownloadInfo info = clip(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaPreviewVideoActivity.class);
        intent.putExtra("datas", info);
        AmbaPreviewVideoActivity activity = Robolectric.buildActivity(AmbaPreviewVideoActivity.class, intent).setup().get();
        SurfaceView view = activity.findViewById(R.id.videoview);
        SurfaceHolder holder = view.getHolder();
        // Robolectric makes no real surface, so the fake holder's callbacks are fired by hand.
        // This is done three times: first creation, again while the download dialog shows, and
        // again after playback has started.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The repeated surface creation must reuse the dialog already showing instead of opening a
        // second download.
        assertEquals("one download dialog", dialog, ShadowDialog.getLatestDialog());
        File local = new File(info.getFilePath().replace("AA.MP4", "AB.MP4"));
        await("fetched", () -> count(1285) == 1 && !dialog.isShowing());
        assertEquals(camera.fileBytes(info.getThumbnailPath()).length, local.length());
        // remainingSeconds is read by reflection, and dropping below 3 for a 3-second clip shows
        // that playback is counting down.
        await("counting down", () -> (int) org.robolectric.util.ReflectionHelpers.getField(activity, "remainingSeconds") < 3);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A surface re-created after playback began must leave the countdown running rather than
        // fetch or start the clip again.
        assertTrue("not started over", (int) org.robolectric.util.ReflectionHelpers.getField(activity, "remainingSeconds") < 3);
    }
}
