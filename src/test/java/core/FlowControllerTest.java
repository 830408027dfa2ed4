package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dravivia.icam.sportdv.app.activity.Main;
import com.dravivia.icam.sportdv.app.activity.MainForH9NoLiveActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9sActivity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2Activity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2NewActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaH8SMainActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainV3Activity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainV8SActivity;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaMainWeiShiActivity;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.lannotix.wificam.customer.SimulatedCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.flow.FlowController;
import app.media.DeviceInfo;
import standin.amba.AmbaCameraStandIn;

/** FlowController's dispatch: the camera's model name picks the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class FlowControllerTest {
    private Activity host;

    @Before
    public void setUp() {
        // Points CameraConnector at the loopback address for every test here; tearDown clears it
        // again so it doesn't carry into other test classes.
        System.setProperty(CameraConnector.HOST_PROPERTY, "127.0.0.1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // GlobalApp is one shared instance, so each test hands it the context of its own fresh
        // host activity.
        GlobalApp.getInstance().setAppContext(host.getApplicationContext());
    }

    @After
    public void tearDown() {
        // Drops the camera link so the next connectProduct starts from no connection.
        CameraConnector.disconnect();
        System.clearProperty(CameraConnector.HOST_PROPERTY);
    }

    /**
     * The handler runs on the main looper, so the success (0) and fail (1) messages only arrive
     * when a test idles that looper.
     */
    private FlowController controller() {
        FlowController fc = new FlowController(host);
        fc.setHandler(new Handler(Looper.getMainLooper()));
        fc.setSuccessMessage(0);
        fc.setFailMessage(1);
        fc.setAutoSetup(true);
        return fc;
    }

    /**
     * The simulated camera is reset on every call so one model's name, feature or config never
     * leaks into the next call.
     */
    private Class<?> wifiScreenFor(String model, boolean live) {
        SimulatedCamera camera = SimulatedCamera.reset();
        camera.setProductName(model);
        if (live) {
            // Live needs both the feature code and the live config; the "H9S" false case below
            // shows the name alone is not enough.
            camera.addFeature(55340);
            camera.setCameraConfig("{\"live\":\"on\"}");
        }
        DeviceInfo device = new DeviceInfo();
        // Spaces would not survive in the SSID, e.g. "H9 V2" becomes "H9_V2_cam".
        device.setDeviceSSID(model.replace(' ', '_') + "_cam");
        FlowController fc = controller();
        assertTrue(fc.connectProduct(device));
        fc.launchMainActivity(false);
        Intent next = shadowOf(host).getNextStartedActivity();
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing.
        assertFalse(next.getBooleanExtra("mIsLiveMode", true));
        // The default !live makes a missing extra fail for both live and non-live calls.
        assertEquals(live, next.getBooleanExtra("hasLiveFucOfICatch", !live));
        assertEquals(model, PreferencesUtils.getValue(host, "extra_config_last_model_name", ""));
        return classOf(next);
    }

    private Class<?> ambaScreenFor(String model) throws Exception {
        AmbaCameraStandIn.start(model);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceSSID(model + "_cam");
        // Product type 1 takes the Amba connect path, which reads the model back into
        // GlobalApp.mModelName.
        device.setmProductType(1);
        FlowController fc = controller();
        assertTrue(fc.connectProduct(device));
        assertEquals(model, GlobalApp.getInstance().mModelName);
        fc.launchAmbaActivity();
        return classOf(shadowOf(host).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // An unknown screen class becomes a test failure rather than an unchecked error.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void wifiCameraScreenByModelName() {
        assertEquals(Main.class, wifiScreenFor("WiFiCam SIM", false));
        assertEquals(MainForH9NoLiveActivity.class, wifiScreenFor("H9 V2", false));
        assertEquals(MainH9sV2NewActivity.class, wifiScreenFor("H9S V2", false));
        assertEquals(MainForLiveH9sActivity.class, wifiScreenFor("H9S", true));
        assertEquals(MainH9sV2Activity.class, wifiScreenFor("H8S V2", true));
        // The model sits inside a longer name here and still picks the V2 screen.
        assertEquals(MainH9sV2NewActivity.class, wifiScreenFor("Cam (H9R V2)", true));
        // A live model name without live support on the camera stays on the plain screen.
        assertEquals(Main.class, wifiScreenFor("H9S", false));
    }

    @Test
    public void ambaCameraScreenByModelName() throws Exception {
        assertEquals(AmbaMainWeiShiActivity.class, ambaScreenFor("H6S_NEW"));
        assertEquals(AmbaMainV8SActivity.class, ambaScreenFor("V8S"));
        assertEquals(AmbaMainV3Activity.class, ambaScreenFor("V3"));
        assertEquals(AmbaH8SMainActivity.class, ambaScreenFor("H8S"));
        assertEquals(AmbaMainActivity.class, ambaScreenFor("H8PRO"));
        // An unrecognised model falls back to the same screen as H8PRO.
        assertEquals(AmbaMainActivity.class, ambaScreenFor("Unknown-1"));
    }

    @Test
    public void noCameraAnswersAndTheConnectFails() throws Exception {
        AmbaCameraStandIn.start("V8S").stop();
        SimulatedCamera.reset().dropConnection();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceSSID("H8PRO_cam");
        assertFalse(controller().connectProduct(device));
    }
}
