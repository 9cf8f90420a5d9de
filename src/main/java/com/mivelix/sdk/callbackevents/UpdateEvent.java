package com.mivelix.sdk.callbackevents;

/**
 * An object used to send information to callback methods when the Update event is dispatched.
 *
 */
public class UpdateEvent {
	/**
	 * The version number of the host application.
	 */
	public int mAppVersionCode;
	/**
	 * The version number of the host application prior to the update.
	 */
	public int mAppVersionCodePrevious;
	/**
	 * A string containing the package name of the installer.
	 */
	public String mInstallerPackageName;
	/**
	 * A string containing the raw referrer data.
	 */
	public String mReferrer;

	/**
	 * Stores both version codes as given; nothing checks that the current code is higher than the
	 * previous one.
	 */
	public UpdateEvent(int appVersionCode, int appVersionCodePrevious, String installerPackageName, String referrer) {
		mAppVersionCode = appVersionCode;
		mAppVersionCodePrevious = appVersionCodePrevious;
		mInstallerPackageName = installerPackageName;
		mReferrer = referrer;
	}
}
