/*
 * Re-sends the ad request of the AdView it was built for each time it runs. It holds the view
 * weakly so a pending refresh does not keep it alive. AdView.saveState reads its server-side
 * session length.
 */
package com.mivelix.mobileads;

import com.mivelix.sdk.utils.Logger;

import java.lang.ref.WeakReference;

final class AutoRefresh implements Runnable {
	private static Logger LOG = Logger.getInstance();
	private final WeakReference<AdView> mAdView;
	private int mServerSideSessionLength;

	AutoRefresh(final AdView adView) {
		mAdView = new WeakReference<AdView>(adView);
	}

	@Override
	public void run() {
		AdView adView = mAdView.get();
		// Once the view has been collected, the run does nothing.
		if (adView == null) {
			return;
		}
		LOG.i(AdView.TAG, "Sending autorefresh request...");
		adView.notifyAboutToRequest();
		adView.startRequest();
	}

	int getServerSideSessionLength() {
		return mServerSideSessionLength;
	}

	void setServerSideSessionLength(final int serverSideSessionLength) {
		mServerSideSessionLength = serverSideSessionLength;
	}
}
