package amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.AmbaMainV3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AmbaMainV3ActivityTest extends AmbaTestBase {

    @Override
    protected String model() {
        // Selects the camera profile that the v3 screen expects.
        return "v3";
    }

    private AmbaMainV3Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmbaMainV3Activity.class);
        AmbaMainV3Activity activity = Robolectric.buildActivity(AmbaMainV3Activity.class, intent).setup().get();
        await("start-up burst", () -> count(13) > 0);
        idleFor(500);
        return activity;
    }

    @Test
    public void recordsATimeLapse() {
        AmbaMainV3Activity activity = start();
        // Opening the mode picker and pressing switch selects time-lapse. The camera must report
        // mode_tlvideo once recording starts.
        activity.findViewById(R.id.main_new_ui_mode_current).performClick();
        activity.findViewById(R.id.main_new_ui_mode_switch).performClick();
        int stops = count(260);
        activity.findViewById(R.id.start_stop_btn).performClick();
        await("free space", () -> count(5) == 2);
        playerStopped(activity, "moviePlayer", stops);
        await("time-lapse recording", () -> count(268435977) == 1 && camera.isRecording());
        assertEquals("mode_tlvideo", camera.mode());
        // The interval is read from the first 268435977 request that was sent.
        assertEquals("1s", camera.received().get(camera.receivedIds().indexOf(268435977)).optString("interval"));
        // Lets the recording run briefly before it is stopped.
        idleFor(300);

        activity.findViewById(R.id.start_stop_btn).performClick();
        // Stopping the time-lapse must bring the stream back, so at least a second 259 is awaited.
        await("stopped", () -> count(268435978) == 1 && count(259) >= 2);
        // The camera returns to mode_video after the time-lapse stop, not to the time-lapse mode.
        assertEquals("mode_video", camera.mode());
        assertTrue(camera.fileNames().get(0).endsWith("AA.MP4"));
    }

    @Test
    public void setsTheVideoQualityFromTheDeviceInfoDialog() {
        AmbaMainV3Activity activity = start();
        activity.findViewById(R.id.info_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_quality_ll).performClick();
        // Sampled after the list opens, because only choosing an item stops the player.
        int stops = count(260);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        playerStopped(activity, "moviePlayer", stops);
        await("quality set", () -> "S.Fine".equals(camera.setting("video_quality")) && count(259) == 2);
    }
}
