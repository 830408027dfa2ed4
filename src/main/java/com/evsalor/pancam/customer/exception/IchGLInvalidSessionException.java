/*
 * Checked exception with no own state, built with or without message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLInvalidSessionException extends Exception {

	public IchGLInvalidSessionException() {
		super();
	}

	public IchGLInvalidSessionException(String message) {
		super(message);
	}
	
}
