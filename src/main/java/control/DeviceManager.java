package control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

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
    private String ssid = "";
    /** Given to the Preview; handler and previewHandler are the same Handler. */
    public Handler handler;
    public Handler previewHandler;

    /** Reads the Wi-Fi network the phone is on. */
    public void init() {
        context = GlobalApp.getInstance().getAppContext();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public void initialize() {
        init();
    }

    /** Makes the preview's Handler. */
    public void prepare() {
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

    /** The SSID as Android reports it (it may be in quotes). */
    public String getSsid() {
        return ssid;
    }

    public String getWifiSsid() {
        return getSsid();
    }
}
