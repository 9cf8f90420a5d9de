/*
 * Sends one score record per call as a RawString post, with no retry; the server's answer is only
 * logged. Each record carries the caller's values, the install uid, the platform id and a hex hash
 * of the API key, secret, score fields and the current GMT date. The four-argument send passes 0
 * as valueMinor.
 */
package com.mivelix.sdk;

import com.mivelix.dataserializers.ScoreDataSerializer;
import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.request.CallableHttpRequest;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.sdk.utils.Encoder;
import com.mivelix.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Score {

    private static Logger LOG = Logger.getInstance();
	
	private Score() {}

	/**
	 * Shorthand for a score without a minor value: valueMinor is sent as 0.
	 */
	public static void send(int game, String userName,
			long valueMajor, int mode) {
		send(game, userName, valueMajor, 0, mode);
	}

	public static void send(int game, String userName, long valueMajor,
			long valueMinor, int mode) {
		ScoreData data = new ScoreData();
		PopulateScoreData(data, game, userName, valueMajor, valueMinor, mode);
		SendScoreData(data, MessageData.EncodingType.RawString);
	}

	private static void PopulateScoreData(ScoreData data, int game,
			String userName, long valueMajor, long valueMinor, int mode) {

		data.game = game;
		data.userName = userName;
		data.mode = mode;
		data.valueMajor = valueMajor;
		data.valueMinor = valueMinor;
		data.installUid = Utils.getInstallUid();
		data.platform = Install.PLATFORM_ANDROID;

		// The date is formatted in GMT as yyMMdd, so the hashed date part does not depend on the
		// device's time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String nowDate = format.format(new Date());

		// The fields are joined behind index prefixes with no other separator. For example, game 3
		// and mode 1 give "…2:33:1…". The key and secret enter the hash, but only the hash is
		// stored in data.
		String s =
				"0:" + Utils.getApiKey() +
				"1:" + Utils.getSecret() +
				"2:" + game +
				"3:" + mode +
				"4:" + valueMajor +
				"5:" + valueMinor +
				"6:" + userName +
				"7:" + nowDate;
		
		byte[] digest = Encoder.GetHashString(s, 5);
		data.hash = Encoder.bytesToHex(digest);
	}

	/**
	 * Fire-and-forget: nothing is persisted or retried, and both failure paths only log.
	 */
	private static void SendScoreData(ScoreData data, MessageData.EncodingType encodingType) {

		IHttpRequestCallback callback = new IHttpRequestCallback() {

			@Override
			public void onError(String error, boolean txOccurred) {
                LOG.e(Tools.TAG, "error:"+error);
			}

			@Override
			public void onComplete(CallableHttpResponse response) {
				// A status of 0 or below is ignored silently; any other non-ResponseOk body is
				// logged with its status.
				if (response.getStatusCode() > 0) {
					String body = response.getBody();
					if (body.equals(MessageData.ResponseOk)) {
                        LOG.d(Tools.TAG, "score post success");
					} else {
                        LOG.e(Tools.TAG, "score post returned:"+response.getStatusCode()+" "+body);
					}
				}
			}

		};

		String url = MessageData.getEncodingString(MessageData.TopicScore, encodingType);
        LOG.d(Tools.TAG, "url:"+url);

		CallableHttpRequest request = getCallableHttpRequest(encodingType, url, callback, data);

		Utils.sExecutor.submit(request);
	}

	/**
	 * EncryptedBytes gives a byte-array body and any other encoding a string body from
	 * SerializeData. send always passes RawString.
	 */
	private static CallableHttpRequest getCallableHttpRequest(MessageData.EncodingType encodingType,
			String url, IHttpRequestCallback callback, ScoreData data) {

		ScoreDataSerializer serializer = new ScoreDataSerializer();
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
}
