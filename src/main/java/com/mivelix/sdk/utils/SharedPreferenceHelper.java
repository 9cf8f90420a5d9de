package com.mivelix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes are committed at once, so a value saved on the request thread is there for the next
 * start.
 */
public class SharedPreferenceHelper {

	private SharedPreferenceHelper() {}

	public static void saveString(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static void saveInt(SharedPreferences prefs, String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void saveString(Context context, String prefsName, String key, String value) {
		saveString(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), key, value);
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public static String getString(Context context, String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}
}
