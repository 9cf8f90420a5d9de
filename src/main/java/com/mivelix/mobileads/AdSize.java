package com.mivelix.mobileads;

public class AdSize {

	private final int mHeight;
	private final int mWidth;
	
	/**
	 * Takes height first, then width.
	 */
	AdSize(int height, int width) {
		mHeight = height;
		mWidth = width;
	}
	
	/**
	 * Gets the height.
	 *
	 * @return The height.
	 */
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Gets the width.
	 *
	 * @return The width.
	 */
	public int getWidth() {
		return mWidth;
	}
}
