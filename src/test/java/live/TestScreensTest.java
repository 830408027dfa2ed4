/*
 * Drives two test screens under Robolectric by clicking their views and checking what they hand
 * back: the finish button's result intent, and the toasts a five-item wheel shows until the
 * setting button locks it.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.ViewGroup;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.TestActivity;
import com.dravivia.icam.sportdv.app.TestPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void testScreenReturnsItsPushSettings() {
        // setup() runs create, start and resume, so the button listeners are in place before the
        // click.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.btnFinish).performClick();
        assertTrue(activity.isFinishing());
        // Result code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("rtmp://a.rtmp.youtube.com/live2/YOUR_STREAM_KEY", result.getStringExtra("pushUrl"));
        assertEquals(2000000, result.getIntExtra("bitRate", 0));
    }

    @Test
    public void wheelSelectsATappedPositionAndTheSettingButtonLocksIt() {
        TestPreviewActivity activity = Robolectric.buildActivity(TestPreviewActivity.class).setup().get();
        ViewGroup wheel = activity.findViewById(R.id.test_cwl);
        assertEquals(5, wheel.getChildCount());

        wheel.getChildAt(2).performClick();
        // One tap leaves two toasts counted, and the latest names the tapped index.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Top Menu click position:2", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ivImageSetting).performClick();   // locked
        wheel.getChildAt(3).performClick();
        // The count stays at 2, so a tap while locked shows no toast.
        assertEquals(2, ShadowToast.shownToastCount());

        // A second click on the same button unlocks the wheel, so a tap on position 4 toasts
        // again.
        activity.findViewById(R.id.ivImageSetting).performClick();   // operable again
        wheel.getChildAt(4).performClick();
        assertEquals("Top Menu click position:4", ShadowToast.getTextOfLatestToast());
    }
}
