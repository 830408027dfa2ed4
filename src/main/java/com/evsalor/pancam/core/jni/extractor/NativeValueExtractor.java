package com.evsalor.pancam.core.jni.extractor;

import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ErrorMessages;

/**
 * Reads the answer of a native call. The native side answers with a JSON object: {"code":0,
 * "value":...} on success, {"code":-n} on failure, n being one of the SDK's error codes (see
 * ErrorMessages). An error code comes out as the matching checked exception, any other failure
 * (unknown code, malformed answer) as a plain Exception.
 */
public class NativeValueExtractor {

	private NativeValueExtractor() {
	}

	public static int extractNativeIntValue(String result) throws Exception {
		return toJson(result).getInt("value");
	}

	public static boolean extractNativeBoolValue(String result) throws Exception {
		return toJson(result).getBoolean("value");
	}

	public static String extractNativeStringValue(String result) throws Exception {
		// get(...).toString() yields a nested object's JSON text, e.g.
		// {"frameSize":n,"presentationTime":t} for DataTypeUtil, and a number's decimal text.
		return toJson(result).get("value").toString();
	}

	/**
	 * The answer's bool value; false, with the failure printed, when the call failed.
	 */
	public static boolean extractNativeBoolValueOrFalse(String result) {
		try {
			return extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * The answer's int value; -1, with the failure printed, when the call failed.
	 */
	public static int extractNativeIntValueOrMinusOne(String result) {
		try {
			return extractNativeIntValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	private static JSONObject toJson(String result) throws Exception {
		if (result == null) {
			// A null answer becomes a plain Exception with its own message instead of failing
			// inside JSONObject.
			throw new Exception("No answer from the native library.");
		}
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			throw new Exception("Malformed native answer: " + result, e);
		}
		// A missing code counts as success (0), and only a negative code is a failure, so a
		// positive code with a value is read normally.
		int code = json.optInt("code", 0);
		if (code < 0) {
			throw toException(code);
		}
		// Checked after the code, so a failure answer without a value still raises the exception
		// of its code.
		if (!json.has("value")) {
			throw new Exception("Native answer without a value: " + result);
		}
		return json;
	}

	/**
	 * Codes not listed here, e.g. -4, become a plain Exception carrying the description from
	 * ErrorMessages.
	 */
	private static Exception toException(int code) {
		String message = ErrorMessages.getErrorDescription(code);
		switch (code) {
			case -3:
				return new IchNotSupportedException(message);
			case -5:
				return new IchPermissionDeniedException(message);
			case -7:
				return new IchBufferTooSmallException(message);
			case -11:
				return new IchInvalidSessionException(message);
			case -12:
				return new IchInvalidArgumentException(message);
			case -60:
				return new IchListenerExistsException(message);
			case -61:
				return new IchListenerNotExistsException(message);
			case -92:
				return new IchStreamNotRunningException(message);
			case -93:
				return new IchStreamNotSupportException(message);
			case -207:
				return new IchTransportException(message);
			default:
				return new Exception(message);
		}
	}
}
