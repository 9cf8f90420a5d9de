package com.mivelix.sdk.utils;

import android.graphics.Bitmap;

/**
 * Told on the main thread how a BitmapFetchTask ended.
 */
public interface IBitmapFetchListener {

	void imageLoaded(Bitmap bitmap);

	void imageFailedToLoad();
}
