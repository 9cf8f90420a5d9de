/*
 * Holds one ad unit's settings in fields and persists them to a SharedPreferences file named by
 * the prefix plus the view id, so views with different ids keep separate files. saveState writes
 * every field except the last response data. restoreState reads them back, falling back to null, 0
 * or false. clearState resets the fields and empties the file. Setters change only memory, so
 * saveState has to follow them for a value to outlive this object.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivelix.mobileads.data.AdData;

/**
 * The state of one ad unit, kept in the app's SharedPreferences under the view's id. The last
 * response stays in memory only.
 */
public class AdState implements IAdState {

	private static final String PREFS_PREFIX = "MivelixAdState_";
	private static final String AD_UNIT = "adUnit";
	private static final String SESSION_UID = "sessionUid";
	private static final String AD_SIZES = "adSizes";
	private static final String REFRESH_INTERVAL = "refreshInterval";
	private static final String SERVER_SIDE_REFRESH_INTERVAL = "serverSideRefreshInterval";
	private static final String PAUSED = "paused";

	private final SharedPreferences mPrefs;
	private String mAdUnit;
	private String mSessionUid;
	private String mAdSizes;
	private int mRefreshInterval;
	private int mServerSideRefreshInterval;
	private AdData mLastResponseData;
	private boolean mIsPaused;

	/**
	 * Uses the application context, so the same file is opened whichever activity or service built
	 * the state.
	 */
	public AdState(Context context, String viewId) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_PREFIX + viewId, Context.MODE_PRIVATE);
	}

	public void setAdUnit(String adUnit) { mAdUnit = adUnit; }
	public String getAdUnit() { return mAdUnit; }

	public void setSessionUid(String sessionUid) { mSessionUid = sessionUid; }
	public String getSessionUid() { return mSessionUid; }

	public void setAdSizes(String adSizes) { mAdSizes = adSizes; }
	public String getAdSizes() { return mAdSizes; }

	public void setRefreshInterval(int refreshInterval) { mRefreshInterval = refreshInterval; }
	public int getRefreshInterval() { return mRefreshInterval; }

	public void setServerSideRefreshInterval(int refreshInterval) { mServerSideRefreshInterval = refreshInterval; }
	public int getServerSideRefreshInterval() { return mServerSideRefreshInterval; }

	public void setLastResponseData(AdData lastResponseData) { mLastResponseData = lastResponseData; }
	public AdData getLastResponseData() { return mLastResponseData; }

	public boolean isPaused() { return mIsPaused; }
	public void setPaused(boolean isPaused) { mIsPaused = isPaused; }

	/**
	 * Forgets every field, here and in storage.
	 */
	public void clearState() {
		mAdUnit = null;
		mSessionUid = null;
		mAdSizes = null;
		mRefreshInterval = 0;
		mServerSideRefreshInterval = 0;
		mLastResponseData = null;
		mIsPaused = false;
		// commit writes synchronously, so the file is already empty when this returns.
		mPrefs.edit().clear().commit();
	}

	public void saveState() {
		// The last response is not written, so after restoreState it stays whatever this object
		// held, which is null for a new one.
		mPrefs.edit()
				.putString(AD_UNIT, mAdUnit)
				.putString(SESSION_UID, mSessionUid)
				.putString(AD_SIZES, mAdSizes)
				.putInt(REFRESH_INTERVAL, mRefreshInterval)
				.putInt(SERVER_SIDE_REFRESH_INTERVAL, mServerSideRefreshInterval)
				.putBoolean(PAUSED, mIsPaused)
				.commit();
	}

	public void restoreState() {
		// A file that was cleared or never saved yields the same values clearState sets, so a new
		// view and a cleared view look alike.
		mAdUnit = mPrefs.getString(AD_UNIT, null);
		mSessionUid = mPrefs.getString(SESSION_UID, null);
		mAdSizes = mPrefs.getString(AD_SIZES, null);
		mRefreshInterval = mPrefs.getInt(REFRESH_INTERVAL, 0);
		mServerSideRefreshInterval = mPrefs.getInt(SERVER_SIDE_REFRESH_INTERVAL, 0);
		mIsPaused = mPrefs.getBoolean(PAUSED, false);
	}
}
