/*
 * Checked exception with no own state, built with or without message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLSessionNotExistsException extends Exception {

	public IchGLSessionNotExistsException() {
		super();
	}

	public IchGLSessionNotExistsException(String message) {
		super(message);
	}

}
