package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;

/**
 * Wraps a native stabilization handle of a running stream.
 */
public class ICatchStreamStablization implements ICatchIStreamStablization {
	private final int streamStablizationID;

	/**
	 * Only the id is held; this class never releases the native stabilization handle.
	 */
	public ICatchStreamStablization(int streamStablizationID) {
		this.streamStablizationID = streamStablizationID;
	}
}
