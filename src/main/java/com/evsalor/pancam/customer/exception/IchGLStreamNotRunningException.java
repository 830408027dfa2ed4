/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLStreamNotRunningException extends Exception {

	public IchGLStreamNotRunningException(String message) {
		super(message);		
	}
}
