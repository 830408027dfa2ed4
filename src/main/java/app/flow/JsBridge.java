/*
 * Exposes methods to JavaScript in a WebView. Three getters return the SSID, BSSID and model name
 * that FlowController.connectByType saved in preferences, each giving an empty string if nothing
 * was saved. getBack forwards a string from the page to the Android handler.
 */
package app.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    private Context context;
    private Handler handler;
    private Map<String, String> map;

    public JsBridge(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.map = new HashMap<>();

    }

    /**
     * JavaScript calls arrive on a WebView background thread, so the string is posted to handler
     * with what 123321 and handled on the handler's thread; the method always returns true.
     */
    @JavascriptInterface
    public boolean getBack(String obj) {
        Message message = handler.obtainMessage();
        message.what = 123321;
        message.obj = obj;
        handler.sendMessage(message);
        return true;
    }

    @JavascriptInterface
    public String getMac() {
        // Returns the BSSID saved under CONFIG_BSID.
        Log.e("yl", PreferencesUtils.getValue(context, "CONFIG_BSID", ""));
        return PreferencesUtils.getValue(context, "CONFIG_BSID", "");
    }

    @JavascriptInterface
    public String getModle() {
        // Returns the model name saved by connectByType.
        Log.e("yl", PreferencesUtils.getValue(context, "CONFIG_MODELNAME", ""));
        return PreferencesUtils.getValue(context, "CONFIG_MODELNAME", "");
    }

    @JavascriptInterface
    public String getSSID() {
        Log.e("yl", PreferencesUtils.getValue(context, "CONFIG_SID", ""));
        return PreferencesUtils.getValue(context, "CONFIG_SID", "");
    }

}
