/*
 * Detects that the app's version code has risen since the last recorded value and reports the
 * upgrade to a server, keeping the report in shared preferences until the server accepts it.
 * ProcessUpdateData first resends any stored pending report. Only when none is stored and an
 * install uid exists does it compare the versions, build an UpdateData through PopulateUpdateData,
 * store it, post it through SendUpdateData and notify the tools listener. The post runs on the
 * shared executor, and its callback reads sContext, which ProcessUpdateData sets first.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivelix.dataserializers.UpdateDataSerializer;
import com.mivelix.sdk.callbackevents.UpdateEvent;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.UpdateData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

public class Update {

	public final static String UPDATE_ALL_DATA_KEY = "AllUpdateData";

	/**
	 * Holds the caller's context as passed in, not the application context; the asynchronous
	 * response callback relies on it being set before any send.
	 */
	public static Context sContext;
	private static Logger LOG = Logger.getInstance();

	private Update() {
	}

	/**
	 * Processes update data and sends to server if no saved stored data.
	 * Upload previously saved data if available.
	 * 
	 * @param context
	 *            Context to use in sending update data.
	 */
	public static void ProcessUpdateData(Context context, String clearData) {
		sContext = context;

		context = context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(Install.INSTALL_DATA, Context.MODE_PRIVATE);
		UpdateDataSerializer dataSerializer = new UpdateDataSerializer();

		String allUpdateDataString = pref.getString(UPDATE_ALL_DATA_KEY, "");

		// A stored report takes priority: it is resent and the version check is skipped for this
		// call.
		if (!allUpdateDataString.equals("")) {
			LOG.d(Tools.TAG, "try to resend update");

			UpdateData updateData = (UpdateData) dataSerializer.getFromString(allUpdateDataString);
			SendUpdateData(updateData, MessageData.EncodingType.EncryptedBytes);
		} else {
			String installUid = pref.getString(Install.INSTALL_UID_KEY, "");
			if (installUid.length() > 0) {
				// A missing stored version reads as 0. When the package lookup fails, current
				// becomes 0 and 0 < 0 is false, so nothing is reported.
				int prevVersion = pref.getInt(Install.VERSION_CODE_KEY, 0);
				int currentVersion = -1;
				try {
					currentVersion = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).versionCode;
				}
				catch (PackageManager.NameNotFoundException e) {
					currentVersion = 0;
				}
				// Example: stored 3 and current 5 send a report and store 5, and the listener
				// receives (5, 3); a later call with 5 and 5 only logs "pv,cv:5,5".
				if (prevVersion < currentVersion) {
					UpdateData data = new UpdateData();
					PopulateUpdateData(sContext, data);
					// The report and the new version are saved before the post. A failed post
					// leaves the report stored for the next call, and the same upgrade is not
					// reported twice.
					SharedPreferenceHelper.saveString(pref, UPDATE_ALL_DATA_KEY, dataSerializer.getDataAsString(data));
					SharedPreferenceHelper.saveInt(pref, Install.VERSION_CODE_KEY, currentVersion);
					SendUpdateData(data, MessageData.EncodingType.EncryptedBytes);

					if (Tools.sToolsListener != null) {
						Tools.sToolsListener.onUpdate(new UpdateEvent(currentVersion, prevVersion, data.installerPackageName, data.referrer));
					}
				} else {
					LOG.d(Tools.TAG, "pv,cv:" + prevVersion + "," + currentVersion);
				}
			} else {
				LOG.d(Tools.TAG, "no uid");
			}
		}
	}

	public static void PopulateUpdateData(Context context, UpdateData data) {
		PackageManager pm = context.getPackageManager();

		data.installUid = Utils.getInstallUid();
		data.packageName = context.getPackageName();
		data.installerPackageName = pm.getInstallerPackageName(data.packageName);
		try {
			data.applicationLabel = pm.getApplicationLabel(pm.getApplicationInfo(data.packageName, 0)).toString();
		}
		catch (PackageManager.NameNotFoundException e) {
			LOG.d(Tools.TAG, "app name not found");
		}
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			data.appVersionCode = pi.versionCode;
			data.appVersionName = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// should never get here
		}
		data.platformVersion = Build.VERSION.SDK_INT;
		data.sdkVersionCode = Tools.SDK_VERSION_CODE;
		// The referrer comes from the install preferences written elsewhere, read through the
		// Utils application context rather than the context argument.
		data.referrer = SharedPreferenceHelper.getString(Utils.getApplicationContext(), Install.INSTALL_DATA, Install.INSTALL_REFERRER_KEY);

		// Unity fields are filled only when install-time Unity data exists; otherwise they keep
		// their UpdateData defaults.
		if (Install.sUnityData != null) {
			data.operatingSystem = Install.sUnityData.operatingSystem;
			data.unityVersion = Install.sUnityData.unityVersion;
		}
	}

	private static void SendUpdateData(UpdateData updateData, MessageData.EncodingType encodingType) {

		IHttpRequestCallback cb = new IHttpRequestCallback() {
			@Override
			public void onComplete(CallableHttpResponse resp) {
				String result = null;
				// A status code of zero or less counts as failure and the stored report is kept;
				// only a body exactly equal to MessageData.ResponseOk clears it.
				if (resp.getStatusCode() > 0)// success
				{
					result = resp.getBody();
					if (result.equals(MessageData.ResponseOk)) {
						LOG.d(Tools.TAG, "update post success");

						Context context = sContext.getApplicationContext();
						SharedPreferences pref = context.getSharedPreferences(Install.INSTALL_DATA, Context.MODE_PRIVATE);
						SharedPreferenceHelper.saveString(pref, UPDATE_ALL_DATA_KEY, "");
					} else {
						LOG.e(Tools.TAG, "update post returned:" + resp.getStatusCode() + " " + result);
					}
				}

			}

			@Override
			public void onError(String errorMessage, boolean canRetry) {
				// Errors are only logged, so the stored report remains for the next
				// ProcessUpdateData call to resend.
				LOG.e(Tools.TAG, "error:" + errorMessage);

			}
		};

		String url = MessageData.getEncodingString(MessageData.TopicUpdate, encodingType);
		LOG.d(Tools.TAG, "url:" + url);
		CallableHttpRequest request = getCallableHttpRequest(encodingType, url, cb, updateData);
		Utils.sExecutor.submit(request);
	}

	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType encodingType, String url, IHttpRequestCallback callback, UpdateData updateData) {
		UpdateDataSerializer dataSerializer = new UpdateDataSerializer();
		// Encrypted-bytes encoding posts a byte array; any other encoding posts the serializer's
		// string form. Both calls in this class pass EncryptedBytes.
		if (encodingType == MessageData.EncodingType.EncryptedBytes) {
			byte[] data = dataSerializer.getEncryptedDataByteArray(updateData);

			return new CallableHttpRequest(url, data, false, callback);

		} else {
			String data = dataSerializer.SerializeData(updateData, encodingType);

			return new CallableHttpRequest(url, data, false, callback);
		}

	}
}
