/*
 * Checked exception with no own state, built with or without message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLOutOfMemoryException extends Exception {

	public IchGLOutOfMemoryException() {
		super();
	}

	public IchGLOutOfMemoryException(String message) {
		super(message);
	}

}
