/*
 * Fetches one image over HTTP off the main thread, decodes it and resizes it when the scale is not
 * 1. onPostExecute then calls one of the listener's two methods on the main thread. A non-200
 * status, a missing entity, undecodable data and any exception all yield null, which leads to
 * imageFailedToLoad.
 */
package com.mivelix.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mivelix.sdk.Utils;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Fetches one image by URL in the background, decodes it and scales it by the set factor, then
 * tells the listener on the main thread. A cancelled task tells it nothing.
 */
public class BitmapFetchTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "BitmapFetchTask";
	private static Logger LOG = Logger.getInstance();

	private final IBitmapFetchListener mListener;
	private float mScale = 1.0f;

	public BitmapFetchTask(IBitmapFetchListener listener) {
		mListener = listener;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		InputStream content = null;
		try {
			HttpResponse response = Utils.makeHttpGetRequest(urls[0], false);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				LOG.w(TAG, "Image fetch returned: " + response.getStatusLine());
				return null;
			}
			content = entity.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(content);
			if (bitmap == null || mScale == 1.0f) {
				return bitmap;
			}
			// Rounds each side and keeps at least 1 pixel. For example, 40x25 at 2.0 gives 80x50,
			// and 1x1 at 0.3 rounds to 0 and is raised to 1.
			int width = Math.max(1, Math.round(bitmap.getWidth() * mScale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * mScale));
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
			LOG.w(TAG, "Image fetch failed: " + e);
			return null;
		} finally {
			Utils.closeStream(content);
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			mListener.imageLoaded(bitmap);
		} else {
			mListener.imageFailedToLoad();
		}
	}
}
