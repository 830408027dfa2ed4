/*
 * Checked exception holding nothing beyond the message given to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLInvalidArgumentException extends Exception {

	public IchGLInvalidArgumentException(String message) {
		super(message);		
	}
}
