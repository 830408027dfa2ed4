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
		NativeLibraryLoader.loadLibrary();
	}

	private static native String init(int sessionId, int flag);

	private static native String release(int sessionId, int glId);

	private static native String setSurface(int sessionId, int streamId, Surface surface);

	private static native String removeSurface(int sessionId, int streamId, Surface surface);

	private static native String stop(int sessionId);

	private static native String updateFormat(int sessionId, int width, int height, int format);

	private static native String updateFrameA(int sessionId, int width, int height, byte[] frame, int size);

	private static native String updateFrameB(int sessionId, byte[] y, int ySize, byte[] u, int uSize, byte[] v, int vSize);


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

	public static boolean stop_Jni(int sessionId) {
		String result = stop(sessionId);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean updateFormat_Jni(int sessionId, int width, int height, int format) throws IchGLInvalidArgumentException {
		String result = updateFormat(sessionId, width, height, format);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchInvalidArgumentException ex) {
			throw new IchGLInvalidArgumentException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean updateFrameA_Jni(int sessionId, int width, int height, byte[] frame, int size) throws IchGLInvalidArgumentException {
		String result = updateFrameA(sessionId, width, height, frame, size);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchInvalidArgumentException ex) {
			throw new IchGLInvalidArgumentException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean updateFrameB_Jni(int sessionId, byte[] y, int ySize, byte[] u, int uSize, byte[] v, int vSize) throws IchGLInvalidArgumentException {
		String result = updateFrameB(sessionId, y, ySize, u, uSize, v, vSize);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchInvalidArgumentException ex) {
			throw new IchGLInvalidArgumentException(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
