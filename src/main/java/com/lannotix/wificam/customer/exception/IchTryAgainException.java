package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchTryAgainException extends Exception {

	public IchTryAgainException() {
		super();
	}

	public IchTryAgainException(String message) {
		super(message);
	}
}
