/*
 * Contract for an object holding one ad unit's state: its identifiers, requested sizes,
 * client-side and server-side refresh intervals, the last AdData response and a paused flag. It
 * can also be cleared, saved and restored as a whole.
 */
package com.mivelix.sdk;

import com.mivelix.mobileads.data.AdData;

public interface IAdState {

	void setAdUnit(String adUnit);
	String getAdUnit();

	void setSessionUid(String sessionUid);
	String getSessionUid();

	void setAdSizes(String adSizes);
	String getAdSizes();

	void setRefreshInterval(int refreshInterval);
	int getRefreshInterval();

	void setServerSideRefreshInterval(int refreshInterval);
	int getServerSideRefreshInterval();

	void setLastResponseData(AdData lastResponseData);
	AdData getLastResponseData();

	boolean isPaused();
	void setPaused(boolean isPaused);

	void clearState();

	void saveState();
	void restoreState();
}
