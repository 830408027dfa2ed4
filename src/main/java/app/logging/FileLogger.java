/*
 * Sends each log line to logcat and, between enable() and close(), also appends it with a
 * timestamp to a file named for the day. The static writer is the shared state, guarded by the
 * class lock; while it is null, lines reach only logcat.
 */
package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.camera.MediaUtils;

/**
 * The app's log: every line goes to logcat and, once enabled, is appended to a dated file under the
 * app's DCIM folder. Debug lines are recorded only while the SDK log is on (SdkLogConfigurator).
 */
public class FileLogger {

	private static final String TAG = "FileLogger";
	private static Writer writer;
	private static File logFile;
	static boolean debugEnabled;

	public static synchronized void enable() {
		// Repeated calls keep the open file; after close(), a new call picks the file for the
		// current day.
		if (writer != null) {
			return;
		}
		File dir = new File(MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/log");
		dir.mkdirs();
		logFile = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
		try {
			// If opening fails, writer stays null and lines reach only logcat, yet getLogFile
			// still returns the chosen path.
			writer = new FileWriter(logFile, true);
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + logFile, e);
		}
	}

	public static synchronized File getLogFile() {
		return logFile;
	}

	public static synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
			writer = null;
		}
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
		// Info and error lines always go to write; debug lines do so only once
		// SdkLogConfigurator.enableSdkLog has run.
		if (debugEnabled) {
			write("D", tag, msg);
		}
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
		write("I", tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
		write("E", tag, msg);
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
			// Flushing each line keeps the file complete even if the process ends without close().
			writer.flush();
		} catch (IOException e) {
			Log.e(TAG, "write", e);
		}
	}
}
