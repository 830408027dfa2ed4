/*
 * Drives the playback browser against the camera that WifiCameraRule opens. The test makes three
 * files, opens PbMainActivity and waits for thumbnails. It then selects the first and third cells,
 * downloads them and compares sizes, and deletes them through the confirm dialog. Camera work
 * posts back to the main looper, so results are awaited with waitFor or brought in by idling that
 * looper.
 */
package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.WifiCameraRule.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.PbMainActivity;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.type.ICatchFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackBrowserTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();

    @Test
    public void listsSelectsDownloadsAndDeletesCameraFiles() throws Exception {
        ICatchWificamControl control = CameraConnector.getControl();
        // A photo, a movie and another photo give three files. onCamera keeps the camera's order,
        // and the grid positions are expected to follow it.
        control.capturePhoto();
        control.startMovieRecord();
        control.stopMovieRecord();
        control.capturePhoto();
        List<ICatchFile> onCamera = rule.camera.getFiles();
        // This field names the download folder under external storage; the size checks below read
        // the copies from the same path.
        GlobalApp.getInstance().firmwareVersion = "/DCIM/WIT/EziCam/TESTCAM/";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMainActivity.class);
        PbMainActivity pb = Robolectric.buildActivity(PbMainActivity.class, intent).setup().get();
        GridView grid = pb.findViewById(R.id.pb_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // Waits up to 4 s for three laid-out cells and a 160-px-wide bitmap in the first cell,
        // which shows its thumbnail has been fetched and decoded.
        assertTrue(waitFor(() -> {
            if (grid.getChildCount() < 3) {
                return false;
            }
            Drawable d = ((ImageView) grid.getChildAt(0).findViewById(R.id.pbfile_select_two)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 160;
        }, 4000));

        pb.findViewById(R.id.pb_select).performClick();
        // Select switches the screen to mode 2; clicks at positions 0 and 2 then mark those files,
        // and a null view is accepted.
        assertEquals(2, PbMainActivity.getCurrentMode());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.file_check).getVisibility());

        pb.findViewById(R.id.pb_download).performClick();
        ListView downloads = pb.findViewById(R.id.pb_download_list);
        assertEquals(View.VISIBLE, downloads.getVisibility());
        // The toast formatted with 2 and 2 marks the end of both background downloads.
        assertTrue(waitFor(() -> pb.getString(R.string.pb_downloaded, 2, 2).equals(ShadowToast.getTextOfLatestToast()), 5000));
        View row = downloads.getAdapter().getView(0, null, downloads);
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.pb_download)).getProgress());
        File folder = new File(Environment.getExternalStorageDirectory(), "/DCIM/WIT/EziCam/TESTCAM/");
        for (ICatchFile f : new ICatchFile[]{onCamera.get(0), onCamera.get(2)}) {
            // Each local copy must be as long as the camera file, so a cut-short write fails here.
            assertEquals(f.getFileSize(), new File(folder, f.getFileName()).length());
        }

        pb.findViewById(R.id.pb_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle after the positive button must leave only onCamera.get(1) on the camera and one
        // cell in the grid.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rule.camera.getFiles().size());
        assertEquals(onCamera.get(1), rule.camera.getFiles().get(0));
        assertEquals(1, grid.getAdapter().getCount());

        pb.findViewById(R.id.pb_back).performClick();
        assertTrue(pb.isFinishing());
    }
}
