package com.dravivia.icam.sportdv.app.panorama.util;

import android.util.Log;

/**
 * Log lines of the panorama screens.
 */
public class LogUtil {

    /**
     * Both pass straight to android.util.Log under the given tag.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
