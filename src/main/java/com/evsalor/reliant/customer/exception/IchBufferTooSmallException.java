package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchBufferTooSmallException extends Exception {

	public IchBufferTooSmallException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -7, with ErrorMessages' text.
	 */
	public IchBufferTooSmallException(String message) {
		super(message);
	}
}
