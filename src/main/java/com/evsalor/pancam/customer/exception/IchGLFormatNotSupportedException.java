package com.evsalor.pancam.customer.exception;

/**
 * Unchecked: the decoders catch it around calls that do not declare it, and the stream providers
 * raise it through interface methods that declare no exceptions.
 */
public class IchGLFormatNotSupportedException extends RuntimeException {

	/**
	 * The no-argument form leaves getMessage() null, so a log shows only the class name.
	 */
	public IchGLFormatNotSupportedException() {
		super();
	}

	public IchGLFormatNotSupportedException(String message) {
		super(message);
	}
}
