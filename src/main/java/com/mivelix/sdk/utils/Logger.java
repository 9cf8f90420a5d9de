package com.mivelix.sdk.utils;

import android.util.Log;

/**
 * The SDK's one logger; every message goes to android.util.Log under the given tag.
 */
public class Logger {

	private static final Logger sInstance = new Logger();

	private Logger() {}

	public static Logger getInstance() {
		return sInstance;
	}

	public void d(String tag, String message) {
		Log.d(tag, message);
	}

	public void i(String tag, String message) {
		Log.i(tag, message);
	}

	public void w(String tag, String message) {
		Log.w(tag, message);
	}

	public void e(String tag, String message) {
		Log.e(tag, message);
	}
}
