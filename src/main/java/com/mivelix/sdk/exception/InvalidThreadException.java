package com.mivelix.sdk.exception;

/**
 * Thrown to indicate that a method is being called from an unexpected thread.
 * For example, a method may expect that it is executing in a separate
 * background thread, and if it is called from the UI thread, this method may
 * throw this exception. Or, a routine related to the UI may be called from a
 * background thread.
 */
public class InvalidThreadException extends RuntimeException {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 7813546937210031718L;

	public InvalidThreadException() {
		super();
	}
	
	public InvalidThreadException(String message) {
		super(message);
	}
}
