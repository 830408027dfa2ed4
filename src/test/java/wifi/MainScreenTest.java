package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.WifiCameraRule.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.Main;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.type.ICatchFileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();

    private Main start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        return controller.get();
    }

    private static void click(Main main, int id) {
        assertTrue(main.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void livePreviewShowsTheCameraFrames() {
        Main main = start();
        Preview preview = main.findViewById(R.id.preview);
        assertTrue(waitFor(() -> preview.frame != null && rule.camera.framesServedForTest() > 2, 3000));
        // 640x360 RGBA; the generated picture starts with a white bar
        assertEquals(640 * 360 * 4, preview.frame.length);
        assertEquals((byte) 0xFF, preview.frame[0]);
        assertEquals((byte) 0xFF, preview.frame[3]);
    }

    @Test
    public void takesAPhotoInStillMode() {
        Main main = start();
        click(main, R.id.btnMode); // video preview -> still preview
        click(main, R.id.btnCapture);
        assertTrue(waitFor(() -> rule.camera.getFiles().size() == 1 && main.findViewById(R.id.btnCapture).isEnabled(), 3000));
        assertEquals(ICatchFileType.ICH_TYPE_IMAGE, rule.camera.getFiles().get(0).getFileType());
    }
}
