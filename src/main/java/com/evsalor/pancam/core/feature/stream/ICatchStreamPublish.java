package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;

/**
 * Wraps a native stream-publish handle of a running preview.
 */
public class ICatchStreamPublish implements ICatchIStreamPublish {
	private final int streamPublishID;

	/**
	 * Only the id is held; this class never releases the native handle.
	 */
	public ICatchStreamPublish(int streamPublishID) {
		this.streamPublishID = streamPublishID;
	}
}
