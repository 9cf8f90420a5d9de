/*
 * Plain data holder for what is gathered about an install: app identity and version, referrer and
 * installer, screen metrics, build and network details, platform and device identifiers, and SDK
 * and Unity versions. From SerializableData it inherits only type key constants.
 */
package com.mivelix.sdk.data;

public class InstallData extends SerializableData {
	public String installUid;
	public String packageName;
	public String applicationLabel;
	public int appVersionCode;
	public String appVersionName;
	public String referrer;
	public String installerPackageName;
	public int screenDensityDpi;
	public float screenDensity;
	public int screenWidth;
	public int screenHeight;
	public String buildDevice;
	public String buildModel;
	public String buildManufacturer;
	public String buildProduct;
	public String networkOperator;
	public String networkOperatorName;
	public int platformId;
	public String operatingSystem;
	public int platformVersion;
	public String androidId;
	public String androidOsBuildSerial;
	public int phoneType;
	public String telephonyManagerDeviceId;
	public String deviceUniqueIdentifier;
	public String wifiMacAddress;
	public int sdkVersionCode;
	public String unityVersion;
}
