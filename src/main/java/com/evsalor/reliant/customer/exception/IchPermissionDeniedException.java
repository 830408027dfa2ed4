package com.evsalor.reliant.customer.exception;

/**
 * Checked exception of the camera SDKs; the no-argument form leaves the message null.
 */
public class IchPermissionDeniedException extends Exception {

	public IchPermissionDeniedException() {
		super();
	}

	/**
	 * NativeValueExtractor builds it this way for native code -5, with ErrorMessages' text.
	 */
	public IchPermissionDeniedException(String message) {
		super(message);
	}
}
