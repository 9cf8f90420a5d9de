/*
 * Sends one session record per start, describing the app, network, locale, time zone and
 * optionally location. start returns false and sends nothing while sSessionInProgress is true;
 * only end clears that flag. Each accepted start creates a fresh session uid in the static
 * sSessionUid. It reads the install uid that Install stored in the same "AnalyticsInstall"
 * preferences, so a session started before any install record carries an empty uid. Posts go
 * through the shared executor with no retry, and the server's answer is only logged.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mivelix.dataserializers.SessionDataSerializer;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.SessionData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Connectivity;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;

import java.util.UUID;

public class Session {

    private static Logger LOG = Logger.getInstance();
    
	/**
	 * Replaced with a new random UUID on each accepted start. It starts out as an empty string.
	 */
	public static volatile String sSessionUid = "";
	/**
	 * This flag guards against duplicate sessions: once start sets it, every further start is
	 * refused until end runs.
	 */
	private static volatile boolean sSessionInProgress = false;

	private Session() {}

	// return true if !already_in_session.
	public static boolean start(Context context) {

		if (sSessionInProgress) {
			return false;
		}

		sSessionInProgress = true;
		SessionData data = new SessionData();
		PopulateSessionData(context, data);
		SendSessionData(data, MessageData.EncodingType.EncryptedBytes);
		return true;
	}

	/**
	 * No persistence or retry. A failed or non-ResponseOk post only produces an error log line.
	 */
	private static void SendSessionData(SessionData data, MessageData.EncodingType encodingType) {

		IHttpRequestCallback callback = new IHttpRequestCallback() {

			@Override
			public void onError(String error, boolean txOccurred) {
                LOG.e(Tools.TAG, "error:"+error);
			}

			@Override
			public void onComplete(CallableHttpResponse response) {
				// A status of 0 or below is ignored without logging.
				if (response.getStatusCode() > 0) {
					String body = response.getBody();
					if (body.equals(MessageData.ResponseOk)) {
                        LOG.d(Tools.TAG, "session post success");
					} else {
                        LOG.e(Tools.TAG, "session post returned:"+response.getStatusCode()+" "+body);
					}
				}
			}

		};

		String url = MessageData.getEncodingString(MessageData.TopicSession, encodingType);
        LOG.d(Tools.TAG, "url:"+url);

		CallableHttpRequest request = getCallableHttpRequest(encodingType, url, callback, data);

		Utils.sExecutor.submit(request);
	}

	/**
	 * EncryptedBytes becomes a byte-array body; any other encoding becomes a string body from
	 * SerializeData.
	 */
	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType encodingType,
			String url, IHttpRequestCallback callback, SessionData data) {

		SessionDataSerializer serializer = new SessionDataSerializer();
		CallableHttpRequest request = null;

		if (encodingType == MessageData.EncodingType.EncryptedBytes) {
			byte[] body = serializer.getEncryptedDataByteArray(data);
			request = new CallableHttpRequest(url, body, false, callback);
		} else {
			String body = serializer.SerializeData(data, encodingType);
			request = new CallableHttpRequest(url, body, false, callback);
		}

		return request;
	}

	public static void end() {
		sSessionInProgress = false;
	}

	private static void PopulateSessionData(Context context, SessionData data) {

		sSessionUid = UUID.randomUUID().toString();

		data.sessionUid = sSessionUid;
		data.packageName = context.getPackageName();

		SharedPreferences persistence = context.getApplicationContext().getSharedPreferences(
				Install.INSTALL_DATA, Context.MODE_PRIVATE);
		// The install uid is read from the preferences that Install writes, with an empty string
		// when none is stored yet.
		data.installUid = persistence.getString(Install.INSTALL_UID_KEY, "");

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		data.networkOperator = telephonyManager.getNetworkOperator();
		data.webViewUserAgent = Utils.getWebViewUserAgentString(context);
		data.platformVersion = Build.VERSION.SDK_INT;

		NetworkInfo info = GetNetworkInfo(context);
		// With no network info, the connectivity fields stay unset.
		if (info != null) {
			data.connectivityType = info.getType();
			data.connectivitySubType = info.getSubtype();
		}

		data.timeZoneOffsetMin = Utils.getTimeZoneOffsetMin();

		// On NameNotFoundException, appVersionCode stays unset.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			data.appVersionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		}

		// Locale.toString gives forms such as "en_US".
		data.localeString = context.getResources().getConfiguration().locale.toString();

		Location lastKnownLocation = Utils.getLastKnownLocation();
		if (lastKnownLocation != null) {
			// Written as latitude;longitude;accuracy, for example "1.5;2.25;10.0". It is left
			// unset when no last location is known.
			data.location =
					""+ lastKnownLocation.getLatitude()+ ";"+ lastKnownLocation.getLongitude()+";"+ lastKnownLocation.getAccuracy();
		}
	}

	/**
	 * Returns null either when the ACCESS_NETWORK_STATE flag is false or when Connectivity returns
	 * null. Each case logs a different debug line.
	 */
	public static NetworkInfo GetNetworkInfo(Context context) {

		NetworkInfo info = null;
		if (Permissions.allowAccessNetworkState) {
			info = Connectivity.getNetworkInfo(context);
			if (info != null) {
				return info;
			} else {
                LOG.d(Tools.TAG, "Error accessing network info");
			}
		} else {
            LOG.d(Tools.TAG, "Missing ACCESS_NETWORK_STATE permission");
		}

		return null;
	}
}
