/*
 * Error states an AdView can report through IErrorAndStateListener.setLastError, with OK among
 * them.
 */
package com.mivelix.mobileads;

public enum LastAdError {
	OK,
	THROTTLED,
	NO_FILL,
	CACHE_EXPIRED,
	REQUEST_TIMED_OUT,
	ERROR_PROCESSING_PARMS
}
