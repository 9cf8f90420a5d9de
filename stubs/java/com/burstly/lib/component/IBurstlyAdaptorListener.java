// Stand-in for the Burstly mediation SDK's adaptor listener (not on any registry): only the
// callbacks that com.mivelix.burstlyadapter makes.
package com.burstly.lib.component;

public interface IBurstlyAdaptorListener {

	void didLoad(String networkName, boolean isInterstitial);

	void failedToLoad(String networkName, boolean isInterstitial, String reason);

	void adWasClicked(String networkName, boolean isInterstitial);
}
