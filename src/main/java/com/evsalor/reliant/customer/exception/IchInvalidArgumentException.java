package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchInvalidArgumentException extends Exception {

	public IchInvalidArgumentException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -12, with ErrorMessages' text.
	 */
	public IchInvalidArgumentException(String message) {
		super(message);
	}
}
