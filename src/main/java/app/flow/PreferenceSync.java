package app.flow;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.common.GlobalApp;

/**
 * Keeps the app's preferences in step with the connected camera: its image and video size and
 * self-timer are stored under the camera's SSID.
 */
public class PreferenceSync {
    public static final String PREFS = "camera_settings";

    /**
     * Reads the three values from the camera on every call.
     */
    public void sync() {
        Context context = GlobalApp.getInstance().getAppContext();
        CameraApi camera = new CameraApi();
        // Keys read "<ssid>.imageSize", "<ssid>.videoSize" and "<ssid>.captureDelay", so each
        // camera keeps its own values.
        String prefix = String.valueOf(GlobalApp.getInstance().getSsid()) + ".";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(prefix + "imageSize", camera.getImageSize());
        editor.putString(prefix + "videoSize", camera.getVideoSize());
        editor.putInt(prefix + "captureDelay", camera.getCaptureDelay());
        // apply writes in the background. The values can be read at once.
        editor.apply();
    }
}
