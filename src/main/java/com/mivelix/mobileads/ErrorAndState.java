/*
 * Stores the last error and view state that AdView forwards to it. The getters return whatever was
 * set last, or null before any set.
 */
package com.mivelix.mobileads;

final class ErrorAndState implements IErrorAndStateListener {

	private LastAdError mLastError;
	private AdViewState mViewState;

	@Override
	public void setLastError(final LastAdError lastError) {
		mLastError = lastError;
	}

	@Override
	public void setAdViewState(final AdViewState viewState) {
		mViewState = viewState;

	}

	LastAdError getLastError() {
		return mLastError;
	}

	AdViewState getViewState() {
		return mViewState;
	}

}
