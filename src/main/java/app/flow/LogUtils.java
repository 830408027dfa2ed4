/*
 * Forwards messages to FileLogger at error, debug or info level, under either the fixed tag or a
 * given one; print alone skips FileLogger and writes only to the Android log.
 */
package app.flow;

import android.util.Log;

import app.logging.FileLogger;

/**
 * Short logging calls of the camera screens, routed through FileLogger.
 */
public class LogUtils {

	private static final String TAG = "SportDV";

	public static void logError(String msg) {
		FileLogger.logError(TAG, msg);
	}

	public static void log(String tag, String msg) {
		FileLogger.logDebug(tag, msg);
	}

	public static void logWithTag(String tag, String msg) {
		FileLogger.logInfo(tag, msg);
	}

	public static void logMessage(String msg) {
		FileLogger.logInfo(TAG, msg);
	}

	public static void print(String msg) {
		Log.i(TAG, msg);
	}

	public static void logError(String tag, String msg) {
		FileLogger.logError(tag, msg);
	}
}
