/*
 * Checked exception adding no fields; either constructor defers entirely to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLListenerNotExistsException extends Exception {

	public IchGLListenerNotExistsException() {
		super();
	}

	public IchGLListenerNotExistsException(String message) {
		super(message);
	}

}
