package com.mivelix.sdk.exception;

/**
 * Thrown when an AdUnit or AdView is in an invalid state.
 */
public class InvalidAdViewStateException extends RuntimeException {
	
	private static final long serialVersionUID = 3484430062506470132L;
	private final String mAdUnitId;
	private final String mViewId;
	/**
	 * Not final, unlike the IDs, so the message can be set after construction.
	 */
	private String mMessage;

	public InvalidAdViewStateException(String adUnitId, String viewId) {
		super();
		
		mAdUnitId = adUnitId;
		mViewId = viewId;
	}
	 
	/**
	 * Returns the ID of the AdUnit that is part of this Exception.
	 * @return The AdUnit ID.
	 */
	public String getAdUnitId() {
		return mAdUnitId;
	}
	
	/**
	 * Returns the ID of the AdView that is part of this Exception.
	 * @return The AdView ID.
	 */
	public String getViewId() {
		return mViewId;
	}
	
	/**
	 * Returns only mMessage, so it is null until setMessage is called, because the constructor
	 * passes no message to the superclass.
	 */
	@Override
	public String getMessage() {
		return mMessage;
	}
	
	/**
	 * Sets the message of this exception.
	 * @param message The error message.
	 */
	public void setMessage(String message) {
		mMessage = message;
	}
	
	@Override
	public String toString() {
		return "InvalidAdViewStateException [mAdUnitId=" + mAdUnitId + ", mViewId=" + mViewId + ", mMessage=" + mMessage + "]";
	}
}
