/*
 * Tests the hotspot set-up screen: the credentials dialog's checks, the discovery that finds the
 * camera on the phone's hotspot, and where the start button leads for two models. discover()
 * prepares the shared state each test relies on: the host property, the SimulatedCamera product
 * name, a CameraConnector connection, GlobalApp's model and a cleared deviceIp, and a running
 * hotspotCamera. tearDown undoes what would outlive a test, because it is held in statics and
 * system properties.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.H9sAPConnectActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9xActivity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2NewActivity;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.lannotix.wificam.customer.SimulatedCamera;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.hotspot.HotspotCameraStandIn;

/** H9sAPConnectActivity: the hotspot credentials dialog and finding the camera on the hotspot. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    /**
     * Set by discover. It stays null if a test fails before that point, which tearDown checks.
     */
    private HotspotCameraStandIn hotspotCamera;

    @After
    public void tearDown() {
        if (hotspotCamera != null) hotspotCamera.stop();
        // Disconnects and clears the host property, so the next test starts unconnected whatever
        // this one did.
        CameraConnector.disconnect();
        System.clearProperty(CameraConnector.HOST_PROPERTY);
    }

    @Test
    public void credentialsThenDiscoveryOverUdp() throws Exception {
        H9sAPConnectActivity a = discover("H9S V2");
        // The first message the camera received must carry the app's discovery text.
        assertTrue(hotspotCamera.received().get(0).contains("Ez iCam friends"));

        a.findViewById(R.id.start).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainForLiveH9xActivity.class.getName(), next.getComponent().getClassName());
        // Start opens the live screen and finishes this one.
        assertTrue(a.isFinishing());
    }

    /** Another H9S opens through FlowController at the address the phone found, once wificam.host names it. */
    @Test
    public void h9sOpensAtTheAddressFoundOnTheHotspot() throws Exception {
        H9sAPConnectActivity a = discover("H9S");
        // Everything runs locally, so the camera answers from loopback.
        assertEquals("the address the camera answered from", "127.0.0.1", GlobalApp.deviceIp);
        // The found address is copied into the host property before start, so the connection the
        // next screen opens uses it.
        System.setProperty(CameraConnector.HOST_PROPERTY, GlobalApp.deviceIp);
        a.findViewById(R.id.start).performClick();
        assertEquals(MainH9sV2NewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CameraConnector.isConnected());
    }

    /** The camera of the given model, told the hotspot's credentials in the dialog, answers the app's discovery. */
    private H9sAPConnectActivity discover(String model) throws Exception {
        // Loopback host, so connect reaches the simulated camera in the same process.
        System.setProperty(CameraConnector.HOST_PROPERTY, "127.0.0.1");
        SimulatedCamera.reset().setProductName(model);
        CameraConnector.connect();
        GlobalApp.getInstance().mModelName = model;
        // Cleared so the wait at the end can pass only once discovery sets it.
        GlobalApp.deviceIp = null;
        hotspotCamera = HotspotCameraStandIn.start(model);

        H9sAPConnectActivity a = Robolectric.buildActivity(H9sAPConnectActivity.class).setup().get();
        // 600 ms of looper time for the credentials dialog to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ap_ssid_input)).setText("MyPhone");
        ((EditText) dialog.findViewById(R.id.ap_password_input)).setText("1234567");
        // Seven characters are refused: a toast names the short password and the dialog stays
        // open.
        dialog.findViewById(R.id.ap_confirm_button).performClick();
        assertEquals(a.getString(R.string.ap_password_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.ap_password_input)).setText("12345678");
        // Eight characters are accepted: the system settings screen opens and the SSID is stored.
        dialog.findViewById(R.id.ap_confirm_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("MyPhone", GlobalApp.androidApgName);
        View start = a.findViewById(R.id.start);
        // Waits, under the given label, until the start button shows and discovery has filled in
        // deviceIp.
        Looping.until("the camera's answer on the hotspot", () -> start.getVisibility() == View.VISIBLE && GlobalApp.deviceIp != null);
        return a;
    }
}
