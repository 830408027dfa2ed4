package com.evsalor.pancam.core.jni.extractor;

import org.json.JSONObject;

/**
 * Turns native answers into the SDK's data types.
 */
public class DataTypeUtil {

	private DataTypeUtil() {
	}

	/**
	 * The answer's value is {"frameSize":n,"presentationTime":t}; null when the call failed or the
	 * answer cannot be read.
	 */
	public static PartialFrameInfo toPartialFrameInfo(String result) {
		// Every failure, from an error code to a missing key or a wrong type, is printed and ends
		// in null.
		try {
			JSONObject info = new JSONObject(NativeValueExtractor.extractNativeStringValue(result));
			return new PartialFrameInfo(info.getInt("frameSize"), info.getDouble("presentationTime"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
