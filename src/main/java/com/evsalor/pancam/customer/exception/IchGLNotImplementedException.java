/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLNotImplementedException extends Exception {

	public IchGLNotImplementedException(String message) {
		super(message);		
	}
}
