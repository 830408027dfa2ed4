/*
 * Drives the live-view screen under Robolectric against the camera that AmbaTestBase provides,
 * with model() choosing the camera profile. Every test begins with start(), which waits for the
 * camera's first requests and then runs the main looper on, so later clicks land on a settled
 * screen. Tests click views, wait with await until the camera's recorded mode, settings, files or
 * request counts change, and then assert on both the camera and the screen. The shutter helper
 * puts real elapsed time between presses. Setting and mode changes are waited on together with
 * isStreaming, so no step acts while the stream is off.
 */
package ambahttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaHistoryMediaForWeiShiHttpActivity;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaMainWeiShiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import amba.AmbaTestBase;
import app.camera.AmbaSession;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeiShiMainTest extends AmbaTestBase {
    @Override
    protected String model() {
        // The name returned here is also the deviceName the session must report after connecting,
        // as the first test asserts.
        return "h9rplus_new";
    }

    /**
     * Builds the activity with an explicit intent and takes it through setup() to the resumed
     * state, then returns only once start-up has settled.
     */
    private AmbaMainWeiShiActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaMainWeiShiActivity.class);
        AmbaMainWeiShiActivity activity = Robolectric.buildActivity(AmbaMainWeiShiActivity.class, intent).setup().get();
        // The wait ends when count is nonzero for both 13 and 259.
        await("start-up burst", () -> count(13) > 0 && count(259) > 0);
        // Runs the looper 4 s further, so tasks that start-up posted with a delay have had their
        // turn before a test clicks anything.
        idleFor(4000);
        return activity;
    }

    /** The shutter takes one press every 3 s of wall-clock time. */
    private void shutterAgain(AmbaMainWeiShiActivity activity) throws InterruptedException {
        // Thread.sleep lets real time pass, 100 ms more than the 3 s gap. The idleFor that follows
        // then runs whatever the looper has pending over 4.5 s before the press.
        Thread.sleep(3100);
        idleFor(4500);
        activity.findViewById(R.id.btn_takePic).performClick();
    }

    /**
     * Reads a TextView's current label. It throws ClassCastException if the id names another kind
     * of view.
     */
    private String text(AmbaMainWeiShiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks in whichever dialog was shown last, so call it only after the click that opens the
     * option dialog.
     */
    private ListView options() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.option_dialog_list);
    }

    /**
     * A fresh row view from the adapter is passed because performItemClick hands it to the item
     * listener. The position doubles as the row id.
     */
    private void pick(int position) {
        ListView list = options();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void connectsReadsTheCameraAndStartsTheLiveView() {
        AmbaMainWeiShiActivity activity = start();
        // A positive token shows the session opened. galleryAndBack expects it back at 0 after
        // leaving.
        assertTrue(camera.token() > 0);
        // containsAll checks only that each id was sent, not their order or how many times.
        assertTrue(camera.receivedIds().containsAll(Arrays.asList(257, 1, 2, 5, 11, 3, 9, 261, 13, 259)));
        assertTrue(camera.isStreaming());
        assertEquals("h9rplus_new", AmbaSession.getInstance().deviceName);
        assertEquals("Enable", AmbaSession.disableState);
        // The label starts at 1080P. changesSettingsFromTheOptionDialogs expects it to read 4K
        // after row 0 is picked.
        assertEquals("1080P", text(activity, R.id.modeTextA));
    }

    @Test
    public void takesAPhotoInPhotoMode() throws InterruptedException {
        AmbaMainWeiShiActivity activity = start();
        activity.findViewById(R.id.firstModeLayout).performClick();
        // The wait needs the stream running as well as the mode changed, so the shutter is not
        // pressed partway through the switch.
        await("photo mode", () -> "mode_photo".equals(camera.mode()) && camera.isStreaming());
        shutterAgain(activity);
        // Exactly one 769 request shows that the single press produced one capture.
        await("capture", () -> count(769) == 1 && camera.isStreaming());
        assertTrue(camera.fileNames().get(0).endsWith(".JPG"));
    }

    @Test
    public void extraModeMenuSwitchesToPhoto() {
        AmbaMainWeiShiActivity activity = start();
        activity.findViewById(R.id.extraMenuButton).performClick();
        activity.findViewById(R.id.extraMode1).performClick();
        await("photo mode", () -> "mode_photo".equals(camera.mode()) && camera.isStreaming());
    }

    @Test
    public void recordsAVideoAndATimeLapse() throws InterruptedException {
        AmbaMainWeiShiActivity activity = start();
        // The screen starts in video mode, so this first press starts recording without a mode
        // change.
        activity.findViewById(R.id.btn_takePic).performClick();
        await("recording", () -> camera.isRecording());
        shutterAgain(activity);
        await("stopped", () -> count(514) == 1 && !camera.isRecording());
        // The first recording's name must end with AA.MP4.
        assertTrue(camera.fileNames().get(0).endsWith("AA.MP4"));

        idleFor(4000);
        activity.findViewById(R.id.thirdModeLayout).performClick();
        await("time-lapse mode", () -> "mode_tlvideo".equals(camera.mode()) && camera.isStreaming());
        shutterAgain(activity);
        // The camera must be recording and count(268435977) must be exactly one before the stop
        // press.
        await("time-lapse recording", () -> camera.isRecording() && count(268435977) == 1);
        shutterAgain(activity);
        await("time-lapse stopped", () -> count(268435978) == 1 && camera.isStreaming());
        // The total counts every file the camera holds after both recordings, not only the
        // time-lapse ones.
        assertEquals(4, camera.fileNames().size());
    }

    @Test
    public void changesSettingsFromTheOptionDialogs() {
        AmbaMainWeiShiActivity activity = start();
        activity.findViewById(R.id.modeTextA).performClick();
        // Row 4 is read before picking, which pins the list's order so that pick(0) below means
        // the first resolution.
        assertEquals("720P120  (landscape)  slow motion", options().getAdapter().getItem(4));
        pick(0);
        // Picking row 0 must store 3840x2160 30P 16:9 on the camera. The label is awaited
        // separately, since it may change after the setting is stored.
        await("resolution set", () -> "3840x2160 30P 16:9".equals(camera.setting("video_resolution")) && camera.isStreaming());
        await("label", () -> "4K".equals(text(activity, R.id.modeTextA)));
    }

    @Test
    public void picksAPhotoSizeTheCameraKeeps() {
        AmbaMainWeiShiActivity activity = start();
        activity.findViewById(R.id.firstModeLayout).performClick();
        await("photo mode", () -> "mode_photo".equals(camera.mode()) && camera.isStreaming());
        // Another 4 s of looper time after the mode switch, before the size dialog is opened.
        idleFor(4000);
        activity.findViewById(R.id.modeTextA).performClick();
        // Row 1 carries the check mark, so 8M is the selected size when the dialog opens. Picking
        // row 0 then moves it to 12M.
        View current = options().getAdapter().getView(1, null, options());
        assertEquals(View.VISIBLE, current.findViewById(R.id.check_mark_iv).getVisibility());
        assertEquals("8M (landscape)", options().getAdapter().getItem(1));
        pick(0);
        await("size kept", () -> "12M 4000x3000 4:3".equals(camera.setting("photo_size")) && "12M".equals(text(activity, R.id.modeTextA)));
    }

    @Test
    public void deviceInfoShowsTheCameraAndFormatsTheCard() {
        AmbaMainWeiShiActivity activity = start();
        // A file is added first, so the empty list at the end shows the format removed something.
        camera.addPhoto();
        activity.findViewById(R.id.deviceInfoButton).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Amba(A12)3.0", ((TextView) info.findViewById(R.id.textBrand)).getText().toString());
        info.findViewById(R.id.logoutPanel).performClick();
        // This presses the tip button of the confirmation dialog. getLatestDialog now returns that
        // dialog, not the info dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tipBtn).performClick();
        // count(4) must reach exactly one: one request for the single confirmation.
        await("formatted", () -> count(4) == 1);
        await("toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(camera.fileNames().isEmpty());
    }

    @Test
    public void pollsBatteryAndFreeSpace() {
        AmbaMainWeiShiActivity activity = start();
        // Snapshot of count(5) after start-up, so the poll is measured as one more than whatever
        // start-up sent.
        int free = count(5);
        // 21 s of looper time lets one more free-space poll fire. The 40 s that follow bring the
        // battery count from one at start-up to two.
        idleFor(21000);
        await("free-space poll", () -> count(5) == free + 1);
        idleFor(40000);
        await("battery poll", () -> count(13) == 2);
    }

    @Test
    public void galleryAndBack() {
        AmbaMainWeiShiActivity activity = start();
        activity.findViewById(R.id.fileRecordButton).performClick();
        // Read before receiveResult, because getNextStartedActivity removes the intent from the
        // queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AmbaHistoryMediaForWeiShiHttpActivity.class.getName(), next.getComponent().getClassName());
        // Opening the gallery stops the stream. Returning result code 0 with no data must start it
        // again.
        await("live view paused", () -> !camera.isStreaming());
        shadowOf(activity).receiveResult(next, 0, null);
        await("live view again", () -> camera.isStreaming());

        idleFor(2500);
        // Marks where the request log stands, so only ids sent by the back press are checked.
        int before = camera.receivedIds().size();
        activity.findViewById(R.id.titlebar_back).performClick();
        await("finished", activity::isFinishing);
        assertTrue(camera.receivedIds().subList(before, camera.receivedIds().size()).containsAll(Arrays.asList(260, 258)));
        // Token 0 shows the session was closed.
        assertEquals(0, camera.token());
    }

    @Test
    public void theGalleryButtonWithHttpOffKeepsTheLiveView() {
        AmbaMainWeiShiActivity activity = start();
        // With checkActivities(true), startActivity throws for activities that don't resolve, so a
        // stray launch would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // start() left this at Enable. Disable set before the click is what keeps the gallery
        // closed.
        AmbaSession.disableState = "Disable";
        activity.findViewById(R.id.fileRecordButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(1000);
        assertTrue(camera.isStreaming());
        assertFalse(activity.isFinishing());
    }
}
