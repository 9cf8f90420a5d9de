package com.mivelix.sdk.callbackevents;

/**
 * An object used to send information to callback methods when the Install event is dispatched.
 *
 */
public class InstallEvent {
	/**
	 * A string containing a unique identifier for the install session.
	 */
	public String mInstallUid;
	/**
	 * A string containing the package name for the client application.
	 */
	public String mPackageName;
	/**
	 * A string containing the package name of the installer.
	 */
	public String mInstallerPackageName;

	/**
	 * A string containing the raw referrer data.
	 */
	public String mReferrer;
	
	/**
	 * Stores the four strings exactly as passed, with no checks; a null argument leaves that field
	 * null.
	 */
	public InstallEvent(String installUid, String packageName, String installerPackageName, String referrer) {
		mInstallUid = installUid;
		mPackageName = packageName;
		mInstallerPackageName = installerPackageName;
		mReferrer = referrer;
	}
}
