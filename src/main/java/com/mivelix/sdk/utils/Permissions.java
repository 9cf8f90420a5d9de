package com.mivelix.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Flags for the optional permissions the SDK reads device data with. They stay false until
 * getPermissions has read what the app was granted.
 */
public class Permissions {
	public static boolean allowReadPhoneState;
	public static boolean allowAccessWifiState;
	public static boolean allowAccessNetworkState;
	public static boolean allowAccessCoarseLocation;

	private Permissions() {}

	public static void getPermissions(Context context) {
		allowReadPhoneState = isGranted(context, Manifest.permission.READ_PHONE_STATE);
		allowAccessWifiState = isGranted(context, Manifest.permission.ACCESS_WIFI_STATE);
		allowAccessNetworkState = isGranted(context, Manifest.permission.ACCESS_NETWORK_STATE);
		allowAccessCoarseLocation = isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static boolean isGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
