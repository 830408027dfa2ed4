package com.dravivia.icam.sportdv.app.common;

import app.logging.FileLogger;

/**
 * The camera screens' debug trace: log goes to logcat (and the file while the SDK log is on),
 * write always to the log file.
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		FileLogger.logDebug(tag, msg);
	}

	public static void write(String tag, String msg) {
		FileLogger.logInfo(tag, msg);
	}

	public static void logMessage(String msg) {
		FileLogger.logInfo("DebugLog", msg);
	}

	public static void close() {
		FileLogger.close();
	}

	public static void release() {
		FileLogger.close();
	}
}
