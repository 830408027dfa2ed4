package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchStreamNotSupportException extends Exception {

	public IchStreamNotSupportException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -93, with ErrorMessages' text.
	 */
	public IchStreamNotSupportException(String message) {
		super(message);
	}
}
