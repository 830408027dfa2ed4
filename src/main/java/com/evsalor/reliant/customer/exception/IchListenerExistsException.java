package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchListenerExistsException extends Exception {

	public IchListenerExistsException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -60, with ErrorMessages' text.
	 */
	public IchListenerExistsException(String message) {
		super(message);
	}
}
