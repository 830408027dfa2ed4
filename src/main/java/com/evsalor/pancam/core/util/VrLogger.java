/*
 * Static forwarders to android.util.Log at info and error level; the private constructor prevents
 * instances.
 */
package com.evsalor.pancam.core.util;

import android.util.Log;

/**
 * Log output of the pancam SDK.
 */
public class VrLogger {
    private VrLogger() {
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
