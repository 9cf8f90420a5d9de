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

/**
 * Starts a session with a fresh UID and posts its device and network data once per start.
 */
public class Session {

    private static Logger LOG = Logger.getInstance();
    
	/**
	 * Replaced on every successful start; it stays empty until the first one.
	 */
	public static volatile String sSessionUid = "";
	private static volatile boolean sSessionInProgress = false;

	private Session() {}

	// return true if !already_in_session.
	public static boolean start(Context context) {

		if (sSessionInProgress) {
			return false;
		}

		// The flag is set before the data is built and sent; only end() clears it, whatever the
		// post's result.
		sSessionInProgress = true;
		SessionData data = new SessionData();
		PopulateSessionData(context, data);
		SendSessionData(data, MessageData.EncodingType.EncryptedBytes);
		return true;
	}

	private static void SendSessionData(SessionData data, MessageData.EncodingType callbackType) {

		IHttpRequestCallback callback = new IHttpRequestCallback() {

			@Override
			public void onError(String error, boolean txOccurred) {
                LOG.e(Tools.TAG, "error:"+error);
			}

			@Override
			public void onComplete(CallableHttpResponse response) {
				response.getStatusCode();
				if (response.getStatusCode() > 0) {
					String body = response.getBody();
					if (body.equals("1\n")) {
                        LOG.d(Tools.TAG, "session post success");
					} else {
                        LOG.e(Tools.TAG, "session post returned:"+response.getStatusCode()+" "+body);
					}
				}
			}

		};

		String url = MessageData.getEncodingString(2000, callbackType);
        LOG.d(Tools.TAG, "url:"+url);

		CallableHttpRequest request = getCallableHttpRequest(callbackType, url, callback, data);

		Utils.sExecutor.submit(request);
	}

	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType callbackType,
			String url, IHttpRequestCallback callback, SessionData data) {

		SessionDataSerializer serializer = new SessionDataSerializer();
		CallableHttpRequest request = null;

		if (callbackType == MessageData.EncodingType.EncryptedBytes) {
			byte[] data2 = serializer.getEncryptedDataByteArray(data);
			request = new CallableHttpRequest(url, data2, false, callback);
		} else {
			String data2 = serializer.SerializeData(data, callbackType);
			request = new CallableHttpRequest(url, data2, false, callback);
		}

		return (request);
	}

	public static void end() {
		sSessionInProgress = false;
	}

	private static void PopulateSessionData(Context context, SessionData data) {

		sSessionUid = UUID.randomUUID().toString();

		data.sessionUid = sSessionUid;
		data.packageName = context.getPackageName();

		SharedPreferences persistence = context.getApplicationContext().getSharedPreferences(
				Install.INSTALL_DATA, 0);
		// Empty when no install UID is stored yet.
		data.installUid = persistence.getString(Install.INSTALL_UID_KEY, "");

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		data.networkOperator = telephonyManager.getNetworkOperator();
		data.webViewUserAgent = Utils.getWebViewUserAgentString(context);
		data.platformVersion = Build.VERSION.SDK_INT;

		// Connectivity fields keep their defaults when the permission is missing or no network
		// info is available.
		NetworkInfo info = GetNetworkInfo(context);
		if (info != null) {
			data.connectivityType = info.getType();
			data.connectivitySubType = info.getSubtype();
		}

		// The offset is in minutes.
		int offsetMin = Utils.getTimeZoneOffsetMin();
		data.timeZoneOffsetMin = offsetMin;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			data.appVersionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		}

		// Locale string such as "en_US".
		data.localString = context.getResources().getConfiguration().locale.toString();

		// The location is sent as "lat;lon;accuracy", for example "12.5;-3.25;20.0", and is left
		// unset when none is known.
		Location lastKnownLocation = Utils.getLastKnownLocation();
		if (lastKnownLocation != null) {
			data.location =
					""+ lastKnownLocation.getLatitude()+ ";"+ lastKnownLocation.getLongitude()+";"+ lastKnownLocation.getAccuracy();
		}
	}

	/**
	 * Returns null when ACCESS_NETWORK_STATE is missing or the lookup yields nothing; each case is
	 * logged.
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
