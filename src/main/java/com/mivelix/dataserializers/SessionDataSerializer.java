/*
 * Converts a SessionData record to a flat comma-separated key=value string, to an Encoder-wrapped
 * field, or to a nested "session" JSON object, and parses the flat string back. getFromString
 * mirrors getDataAsString key for key. Only location is optional in both forms, and only the user
 * agent goes through Utils.encodeDataValues and Utils.decodeDataValues.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.data.SessionData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class SessionDataSerializer extends DataSerializer {

	@Override
	public void getObjectAsStreamEncrypted(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {
		// SerializeData uses this for JsonWrappedEncryptedString, producing one field, es, that
		// holds the Encoder output of getDataAsString.
		jsonGenerator.writeStringField("es", getEncryptedDataString(serializableData));

	}

	@Override
	public String getDataAsString(SerializableData serializableData) {
		StringBuilder sb = new StringBuilder(200);
		SessionData sessionData = (SessionData) serializableData;
		// The marker "t=s" opens the string without a comma, so the result reads like
		// "t=s,su=...,iu=..."; getFromString ignores "t".
		sb.append("t=s");
		sb.append(WrappedKey("su") + sessionData.sessionUid);
		sb.append(WrappedKey("iu") + sessionData.installUid);
		sb.append(WrappedKey("pn") + sessionData.packageName);
		// networkOperator, localeString and location are appended raw and must not contain ',' or
		// '='; only the user agent is encoded. networkOperator is always written, so a null
		// becomes "no=null" and is read back as the string "null".
		sb.append(WrappedKey("no") + sessionData.networkOperator);
		sb.append(WrappedKey("ua")
				+ Utils.encodeDataValues(sessionData.webViewUserAgent));
		sb.append(WrappedKey("pv") + sessionData.platformVersion);
		sb.append(WrappedKey("ct") + sessionData.connectivityType);
		sb.append(WrappedKey("cst") + sessionData.connectivitySubType);
		// A negative offset such as ",tz=-300" is read back by Integer.parseInt as -300. The minus
		// sign is neither ',' nor '=', so the split keeps it.
		sb.append(WrappedKey("tz") + sessionData.timeZoneOffsetMin);
		sb.append(WrappedKey("av") + sessionData.appVersionCode);
		sb.append(WrappedKey("ls") + sessionData.localeString);
		if (sessionData.location != null)
			sb.append(WrappedKey("l") + sessionData.location);
		return sb.toString();

	}

	@Override
	public SerializableData getFromString(String data) {
		// Null or empty input yields null, not an empty SessionData.
		if (data == null || data.length() <= 0)
			return null;

		SessionData sessionData = new SessionData();
		String[] sessionMessageData = data.split(",");
		for (int i = 0; i < sessionMessageData.length; i++) {
			String[] sessionMessageParams = sessionMessageData[i].split("=");
			// A pair is used only when '=' splits it into exactly two parts. "l=" with an empty
			// value, or a location containing '=', is skipped and leaves the field at its default.
			if (sessionMessageParams.length != 2)
				continue;
			String paramName = sessionMessageParams[0];
			String paramValue = sessionMessageParams[1];

			if (paramName.equals("su")) {
				sessionData.sessionUid = paramValue;
			} else if (paramName.equals("iu")) {
				sessionData.installUid = paramValue;
			} else if (paramName.equals("pn")) {
				sessionData.packageName = paramValue;
			} else if (paramName.equals("no")) {
				sessionData.networkOperator = paramValue;
			} else if (paramName.equals("ua")) {
				sessionData.webViewUserAgent = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("pv")) {
				// Integer.parseInt failures propagate as NumberFormatException and abandon the
				// whole parse.
				sessionData.platformVersion = Integer.parseInt(paramValue);
			} else if (paramName.equals("ct")) {
				sessionData.connectivityType = Integer.parseInt(paramValue);
			} else if (paramName.equals("cst")) {
				sessionData.connectivitySubType = Integer.parseInt(paramValue);
			} else if (paramName.equals("tz")) {
				sessionData.timeZoneOffsetMin = Integer.parseInt(paramValue);
			} else if (paramName.equals("av")) {
				sessionData.appVersionCode = Integer.parseInt(paramValue);
			} else if (paramName.equals("ls")) {
				sessionData.localeString = paramValue;
			} else if (paramName.equals("l")) {
				sessionData.location = paramValue;
			}
		}
		return sessionData;
	}

	@Override
	public void getObjectAsStream(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {

		SessionData sessionData = (SessionData) serializableData;
		// Opens the nested "session" object that the writeEndObject below closes. All values,
		// including the user agent, are written unencoded, and only location is left out when
		// null.
		jsonGenerator.writeObjectFieldStart("session");
		jsonGenerator.writeStringField("su", sessionData.sessionUid);
		jsonGenerator.writeStringField("iu", sessionData.installUid);
		jsonGenerator.writeStringField("pn", sessionData.packageName);
		jsonGenerator.writeStringField("no", sessionData.networkOperator);
		jsonGenerator.writeStringField("ua", sessionData.webViewUserAgent);
		jsonGenerator.writeNumberField("pv", sessionData.platformVersion);
		jsonGenerator.writeNumberField("ct", sessionData.connectivityType);
		jsonGenerator.writeNumberField("cst", sessionData.connectivitySubType);
		jsonGenerator.writeNumberField("tz", sessionData.timeZoneOffsetMin);
		jsonGenerator.writeNumberField("av", sessionData.appVersionCode);
		jsonGenerator.writeStringField("ls", sessionData.localeString);
		if (sessionData.location != null)
			jsonGenerator.writeStringField("l", sessionData.location);
		jsonGenerator.writeEndObject();

	}
}
