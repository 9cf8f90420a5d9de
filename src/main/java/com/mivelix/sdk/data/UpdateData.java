/*
 * Plain data holder for an app update, with package, version, referrer and installer details, the
 * install uid and platform versions.
 */
package com.mivelix.sdk.data;

public class UpdateData extends SerializableData {
	public String packageName;
	public String applicationLabel;
	public int appVersionCode;
	public String appVersionName;
	public String referrer;
	public String installerPackageName;
	public String installUid;
	public String operatingSystem;
	public int platformVersion;
	public int sdkVersionCode;
	public String unityVersion;
}
