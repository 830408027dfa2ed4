/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLUnknownException extends Exception {

	public IchGLUnknownException(String message) {
		super(message);		
	}
}
