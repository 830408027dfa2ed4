/*
 * Each public _Jni call forwards to its native twin and decodes the String answer with
 * NativeValueExtractor. init, release, setSurface, removeSurface and stop use the OrFalse or
 * OrMinusOne forms, so failures come back as false or -1. updateFormat and the two frame updates
 * go through toGLBool, the only path that lets an invalid-argument answer reach the caller as an
 * exception.
 */
package com.evsalor.pancam.core.jni;

import android.view.Surface;

import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

/**
 * Native calls of the video renderer shared by preview and playback: the decoders hand it
 * decoded frames (JPEG through updateFrameA, YUV planes through updateFrameB); an invalid-argument
 * answer comes out as IchGLInvalidArgumentException.
 */
public class JPancamVideoPlayback {

	static {
		// The static block runs on the class's first use, so the library is loaded before any
		// native call below.
		NativeLibraryLoader.loadLibrary();
	}

	private static native String init(int sessionId, int flag);

	private static native String release(int sessionId, int glId);

	private static native String setSurface(int sessionId, int streamId, Surface surface);

	private static native String removeSurface(int sessionId, int streamId, Surface surface);

	private static native String stop(int sessionId);

	private static native String updateFormat(int sessionId, int width, int height, int format);

	/**
	 * updateFrameA takes one packed buffer with its byte size. updateFrameB takes three separate
	 * planes, each with its valid byte count, the form VrImageRAW's getData and getDataSize give.
	 */
	private static native String updateFrameA(int sessionId, int width, int height, byte[] frame, int size);

	private static native String updateFrameB(int sessionId, byte[] y, int ySize, byte[] u, int uSize, byte[] v, int vSize);


	public static int init_Jni(int sessionId, int flag) {
		return NativeValueExtractor.extractNativeIntValueOrMinusOne(init(sessionId, flag));
	}

	public static boolean release_Jni(int sessionId, int glId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(release(sessionId, glId));
	}

	public static boolean setSurface_Jni(int sessionId, int streamId, Surface surface) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(setSurface(sessionId, streamId, surface));
	}

	public static boolean removeSurface_Jni(int sessionId, int streamId, Surface surface) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(removeSurface(sessionId, streamId, surface));
	}

	public static boolean stop_Jni(int sessionId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(stop(sessionId));
	}

	public static boolean updateFormat_Jni(int sessionId, int width, int height, int format) throws IchGLInvalidArgumentException {
		return toGLBool(updateFormat(sessionId, width, height, format));
	}

	public static boolean updateFrameA_Jni(int sessionId, int width, int height, byte[] frame, int size) throws IchGLInvalidArgumentException {
		return toGLBool(updateFrameA(sessionId, width, height, frame, size));
	}

	public static boolean updateFrameB_Jni(int sessionId, byte[] y, int ySize, byte[] u, int uSize, byte[] v, int vSize) throws IchGLInvalidArgumentException {
		return toGLBool(updateFrameB(sessionId, y, ySize, u, uSize, v, vSize));
	}

	/**
	 * Only IchInvalidArgumentException is rethrown, as the GL type with the same message, so
	 * callers of the three update methods catch one exception type.
	 */
	private static boolean toGLBool(String result) throws IchGLInvalidArgumentException {
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchInvalidArgumentException ex) {
			throw new IchGLInvalidArgumentException(ex.getMessage());
		} catch (Exception ex) {
			// Any other failure is printed and gives false, the same as a false answer.
			ex.printStackTrace();
		}
		return false;
	}
}
