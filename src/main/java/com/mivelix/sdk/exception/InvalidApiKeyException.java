package com.mivelix.sdk.exception;

/**
 * Thrown when the provided API Key is invalid.
 */
public class InvalidApiKeyException extends RuntimeException {
	private static final long serialVersionUID = -5503305008703293385L;

	public InvalidApiKeyException() {
		super();
	}

	/**
	 * RuntimeException stores this text, and getMessage returns it.
	 */
	public InvalidApiKeyException(String detailMessage) {
		super(detailMessage);
	}
}
