/*
 * Native calls on a stream-control id: audio on or off, starting, annotating and stopping a movie
 * record, still snapshots, image sizes and removing the control. Most return
 * NativeValueExtractor's OrFalse boolean. getSupportedImageSizes_Jni parses the answer into
 * ImageSize objects, and snapImage_Jni writes the snapshot's byte count back into the DataBuffer.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

import org.json.JSONArray;

import java.util.LinkedList;
import java.util.List;

import app.camera.data.DataBuffer;
import app.camera.data.ImageSize;

/**
 * Native calls on a stream-control handle (see JPancamPreview.getStreamControl_Jni).
 */
public class JStreamControl {

	static {
		// The static block runs on the class's first use, so the library is loaded before any
		// native call below.
		NativeLibraryLoader.loadLibrary();
	}

	private static native String addMovieRecordInfo(int controlId, String info);

	private static native String disableAudio(int controlId);

	private static native String enableAudio(int controlId);

	private static native String removeStreamControl(int controlId);

	private static native String getSupportedImageSizes(int controlId);

	private static native String setImageSize(int controlId, String imageSize);

	private static native String snapImage(int controlId, byte[] buffer, boolean saveInFile, int origin);

	private static native String startMovieRecord(int controlId, String fileName, boolean containAudio, boolean splitFiles);

	private static native String stopMovieRecord(int controlId);

	public static boolean addMovieRecordInfo_Jni(int controlId, String info) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(addMovieRecordInfo(controlId, info));
	}

	public static boolean disableAudio_Jni(int controlId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(disableAudio(controlId));
	}

	public static boolean enableAudio_Jni(int controlId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(enableAudio(controlId));
	}

	public static boolean removeStreamControl_Jni(int controlId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(removeStreamControl(controlId));
	}

	/**
	 * The answer's value is a JSON array of "WxH" texts; an empty list when the call failed.
	 */
	public static List<ImageSize> getSupportedImageSizes_Jni(int controlId) {
		// The list is created before the call, so callers get a list and never null.
		List<ImageSize> sizes = new LinkedList<>();
		try {
			// A failure while extracting or parsing jumps to the catch. If it happens partway
			// through the array, the sizes added before it are still returned.
			JSONArray array = new JSONArray(NativeValueExtractor.extractNativeStringValue(getSupportedImageSizes(controlId)));
			for (int i = 0; i < array.length(); i++) {
				ImageSize size = ImageSize.fromString(array.getString(i));
				// Texts for which ImageSize.fromString gives null are skipped, so the list can be
				// shorter than the array.
				if (size != null) {
					sizes.add(size);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sizes;
	}

	public static boolean setImageSize_Jni(int controlId, ImageSize size) {
		// String.valueOf sends the size's toString text, and the text "null" for a null size.
		return NativeValueExtractor.extractNativeBoolValueOrFalse(setImageSize(controlId, String.valueOf(size)));
	}

	/**
	 * The snapshot lands in the buffer; its size comes back as the value.
	 */
	public static boolean snapImage_Jni(int controlId, DataBuffer buffer, boolean saveInFile, int origin) {
		try {
			// The native side fills the DataBuffer's array directly. The int value of its answer
			// is stored as the frame size before it is checked.
			int size = NativeValueExtractor.extractNativeIntValue(snapImage(controlId, buffer.getBuffer(), saveInFile, origin));
			buffer.setFrameSize(size);
			// A size of 0 counts as success. A negative size gives false but is still stored in
			// the buffer.
			return size >= 0;
		} catch (Exception ex) {
			// An extraction failure, or a null buffer, ends here and gives false without setting
			// the frame size.
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean startMovieRecord_Jni(int controlId, String fileName, boolean containAudio, boolean splitFiles) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(startMovieRecord(controlId, fileName, containAudio, splitFiles));
	}

	public static boolean stopMovieRecord_Jni(int controlId) {
		return NativeValueExtractor.extractNativeBoolValueOrFalse(stopMovieRecord(controlId));
	}
}
