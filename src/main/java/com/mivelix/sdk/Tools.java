package com.mivelix.sdk;

import android.content.Context;

import com.mivelix.sdk.data.UnityData;
import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;
import com.mivelix.sdk.services.ExternalStorageWatcher;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

/**
 * The main Mivelix Interface <br>
 * Start with startSession() and end with shutdown().
 * 
 */
public class Tools {
	/*
	 * The version name and the code of this SDK
	 */
	public static final String SDK_VERSION_NAME = "1.0";
	public static final String TAG = "MivelixTools";
	public static final int SDK_VERSION_CODE = 6;
	/**
	 * Once this is set, later init calls return at once.
	 */
	private static volatile boolean sIsInitialized = false;
	protected static IToolsListener sToolsListener;

	private static Logger sLog;

	/**
	 * Only the first call does anything; it keeps only the application context, never the given
	 * context, and checks the calling thread.
	 */
	public static void init(Context context)
			throws InvalidThreadException, InvalidApiKeyException {

		if (sIsInitialized) {
			return;
		}
		sIsInitialized = true;

	    if (sLog == null) {
	    	sLog = Logger.getInstance();
	    }

		Context appContext = context.getApplicationContext();
		Utils.setApplicationContext(appContext);
		Utils.confirmMainThread(appContext);
	}

	/**
	 * Sets the listener that is told about install and update events.
	 * 
	 * @param listener the listener to notify
	 */
	public static void setListener(IToolsListener listener) {
		sToolsListener = listener;
	}

	/**
	 * Initializes the SDK with the given context, then starts a session.<br>
	 * {@link Tools#startSession(String, String)}
	 * {@link Tools#shutdown(Context)}
	 * 
	 * @param context any context of the app
	 * @param apiKey the API key
	 * @param secret the API secret
	 */
	public static void startSession(Context context, String apiKey, String secret) {

		init(context);

		startSession(apiKey, secret);
	}

	/**
	 * Stores Unity device information to be sent with the install data.
	 * 
	 * @param deviceUniqueIdentifier Unity's device identifier
	 * @param operatingSystem Unity's operating system string
	 * @param unityVersion the Unity version
	 */
	public static void addUnityData(String deviceUniqueIdentifier, String operatingSystem,
			String unityVersion) {
		Install.sUnityData = new UnityData();
		Install.sUnityData.deviceUniqueIdentifier = deviceUniqueIdentifier;
		Install.sUnityData.operatingSystem = operatingSystem;
		Install.sUnityData.unityVersion = unityVersion;
	}

	/**
	 * Starts a session on an already initialized SDK: processes update and
	 * install data, then sends the session data.<br>
	 * {@link Tools#startSession(Context, String, String)}
	 * 
	 * @param apiKey the API key
	 * @param secret the API secret
	 */
	public static void startSession(String apiKey, String secret) {

	    // Runs before anything else here, so every request built below sees the key and secret.
	    Utils.setApiKey(apiKey, secret);

		Context context = Utils.getApplicationContext();

		// Permission flags must be read before the update and install steps, which check them.
		Permissions.getPermissions(context);

		// Referrer saved by MarketReferralReceiver.
		String referrer = SharedPreferenceHelper.getString(context,
				Install.INSTALL_DATA, Install.INSTALL_REFERRER_KEY);

		// Update runs before Install, both with the same referrer.
		Update.ProcessUpdateData(context, referrer);

		Install.ProcessInstallData(context, referrer);

		Utils.getWebViewUserAgentString(context);

		Session.start(context);
	}

	/**
	 * Shuts down the request executor and stops the external storage watcher.<br>
	 * Must be called on the main thread.
	 * 
	 * @param context any context of the app
	 */
	public static void shutdown(Context context) {

		// After this, the shared executor accepts no more requests, so no further sends go out.
		Utils.confirmMainThread(context);

		Utils.sExecutor.shutdown();
		ExternalStorageWatcher.stopWatching();
	}
}
