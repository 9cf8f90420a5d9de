/*
 * Holds the Unity version, operating system and device identifier strings.
 */
package com.mivelix.sdk.data;

public class UnityData {
	public String unityVersion;
	public String operatingSystem;
	public String deviceUniqueIdentifier;
}
