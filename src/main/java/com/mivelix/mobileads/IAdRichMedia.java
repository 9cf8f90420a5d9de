package com.mivelix.mobileads;

/**
 * These callbacks carry no network or transaction id. viewDidChangeSize passes both the previous
 * and the new AdSize.
 */
public interface IAdRichMedia {

	/**
	 * To be called when the ad is shown.
	 */
	void onShow();

	/**
	 * To be called when the ad is hidden.
	 */
	void onHide();

	/**
	 * To be called when transitioning to taking up the entire screen of
	 * visible device real estate.
	 */
	void onExpand(boolean isModal);

	/**
	 * To be called when transitioning back to the original ad state.
	 */
	void onCollapse();

	/**
	 * To be called when the UI size of the ad has been changed.
	 */
	void viewDidChangeSize(AdSize oldSize, AdSize newSize);
}
