package com.mivelix.sdk.services;

import android.os.FileObserver;

/**
 * Holds the observer of the external storage, if one is watching.
 */
public class ExternalStorageWatcher {

	private static FileObserver sObserver;

	private ExternalStorageWatcher() {}

	/**
	 * Stops the observer and forgets it; does nothing when none is watching.
	 */
	public static synchronized void stopWatching() {
		if (sObserver != null) {
			sObserver.stopWatching();
			sObserver = null;
		}
	}
}
