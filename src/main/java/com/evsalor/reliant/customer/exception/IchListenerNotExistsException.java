package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchListenerNotExistsException extends Exception {

	public IchListenerNotExistsException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -61, with ErrorMessages' text.
	 */
	public IchListenerNotExistsException(String message) {
		super(message);
	}
}
