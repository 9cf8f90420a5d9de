/*
 * Builds a one-time install record of app, device and network details and posts it to the install
 * topic. ProcessInstallData creates the record only when no install uid is stored, and saves the
 * uid and a serialized copy in the "AnalyticsInstall" preferences before sending. The stored copy
 * is cleared only when the server answers with ResponseOk, so every later ProcessInstallData call
 * resends it until that happens. The static sSendInstallPending flag lets only one post be in
 * flight, and the callback reaches preferences through sContext, which ProcessInstallData sets
 * first.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mivelix.dataserializers.InstallDataSerializer;
import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.data.InstallData;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.UnityData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

import java.util.UUID;

public class Install {

    private static Logger LOG = Logger.getInstance();

	public static final String VERSION_CODE_KEY = "AppVersionCode";

	public static final String INSTALL_UID_KEY = "UniqueUidKey";

	/**
	 * A non-empty value here is the install record the server has not yet accepted with
	 * ResponseOk. ProcessInstallData resends it on every call until it is cleared.
	 */
	public static final String INSTALL_ALL_DATA_KEY = "AllInstallData";

	/**
	 * MarketReferralReceiver writes this key, and Tools.startSession reads it to get the referrer
	 * passed to ProcessInstallData.
	 */
	public static final String INSTALL_REFERRER_KEY = "ReferrerKey";

	public static final String INSTALL_DATA = "AnalyticsInstall";

	/**
	 * The send callback uses this to open preferences. It is assigned at the start of
	 * ProcessInstallData, the only caller of SendInstallData.
	 */
	public static Context sContext;
	/**
	 * Set before a request is submitted and reset in both onError and onComplete. While it is
	 * true, SendInstallData drops new posts, but the record is already persisted, so the next
	 * ProcessInstallData call retries it.
	 */
	public static volatile boolean sSendInstallPending = false;
	/**
	 * Tools.addUnityData fills this. It reaches the install record only if it is set before
	 * PopulateInstallData runs.
	 */
	public static UnityData sUnityData;

	public static final int PLATFORM_ANDROID = 1;

	public static volatile String sInstallUid;

	private Install() {}

	/**
	 * Fields from permission-gated services stay unset, with only a log line, when the matching
	 * Permissions flag is false. Tools.startSession calls Permissions.getPermissions before
	 * ProcessInstallData, so the flags are read first.
	 */
	public static void PopulateInstallData(Context context, InstallData data) {

	    PackageManager packageManager = context.getPackageManager();

        data.packageName     = context.getPackageName();
        data.installerPackageName = packageManager.getInstallerPackageName(data.packageName);

        data.platformId      = PLATFORM_ANDROID;
        data.platformVersion = Build.VERSION.SDK_INT;
        data.sdkVersionCode  = Tools.SDK_VERSION_CODE;

        // If the package is not found, applicationLabel stays unset and only a debug line is
        // logged.
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(data.packageName, 0);
            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            data.applicationLabel = applicationLabel.toString();
        } catch (NameNotFoundException e) {
            LOG.d(Tools.TAG, "app name not found");
        }

		// BuildSerial is consulted only on GINGERBREAD (API 9) or later. On older releases
		// androidOsBuildSerial stays unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			data.androidOsBuildSerial = BuildSerial.getValue();
		}

		if (Permissions.allowReadPhoneState) {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			data.telephonyManagerDeviceId = telephonyManager.getDeviceId();
			data.networkOperator = telephonyManager.getNetworkOperator();
			data.networkOperatorName = telephonyManager.getNetworkOperatorName().trim();
			data.phoneType = telephonyManager.getPhoneType();

		} else {
			LOG.d(Tools.TAG, "Missing READ_PHONE_STATE permission");
		}

		data.androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (Permissions.allowAccessWifiState) {
			WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = manager.getConnectionInfo();
			String macAddress = wifiInfo.getMacAddress();
			if (macAddress != null) {
				// Removing the colons turns colon-separated hex pairs into one unbroken hex
				// string. A null MAC is stored as null.
				macAddress = macAddress.replace(":", "");
			}
			data.wifiMacAddress = macAddress;
		} else {
			LOG.d(Tools.TAG, "Missing ACCESS_WIFI_STATE permission");
		}

		// On NameNotFoundException both version fields stay unset, yet ProcessInstallData still
		// saves appVersionCode under VERSION_CODE_KEY.
		try {
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			data.appVersionCode = info.versionCode;
			data.appVersionName = info.versionName;
		} catch (NameNotFoundException e) {
		}

		data.buildModel = Build.MODEL;
		data.buildProduct = Build.PRODUCT;
		data.buildManufacturer = Build.MANUFACTURER;
		data.buildDevice = Build.DEVICE;

		WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		Point p = Utils.GetScreenSize(display);
		data.screenWidth = p.x;
		data.screenHeight = p.y;

		// density is the scale factor and densityDpi the bucket; for example, a density of 2.0
		// comes with a densityDpi of 320.
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		data.screenDensity = metrics.density;
		data.screenDensityDpi = metrics.densityDpi;

		if (sUnityData != null) {
			data.deviceUniqueIdentifier = sUnityData.deviceUniqueIdentifier;
			data.operatingSystem = sUnityData.operatingSystem;
			data.unityVersion = sUnityData.unityVersion;
		}
	}

	/**
	 * Resends any stored unaccepted record first, then creates, stores and posts a new record only
	 * if no install uid exists. When a uid is present, nothing new is built.
	 */
	public static void ProcessInstallData(Context context,
			String referrer) {
		sContext = context;

		SharedPreferences prefs =
			context.getApplicationContext().getSharedPreferences(
					INSTALL_DATA, Context.MODE_PRIVATE);

		InstallDataSerializer serializer = new InstallDataSerializer();

		// install data still stored means an earlier post did not succeed
		String allDataString = prefs.getString(INSTALL_ALL_DATA_KEY, "");
		if (!allDataString.equals("")) {
            LOG.d(Tools.TAG, "try to resend install");
			InstallData data = (InstallData)serializer.getFromString(allDataString);
			SendInstallData(data, MessageData.EncodingType.EncryptedBytes);
		}

		sInstallUid = prefs.getString(INSTALL_UID_KEY, "");
		// An empty uid means no install has been recorded in these preferences yet, so a new
		// record is built.
		if (sInstallUid.equals("")) {

            LOG.d(Tools.TAG, "no uid, need to generate");
            String cpu = Utils.ReadCPUinfo();
            LOG.d(Tools.TAG, Tools.SDK_VERSION_NAME);
            LOG.d(Tools.TAG, cpu);

            sInstallUid = UUID.randomUUID().toString();
            // The uid is saved before anything is sent, so later calls take the else branch and
            // never create a second record. The stored copy below handles retries.
            SharedPreferenceHelper.saveString(prefs, INSTALL_UID_KEY, sInstallUid);
            InstallData data = new InstallData();
            data.referrer = referrer;
            data.installUid = sInstallUid;

            PopulateInstallData(context, data);
            // The record is persisted before it is sent, so a failed, rejected or dropped post is
            // retried from storage on the next call.
            SharedPreferenceHelper.saveString(prefs, INSTALL_ALL_DATA_KEY, serializer.getDataAsString(data));
            SharedPreferenceHelper.saveInt(prefs, VERSION_CODE_KEY, data.appVersionCode);

            SendInstallData(data, MessageData.EncodingType.EncryptedBytes);

            // The listener hears only about a newly created install, not about resends of a stored
            // record.
            if (Tools.sToolsListener != null) {
				Tools.sToolsListener.onInstall(new InstallEvent(
						data.installUid,
						data.packageName,
						data.installerPackageName,
						data.referrer));
			}

		} else {
            LOG.d(Tools.TAG, "uid is '"+sInstallUid+"', no need to generate");
		}

	}

	/**
	 * EncryptedBytes becomes a byte-array body from getEncryptedDataByteArray; any other encoding
	 * becomes a string body from SerializeData.
	 */
	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType encodingType,
			String url, IHttpRequestCallback callback, InstallData data) {

		InstallDataSerializer serializer = new InstallDataSerializer();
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

	private static void SendInstallData(InstallData data, MessageData.EncodingType encodingType) {
		if (sSendInstallPending) {
            LOG.d(Tools.TAG, "send install already pending");
			return;
		}

		sSendInstallPending = true;

		IHttpRequestCallback callback = new IHttpRequestCallback() {

			@Override
			public void onError(String error, boolean txOccurred) {
                LOG.d(Tools.TAG, "error:"+error);
				sSendInstallPending = false;
			}

			@Override
			public void onComplete(CallableHttpResponse response) {
				// A status of 0 or below skips the body check entirely, so the stored record is
				// kept.
				if (response.getStatusCode() > 0) {
					String body = response.getBody();
					// Only an exact ResponseOk body clears the stored copy. Any other body leaves
					// it for the next resend.
					if (body.equals(MessageData.ResponseOk)) {
                        LOG.d(Tools.TAG, "install post success");

                        // accepted by the server, so drop the stored copy
                        SharedPreferences prefs =
							sContext.getApplicationContext().getSharedPreferences(
									INSTALL_DATA, Context.MODE_PRIVATE);

						SharedPreferenceHelper.saveString(
								prefs, INSTALL_ALL_DATA_KEY, "");

					} else {
                        LOG.d(Tools.TAG, "install post complete, but not ok");
					}
				}

				// The flag is reset after any completion, accepted or not, so the next
				// ProcessInstallData call can post again.
				sSendInstallPending = false;
			}

		};

		String url = MessageData.getEncodingString(MessageData.TopicInstall, encodingType);
        LOG.d(Tools.TAG, "url:"+url);

		CallableHttpRequest request = getCallableHttpRequest(encodingType, url, callback, data);

		Utils.sExecutor.submit(request);
	}
}
