package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchInvalidSessionException extends Exception {

	public IchInvalidSessionException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -11, with ErrorMessages' text.
	 */
	public IchInvalidSessionException(String message) {
		super(message);
	}
}
