/*
 * Checked exception holding nothing beyond the message given to Exception.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLStreamPlayingEndedException extends Exception {

	public IchGLStreamPlayingEndedException(String message) {
		super(message);		
	}
}
