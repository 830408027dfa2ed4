package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.MainFragActivity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2NewActivity;
import com.dravivia.icam.sportdv.app.activity.ProductDetailInfoActivity;
import com.dravivia.icam.sportdv.app.activity.WIFIListActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainActivity;
import com.dravivia.icam.sportdv.app.amba.NoPreviewActivity;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.lannotix.panorama.ui.activity.PreviewGLActivity;
import com.lannotix.wificam.customer.SimulatedCamera;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.flow.FileUtils;
import app.flow.JsBridge;
import app.media.DatabaseManager;
import app.media.DeviceInfo;
import launch.StandIns;
import standin.amba.AmbaCameraStandIn;
import standin.web.WebStandIn;
import standin.web.WebState;

/** The devices tab: product banners, a saved device, and adding a camera through the Wi-Fi list. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Points camera connections at the local machine. Cleared in tearDown so later tests do
        // not inherit it.
        System.setProperty(CameraConnector.HOST_PROPERTY, "127.0.0.1");
        // Removing the cached banner file makes the later wait see only data freshly fetched from
        // the service.
        new File(FileUtils.getCacheDir(), "devices.txt").delete();
        // Android returns Wi-Fi scan results only with location permission granted and a location
        // provider enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // The connector is static, so its connection is closed after every test.
        CameraConnector.disconnect();
        System.clearProperty(CameraConnector.HOST_PROPERTY);
    }

    private static View bannerShowing(ViewPager pager, String productType) {
        // Searches only pages currently attached to the pager. Returns null if none shows the
        // product type.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView type = page.findViewById(R.id.product_type);
            if (type != null && productType.equals(type.getText().toString())) return page;
        }
        return null;
    }

    @Test
    public void bannersAndTheSavedDeviceTheyDescribe() throws Exception {
        DeviceInfo saved = new DeviceInfo();
        saved.setDeviceSSID("H9_1234");
        saved.setDeviceName("H9");
        saved.setmProductModelName("H9");
        new DatabaseManager().saveDevice(saved);
        // The SSID is quoted, as Android reports it for a joined network.
        Wifi.joined("\"H9_1234\"");
        // Sent sticky so a receiver registered later, when the launcher starts, still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, Wifi.connectedInfo()));

        ActivityController<MainFragActivity> c = Robolectric.buildActivity(MainFragActivity.class).setup();
        MainFragActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.banner_pager);
        assertEquals(View.VISIBLE, a.findViewById(R.id.connected_layout).getVisibility());
        assertEquals("H9_1234", ((TextView) a.findViewById(R.id.text_ssid)).getText().toString());

        Looping.until("the banners from the service", () -> !FileUtils.readFile(FileUtils.getCacheDir() + "/devices.txt").isEmpty());
        // The restart makes the launcher build its banners from the file just cached.
        c.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View h9 = bannerShowing(pager, "4K action camera");
        assertNotNull(h9);
        h9.performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("http://api.camera.example/products/h9.html", product.getStringExtra("WEBVIEWDETAILSURL"));
        // The saved device is now described by its banner.
        c.pause().stop().start().resume();
        // The network is joined again before the broadcast, so the connected view reads the saved
        // device's SSID.
        Wifi.joined("\"H9_1234\"");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WIFIListActivity.cameraWifiConnectedAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wi-Fi, 4K video, waterproof", ((TextView) a.findViewById(R.id.text_feat)).getText().toString());
    }

    private WIFIListActivity openWifiList(MainFragActivity a) {
        a.findViewById(R.id.text_connect).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(WIFIListActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(WIFIListActivity.class, list).setup().get();
    }

    private static void tapNetwork(ListView networks, int position) {
        View row = networks.getAdapter().getView(position, null, networks);
        networks.performItemClick(row, position, position);
    }

    /** Opens the Wi-Fi list, waits for its scan, joins the network and taps the first row. */
    private WIFIListActivity joinFirstNetwork(MainFragActivity a, String quotedSsid) throws InterruptedException {
        WIFIListActivity wifiList = openWifiList(a);
        ListView networks = wifiList.findViewById(R.id.wifi_main_lv_devices);
        Looping.until("the scan", () -> networks.getAdapter() != null);
        Wifi.joined(quotedSsid);
        tapNetwork(networks, 0);
        return wifiList;
    }

    @Test
    public void addACameraFromTheWifiList() throws Exception {
        SimulatedCamera camera = SimulatedCamera.reset();
        camera.setProductName("H9S V2");
        camera.addFeature(55342);
        // Pairs of SSID and signal level. Only the two camera networks are listed, the stronger H9
        // first.
        Wifi.around("HomeNet", -30, "H9S_abcd", -70, "H9_1234", -40);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        // The device rules decide which networks count as cameras, so the scan must wait for them.
        Looping.until("the device rules from the service", () -> !new DatabaseManager().findAllFilters().isEmpty());

        WIFIListActivity wifiList = openWifiList(a);
        ListView networks = wifiList.findViewById(R.id.wifi_main_lv_devices);
        Looping.until("the scan", () -> networks.getAdapter() != null);
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals("H9_1234", ((TextView) networks.getAdapter().getView(0, null, networks).findViewById(R.id.wifi_ssid)).getText().toString());
        assertEquals("H9S_abcd", ((TextView) networks.getAdapter().getView(1, null, networks).findViewById(R.id.wifi_ssid)).getText().toString());

        // The network is joined before the tap, so the tap finds the phone already on it.
        Wifi.joined("\"H9_1234\"");
        tapNetwork(networks, 0);
        Looping.until("the camera's screen", () -> shadowOf(wifiList).peekNextStartedActivity() != null);
        Intent screen = shadowOf(wifiList).getNextStartedActivity();
        assertEquals(MainH9sV2NewActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("H9S V2", PreferencesUtils.getValue(a, "extra_config_last_model_name", ""));
        assertEquals(SimulatedCamera.PRODUCT_ID, PreferencesUtils.getValue(a, "CONNECT_LAST_TIME_CONNECTED_PID", ""));
        assertEquals("H9_1234", new DatabaseManager().findDevicesBySsid("H9_1234").get(0).getDeviceSSID());
    }

    @Test
    public void a360CameraOpensThePanoramaPreview() throws Exception {
        SimulatedCamera camera = SimulatedCamera.reset();
        camera.setProductName("SPCA6350 Pano");
        camera.addFeature(55342);
        Wifi.around("PANO_0001", -40);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        Looping.until("the device rules from the service", () -> !new DatabaseManager().findAllFilters().isEmpty());

        WIFIListActivity wifiList = joinFirstNetwork(a, "\"PANO_0001\"");
        Looping.until("the 360 preview", () -> shadowOf(wifiList).peekNextStartedActivity() != null);
        assertEquals(PreviewGLActivity.class.getName(), shadowOf(wifiList).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CameraConnector.isConnected()); // opened again after the refresh, for the preview
    }

    @Test
    public void aCameraTheServiceBarsOpensNoPreview() throws Exception {
        SimulatedCamera camera = SimulatedCamera.reset();
        camera.addFeature(55342);
        // The service bars this product. The saved product id lets the launcher check it while
        // starting.
        WebStandIn.start().state().setNoPreview(SimulatedCamera.PRODUCT_ID, "{\"msg\":\"not for this region\"}");
        PreferencesUtils.saveValue(RuntimeEnvironment.getApplication(), "CONNECT_LAST_TIME_CONNECTED_PID", SimulatedCamera.PRODUCT_ID);
        Wifi.around("H9_1234", -40);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        // The launcher stores false under the product id once the service has barred it.
        Looping.until("the device check", () -> !PreferencesUtils.getValue(a, SimulatedCamera.PRODUCT_ID, true)
                && !new DatabaseManager().findAllFilters().isEmpty());

        WIFIListActivity wifiList = joinFirstNetwork(a, "\"H9_1234\"");
        Looping.until("the no-preview screen", () -> shadowOf(wifiList).peekNextStartedActivity() != null);
        Intent next = shadowOf(wifiList).getNextStartedActivity();
        assertEquals(NoPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"msg\":\"not for this region\"}", next.getStringExtra("JSBACkPARAMS"));
        assertEquals(1, PreferencesUtils.getValue(a, "PUT_TO_SERVICE_MYCOMPAY", 0));
    }

    private static WebView firewallPage(WIFIListActivity wifiList) {
        try {
            // The field is private, so it is read by reflection. Any failure becomes a test
            // failure.
            java.lang.reflect.Field page = WIFIListActivity.class.getDeclaredField("webView");
            page.setAccessible(true);
            return (WebView) page.get(wifiList);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anAmbaCameraGoesThroughTheFirewallRulePage() throws Exception {
        WebState web = WebStandIn.start().state();
        web.addFilterRule(1, "h8pro", "H8 Pro");
        String rule = "function device_firewall(){ return {result:1, action:'alert', params:'limited'}; }";
        web.setLinkRule(rule);
        AmbaCameraStandIn.start("H8PRO");
        Wifi.around("H8PRO_0001", -40);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        Looping.until("the rules and the firewall rule", () -> rule.equals(PreferencesUtils.getValue(a, "LINKRULE", ""))
                && new DatabaseManager().findAllFilters().size() > 3);

        WIFIListActivity wifiList = joinFirstNetwork(a, "\"H8PRO_0001\"");
        // The page is created only after the tap, so both its existence and its loaded data are
        // polled.
        Looping.until("the firewall page", () -> firewallPage(wifiList) != null && shadowOf(firewallPage(wifiList)).getLastLoadData() != null);
        WebView page = firewallPage(wifiList);
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html.contains(rule) && html.contains("function showMsg()"));

        // The page's showMsg() hands the rule's verdict to the bridge.
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("myjs");
        // A result of "1" with action "alert" bars the camera and passes params on. A result of
        // "0" below lets the camera's main screen open.
        bridge.getBack("{\"result\":\"1\",\"action\":\"alert\",\"params\":\"limited\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent barred = shadowOf(wifiList).getNextStartedActivity();
        assertEquals(NoPreviewActivity.class.getName(), barred.getComponent().getClassName());
        assertEquals("limited", barred.getStringExtra("JSBACkPARAMS"));
        bridge.getBack("{\"result\":\"0\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AmbaMainActivity.class.getName(), shadowOf(wifiList).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wifiList.isFinishing());
    }
}
