package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchTransportException extends Exception {

	public IchTransportException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -207, with ErrorMessages' text.
	 */
	public IchTransportException(String message) {
		super(message);
	}
}
