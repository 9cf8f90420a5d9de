package com.mivelix.sdk.request;

/**
 * An interface implemented to provide the ability to abort an outstanding HTTP network request.
 */
public interface IAbortableRequest {
	/**
	 * Aborts an outstanding HTTP network request, if possible. 
	 */
	public void abortRequest();
}
