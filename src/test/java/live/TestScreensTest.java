package live;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.TestPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void wheelSelectsATappedPositionAndTheSettingButtonLocksIt() {
        TestPreviewActivity activity = Robolectric.buildActivity(TestPreviewActivity.class).setup().get();
        ViewGroup wheel = activity.findViewById(R.id.test_cwl);
        assertEquals(5, wheel.getChildCount());

        wheel.getChildAt(2).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Top Menu click position:2", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ivImageSetting).performClick();   // locked
        wheel.getChildAt(3).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        activity.findViewById(R.id.ivImageSetting).performClick();   // operable again
        wheel.getChildAt(4).performClick();
        assertEquals("Top Menu click position:4", ShadowToast.getTextOfLatestToast());
    }
}
