/*
 * Wraps the phone's Wi-Fi for the camera screens. init() records the SSID, and prepare() builds
 * the main-thread Handler that closes the camera session on 4104. The other methods read, save,
 * switch and request networks through WifiManager and ConnectivityManager. One path saves a
 * WifiConfiguration and polls until the phone is on it; requestConnection() instead asks the
 * system for the network and binds the process to it, with isConnected() reporting the outcome.
 * SSIDs from Android may carry quotes, so comparisons strip them.
 */
package control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.common.GlobalApp;

/**
 * The camera screen's link to the camera: the Wi-Fi network it is on, and the Handler the preview
 * reports to. When the preview loses the session (message 4104) the session is closed and the user
 * is told that the camera's Wi-Fi is gone.
 */
public class DeviceManager {
    public static final int MESSAGE_CONNECTION_FAILURE = 4104;
    private Context context;
    /**
     * Empty until init(); getSsid() then falls back to a live lookup.
     */
    private String ssid = "";
    /** Given to the Preview; handler and previewHandler are the same Handler. */
    public Handler handler;
    public Handler previewHandler;

    /** Reads the Wi-Fi network the phone is on. */
    public void init() {
        context = GlobalApp.getInstance().getAppContext();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Read once; later Wi-Fi changes are not seen in this field.
        ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public void initialize() {
        init();
    }

    /** Makes the preview's Handler. */
    public void prepare() {
        // Each call builds a new Handler on the main looper, and holders of the old one keep it;
        // it uses the context set by init().
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_CONNECTION_FAILURE) {
                    Log.e("DeviceManager", "camera session lost");
                    CameraConnector.disconnect();
                    Toast.makeText(context, R.string.message_wifi_disconnected, Toast.LENGTH_SHORT).show();
                }
            }
        };
        previewHandler = handler;
    }

    /**
     * start(), configure(), startListening() and connect() all only call prepare().
     */
    public void start() {
        prepare();
    }

    public void configure() {
        prepare();
    }

    public void startListening() {
        prepare();
    }

    public void connect() {
        prepare();
    }

    /** The SSID as Android reports it (it may be in quotes); before init(), the phone's current one. */
    public String getSsid() {
        return ssid.isEmpty() ? getCurrentSsid() : ssid;
    }

    public String getWifiSsid() {
        return getSsid();
    }

    // ---- the phone's Wi-Fi, as the devices tab and the Wi-Fi list use it ----

    /** Security kinds of a scan result: 6 is an open network (no password). */
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_NONE = 6;
    private String requestedSsid = "";
    private boolean requestAvailable = false;
    /**
     * Static, so a request made through one instance is released by the next requestConnection()
     * from any instance.
     */
    private static ConnectivityManager.NetworkCallback requestCallback;

    private WifiManager wifiManager() {
        Context app = GlobalApp.getInstance().getAppContext();
        return (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static String quoted(String ssid) {
        // WifiConfiguration takes SSIDs and text keys in double quotes.
        return "\"" + ssid + "\"";
    }

    private static String unquoted(String ssid) {
        // Removes every double quote, so a quoted and a bare SSID compare equal; null becomes
        // empty.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    /** The SSID of the network the phone is on, as Android reports it (it may be in quotes). */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager().getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public int getNetworkId() {
        WifiInfo info = wifiManager().getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    public int getCurrentNetwork() {
        return getNetworkId();
    }

    public boolean removeNetwork(int networkId) {
        return wifiManager().removeNetwork(networkId);
    }

    public boolean reconnect() {
        return wifiManager().reconnect();
    }

    public int getSecurityType(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        // First match wins, in this order: "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and "[ESS]"
        // or no capabilities give SECURITY_NONE.
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        } else if (cap.contains("PSK")) {
            return SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /** Adds (or updates) the network's configuration and switches to it. */
    public boolean connectWifi(String ssid, String password, int security) {
        WifiManager wifi = wifiManager();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (security == SECURITY_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == SECURITY_WEP) {
            config.wepKeys[0] = quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int id = -1;
        List<WifiConfiguration> known = wifi.getConfiguredNetworks();
        if (known != null) {
            for (WifiConfiguration c : known) {
                // A saved network with the same quoted SSID is updated in place; with several
                // matches, the last one's id is kept.
                if (quoted(ssid).equals(c.SSID)) {
                    config.networkId = c.networkId;
                    id = wifi.updateNetwork(config);
                }
            }
        }
        // Added as new when nothing matched or updateNetwork() returned -1.
        if (id == -1) {
            id = wifi.addNetwork(config);
        }
        // Short-circuits: with id -1 nothing is enabled, and reconnect() runs only if
        // enableNetwork() succeeded.
        return id != -1 && wifi.enableNetwork(id, true) && wifi.reconnect();
    }

    /** True when Wi-Fi is connected and on the given SSID. */
    public boolean isConnectedTo(Context context, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected() && unquoted(getCurrentSsid()).equals(unquoted(ssid));
    }

    /** Switches to a saved network by SSID; true once the phone is on it (up to about 10 s). */
    public boolean connectToWifi(Context context, String ssid) {
        if (isConnectedTo(context, ssid)) {
            return true;
        }
        WifiManager wifi = wifiManager();
        List<WifiConfiguration> known = wifi.getConfiguredNetworks();
        if (known != null) {
            for (WifiConfiguration c : known) {
                // Only saved networks are enabled; with none matching, the loop below just waits.
                if (quoted(ssid).equals(c.SSID)) {
                    wifi.enableNetwork(c.networkId, true);
                    wifi.reconnect();
                }
            }
        }
        // Blocks the calling thread, checking once a second for up to 10 s; an interrupt returns
        // false at once.
        for (int i = 0; i < 10 && !isConnectedTo(context, ssid); i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return isConnectedTo(context, ssid);
    }

    /** Android 10 and later: asks the system for the network; isConnected() tells when it is there. */
    public void requestConnection(Context context, String ssid, String password, boolean isLock) {
        requestedSsid = ssid;
        requestAvailable = false;
        final ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Releases the earlier request and the process binding first, so only one request is live.
        if (requestCallback != null) {
            try {
                cm.unregisterNetworkCallback(requestCallback);
            } catch (IllegalArgumentException e) {
                // already released by the system
            }
            requestCallback = null;
            cm.bindProcessToNetwork(null);
        }
        WifiNetworkSpecifier.Builder spec = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (isLock) {
            // A passphrase only for a locked network; otherwise the request is for an open one.
            spec.setWpa2Passphrase(password);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(spec.build())
                .build();
        requestCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binds the whole process, so sockets opened afterwards go over this network.
                cm.bindProcessToNetwork(network);
                requestAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                requestAvailable = false;
            }

            @Override
            public void onUnavailable() {
                requestAvailable = false;
            }
        };
        // Returns at once; the callback sets requestAvailable later.
        cm.requestNetwork(request, requestCallback);
    }

    /** True when the requested network came up, or the phone is already on it. */
    public boolean isConnected() {
        // Before any requestConnection() both parts are false.
        return requestAvailable || (!requestedSsid.isEmpty() && isConnectedTo(GlobalApp.getInstance().getAppContext(), requestedSsid));
    }
}
