/*
 * Checked exception with no own state, built with or without message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLListenerExistsException extends Exception {

	public IchGLListenerExistsException() {
		super();
	}

	public IchGLListenerExistsException(String message) {
		super(message);
	}

}
