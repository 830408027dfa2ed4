/*
 * Each public _Jni method passes its arguments to the native method of the same name. It turns the
 * String the native side answers into a boolean with NativeValueExtractor's OrFalse form, keyed by
 * session id and renderer id.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

/**
 * Native view calls of a renderer (format, zoom, rotation) keyed by session and renderer id.
 */
public class JPancamGL {

	static {
		// The static block runs on the class's first use, so the library is loaded before any
		// native method here is called.
		NativeLibraryLoader.loadLibrary();
	}

	private static native String clearFormat(int sessionId, int glId);

	private static native String locate(int sessionId, int glId, float distance);

	/**
	 * This overload takes a mode with three values and a time; the one below takes a begin and an
	 * end point instead.
	 */
	private static native String rotate(int sessionId, int glId, int mode, float arg1, float arg2, float arg3, long time);

	private static native String rotate(int sessionId, int glId, float beginX, float beginY, float endX, float endY);

	private static native String scale(int sessionId, int glId, float x, float y);

	/**
	 * setFormat and clearFormat act on the same session and renderer pair, taking an int format
	 * code.
	 */
	private static native String setFormat(int sessionId, int glId, int format);


	public static boolean clearFormat_Jni(int sessionId, int glId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(clearFormat(sessionId, glId));
	}

	public static boolean locate_Jni(int sessionId, int glId, float distance) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(locate(sessionId, glId, distance));
	}

	public static boolean rotate_Jni(int sessionId, int glId, int mode, float arg1, float arg2, float arg3, long time) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(rotate(sessionId, glId, mode, arg1, arg2, arg3, time));
	}

	public static boolean rotate_Jni(int sessionId, int glId, float beginX, float beginY, float endX, float endY) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(rotate(sessionId, glId, beginX, beginY, endX, endY));
	}

	public static boolean scale_Jni(int sessionId, int glId, float x, float y) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(scale(sessionId, glId, x, y));
	}

	public static boolean setFormat_Jni(int sessionId, int glId, int format) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(setFormat(sessionId, glId, format));
	}
}
