/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLFileNotFoundException extends Exception {

	public IchGLFileNotFoundException(String message) {
		super(message);		
	}
}
