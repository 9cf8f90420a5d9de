package com.mivelix.mobileads;

/**
 * 
 * Represents a state of the AdView.
 * 
 */
public enum AdViewState {
	/**
	 * IDLE is the state set by initializeView.
	 */
	IDLE, PRECACHING, PRECACHED, RETRIEVING, SHOWING;
}
