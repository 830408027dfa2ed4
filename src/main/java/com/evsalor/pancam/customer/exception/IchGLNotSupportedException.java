/*
 * Checked exception with no own state, built with or without message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLNotSupportedException extends Exception {

	public IchGLNotSupportedException() {
		super();
	}

	public IchGLNotSupportedException(String message) {
		super(message);
	}

}
