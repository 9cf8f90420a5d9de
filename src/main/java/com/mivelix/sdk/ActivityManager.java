package com.mivelix.sdk;

import android.app.Activity;

/**
 * Static lifecycle hooks for activities: {@link #onResumeActivity},
 * {@link #onPauseActivity} and {@link #onDestroyActivity}.
 */
public class ActivityManager {

	/**
	 * Hook for an activity's onResume(); currently does nothing.
	 * @param activity the resumed activity
	 */
	public static void onResumeActivity(Activity activity) {}

	
	/**
	 * Hook for an activity's onPause(); currently does nothing.
	 * @param activity the paused activity
	 */
	public static void onPauseActivity(Activity activity) {}

	
	/**
	 * Hook for an activity's onDestroy(); currently does nothing.
	 * @param activity the destroyed activity
	 */
	public static void onDestroyActivity(Activity activity) {}

}
