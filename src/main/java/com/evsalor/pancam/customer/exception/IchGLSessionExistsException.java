/*
 * Checked exception with no own state, built with or without message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLSessionExistsException extends Exception {

	public IchGLSessionExistsException() {
		super();
	}

	public IchGLSessionExistsException(String message) {
		super(message);
	}

}
