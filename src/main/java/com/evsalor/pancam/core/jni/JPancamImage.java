/*
 * Wraps the native still-image renderer of a session. Each public _Jni call forwards to its native
 * twin and converts the String answer with NativeValueExtractor: to a boolean for most calls, and
 * to an int for init.
 */
package com.evsalor.pancam.core.jni;

import android.view.Surface;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

/**
 * Native calls of the still-image renderer; init answers the renderer id, -1 on failure.
 */
public class JPancamImage {

	static {
		// The static block runs on the class's first use, so the library is loaded before any
		// native call below.
		NativeLibraryLoader.loadLibrary();
	}

	private static native String clear(int sessionId);

	private static native String init(int sessionId, int flag);

	private static native String release(int sessionId, int glId);

	private static native String setSurface(int sessionId, int streamId, Surface surface);

	private static native String removeSurface(int sessionId, int streamId, Surface surface);

	/**
	 * update hands over an image buffer with its width, its height and the byte count to read from
	 * it.
	 */
	private static native String update(int sessionId, int width, int height, byte[] buffer, int length);


	public static boolean clear_Jni(int sessionId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(clear(sessionId));
	}

	public static int init_Jni(int sessionId, int flag) {
		return NativeValueExtractor.extractNativeIntValueOrMinusOne(init(sessionId, flag));
	}

	public static boolean release_Jni(int sessionId, int glId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(release(sessionId, glId));
	}

	/**
	 * setSurface and removeSurface take the same session, stream id and Surface arguments.
	 */
	public static boolean setSurface_Jni(int sessionId, int streamId, Surface surface) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(setSurface(sessionId, streamId, surface));
	}

	public static boolean removeSurface_Jni(int sessionId, int streamId, Surface surface) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(removeSurface(sessionId, streamId, surface));
	}

	public static boolean update_Jni(int sessionId, int width, int height, byte[] buffer, int length) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(update(sessionId, width, height, buffer, length));
	}
}
