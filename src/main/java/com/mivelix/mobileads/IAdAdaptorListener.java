package com.mivelix.mobileads;

/**
 * Every callback carries the transactionId so one listener can tell several adaptor transactions
 * apart. isPrecache separates precache loads from loads meant for display.
 */
public interface IAdAdaptorListener {

	/**
	 * Catches clicks either client side or server side.
	 */
	void adWasClicked(String transactionId, boolean terminatesView);
	
	/**
	 * To be called when transitioning to showing the ad.
	 */
	void onExpand(String transactionId, boolean terminatesView);

	/**
	 * To be called when transitioning back to the original ad state.
	 */
	void onCollapse(String transactionId);
	
	/**
	 * Indicates when adapter has downloaded and is ready to show creative
	 */
	void didLoad(String transactionId, boolean isPrecache);

	
	/**
	 * Pass synchronous failures to this function.
	 */
	void failedToLoad(String transactionId, boolean isPrecache, String cause);

  
  /**
	 * To be called when the ad is shown.
	 */
	void onShow(String transactionId);

	/**
	 * To be called when the ad is hidden.
	 */
	void onHide(String transactionId);
}
