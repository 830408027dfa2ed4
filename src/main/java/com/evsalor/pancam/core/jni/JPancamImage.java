package com.evsalor.pancam.core.jni;

import android.view.Surface;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

/**
 * Native calls of the still-image renderer; init answers the renderer id, -1 on failure.
 */
public class JPancamImage {

	static {
		NativeLibraryLoader.loadLibrary();
	}

	private static native String clear(int sessionId);

	private static native String init(int sessionId, int flag);

	private static native String release(int sessionId, int glId);

	private static native String setSurface(int sessionId, int streamId, Surface surface);

	private static native String removeSurface(int sessionId, int streamId, Surface surface);

	private static native String update(int sessionId, int width, int height, byte[] buffer, int length);


	public static boolean clear_Jni(int sessionId) {
		String result = clear(sessionId);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static int init_Jni(int sessionId, int flag) {
		String result = init(sessionId, flag);
		try {
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	public static boolean release_Jni(int sessionId, int glId) {
		String result = release(sessionId, glId);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean setSurface_Jni(int sessionId, int streamId, Surface surface) {
		String result = setSurface(sessionId, streamId, surface);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean removeSurface_Jni(int sessionId, int streamId, Surface surface) {
		String result = removeSurface(sessionId, streamId, surface);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean update_Jni(int sessionId, int width, int height, byte[] buffer, int length) {
		String result = update(sessionId, width, height, buffer, length);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
