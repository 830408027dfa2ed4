/*
 * Exposes the native stream-provider calls for one provider id as Java methods. The static block
 * loads the library when the class initializes, before any native method here can run. Each native
 * method answers a JSON string. The three bool queries turn a failed or unreadable answer into
 * false, the two format getters parse the answer's value into AudioFormat or PropertyItem, and the
 * frame calls hand the answer back untouched for the caller to parse.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

import app.camera.data.AudioFormat;
import app.camera.data.PropertyItem;

/**
 * Native calls on a stream-provider handle. The frame calls write the frame into the given buffer
 * and answer its size and time, which DataTypeUtil reads.
 */
public class JStreamProvider {

	static {
		// NativeLibraryLoader returns early after its first load, so other classes calling it too
		// do not load the library again.
		NativeLibraryLoader.loadLibrary();
	}

	private static native String containsAudioStream(int providerId);

	private static native String containsVideoStream(int providerId);

	private static native String removeStreamProvider(int providerId);

	private static native String getAudioFormat(int providerId);

	private static native String getVideoFormat(int providerId);

	private static native String getNextAudioFrame(int providerId, byte[] buffer);

	private static native String getNextVideoFrame(int providerId, byte[] buffer);

	public static boolean containsAudioStream_Jni(int providerId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(containsAudioStream(providerId));
	}

	public static boolean containsVideoStream_Jni(int providerId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(containsVideoStream(providerId));
	}

	public static boolean removeStreamProvider_Jni(int providerId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(removeStreamProvider(providerId));
	}

	/**
	 * Null when the call failed.
	 */
	public static AudioFormat getAudioFormat_Jni(int providerId) {
		try {
			// Any exception on the way is printed and ends in the null below: an error code, a
			// missing value or a failure inside fromString.
			return AudioFormat.fromString(NativeValueExtractor.extractNativeStringValue(getAudioFormat(providerId)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Null when the call failed.
	 */
	public static PropertyItem getVideoFormat_Jni(int providerId) {
		try {
			return PropertyItem.fromString(NativeValueExtractor.extractNativeStringValue(getVideoFormat(providerId)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String getNextAudioFrame_Jni(int providerId, byte[] buffer) {
		// The answer is not checked here; DataTypeUtil.toPartialFrameInfo turns it into size and
		// time, or into null on an error code.
		return getNextAudioFrame(providerId, buffer);
	}

	public static String getNextVideoFrame_Jni(int providerId, byte[] buffer) {
		return getNextVideoFrame(providerId, buffer);
	}
}
