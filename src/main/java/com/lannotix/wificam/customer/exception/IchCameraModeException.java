package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchCameraModeException extends Exception {

	public IchCameraModeException() {
		super();
	}

	public IchCameraModeException(String message) {
		super(message);
	}
}
