package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchStreamNotRunningException extends Exception {

	public IchStreamNotRunningException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -92, with ErrorMessages' text.
	 */
	public IchStreamNotRunningException(String message) {
		super(message);
	}
}
