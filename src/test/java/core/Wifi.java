/*
 * Sets the phone's Wi-Fi state through Robolectric shadows so app code sees chosen networks in
 * range and a live connection to one. around replaces the WifiManager's scan results; joined puts
 * connection info on the WifiManager and registers a connected Wi-Fi NetworkInfo with
 * ConnectivityManager, both as the Wi-Fi entry and as the active network.
 */
package core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's Wi-Fi as Robolectric's shadows give it: the networks around and the one it is on. */
public final class Wifi {
    private Wifi() {
    }

    static WifiManager manager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Networks in range: ssid and signal level pairs, e.g. "H9_1234", -40. */
    static void around(Object... ssidAndLevel) {
        List<ScanResult> results = new ArrayList<>();
        // Expects ssid and level in pairs; each pair gets a made-up BSSID from its index, e.g. i=0
        // gives 02:00:00:00:00:00 and i=2 gives 02:00:00:00:00:02, so pairs stay distinct.
        for (int i = 0; i < ssidAndLevel.length; i += 2) {
            results.add(ShadowScanResult.newInstance((String) ssidAndLevel[i], "02:00:00:00:00:0" + i, "[WPA2-PSK-CCMP][ESS]",
                    (Integer) ssidAndLevel[i + 1], 2412));
        }
        shadowOf(manager()).setScanResults(results);
    }

    /** The phone is connected to ssid over Wi-Fi. */
    public static void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(7);
        shadowOf(manager()).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the per-type entry and the active network are set, so code that asks either way
        // finds Wi-Fi connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    static NetworkInfo connectedInfo() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }
}
