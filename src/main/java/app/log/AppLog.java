/*
 * Forwards tagged messages to the native camera log. A null tag or message is reported through
 * Log.e instead, and nothing is forwarded.
 */
package app.log;

import android.util.Log;

import com.evsalor.control.core.jni.JCameraLog;

public class AppLog {
    public static void logDebug(String tag, String msg) {
        if(tag == null || msg == null) {
            Log.e("control app","tag = " + (tag == null ? "null" : tag));
            Log.e("control app","tag = " + (msg == null ? "null" : msg));
            return;
        }
        JCameraLog.writeLog(Log.DEBUG, tag, msg);
    }

    /**
     * Applies the same null checks as logDebug, but passes the fixed level 1 instead of Log.DEBUG.
     */
    public static void logTrace(String tag, String msg) {
        if(tag == null || msg == null) {
            Log.e("control app","tag = " + (tag == null ? "null" : tag));
            Log.e("control app","tag = " + (msg == null ? "null" : msg));
            return;
        }
        JCameraLog.writeLog(1, tag, msg);
    }
}
