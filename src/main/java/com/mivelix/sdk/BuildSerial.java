package com.mivelix.sdk;

import android.os.Build;

/**
 * Kept apart from Install so the field Build.SERIAL (API 9) is only touched where Install has
 * checked the API level.
 */
class BuildSerial {

	private BuildSerial() {}

	@SuppressWarnings("deprecation")
	static String getValue() {
		return Build.SERIAL;
	}
}
