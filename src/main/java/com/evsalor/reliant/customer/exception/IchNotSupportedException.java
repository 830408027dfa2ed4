package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchNotSupportedException extends Exception {

	public IchNotSupportedException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -3, with ErrorMessages' text.
	 */
	public IchNotSupportedException(String message) {
		super(message);
	}
}
