/*
 * Turns an InstallData record into either a flat comma-separated key=value string or Jackson
 * fields, and parses the flat string back. getDataAsString builds the string that
 * getObjectAsStreamEncrypted and the base class's encrypted paths pass through Encoder.
 * getObjectAsStream writes the same keys, unencoded, as a nested "install" object inside the outer
 * object that SerializeData opens and closes. getFromString reverses getDataAsString key by key,
 * so a key added to one needs a branch in the other to survive a round trip, and values sent
 * through Utils.encodeDataValues must come back through Utils.decodeDataValues.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.InstallData;
import com.mivelix.sdk.data.SerializableData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class InstallDataSerializer extends DataSerializer {
	@Override
	public void getObjectAsStreamEncrypted(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {
		// SerializeData calls this for JsonWrappedEncryptedString between its outer
		// writeStartObject and writeEndObject. The result is a single field such as {ei:"..."},
		// with the name unquoted because SerializeData turns off QUOTE_FIELD_NAMES.
		jsonGenerator.writeStringField("ei", getEncryptedDataString(serializableData));

	}

	@Override
	public String getDataAsString(SerializableData serializableData) {
		StringBuilder sb = new StringBuilder(200);
		InstallData installData = (InstallData) serializableData;
		// The leading "t=i" has no WrappedKey comma, so every later pair starts with ",key=", e.g.
		// "t=i,iu=abc,pn=com.x". getFromString splits "t=i" into a valid pair but has no branch
		// for "t", so it is ignored on the way back.
		sb.append("t=i");
		// installUid, packageName and the other unguarded string fields are appended even when
		// null. This gives text like "iu=null", which getFromString stores as the string "null".
		sb.append(WrappedKey("iu") + installData.installUid);
		sb.append(WrappedKey("pn") + installData.packageName);
		// Optional fields are written only when non-null. On parse, a missing key leaves the field
		// at whatever new InstallData() sets.
		if (installData.installerPackageName != null)
			sb.append(WrappedKey("ipn")
					+ Utils.encodeDataValues(installData.installerPackageName));
		sb.append(WrappedKey("abs") + installData.androidOsBuildSerial);
		sb.append(WrappedKey("ai") + installData.androidId);
		sb.append(WrappedKey("td") + installData.telephonyManagerDeviceId);
		if (installData.wifiMacAddress != null)
			sb.append(WrappedKey("wm") + installData.wifiMacAddress);
		if (installData.applicationLabel != null)
			sb.append(WrappedKey("al")
					+ Utils.encodeDataValues(installData.applicationLabel));
		if (installData.appVersionName != null)
			sb.append(WrappedKey("avn")
					+ Utils.encodeDataValues(installData.appVersionName));
		// Int fields go out as decimal text, e.g. ",av=42", and come back through
		// Integer.parseInt.
		sb.append(WrappedKey("av") + installData.appVersionCode);
		sb.append(WrappedKey("pl") + installData.platformId);
		sb.append(WrappedKey("pv") + installData.platformVersion);
		sb.append(WrappedKey("svc") + installData.sdkVersionCode);
		sb.append(WrappedKey("bm")
				+ Utils.encodeDataValues(installData.buildModel));
		sb.append(WrappedKey("bf")
				+ Utils.encodeDataValues(installData.buildManufacturer));
		sb.append(WrappedKey("bp")
				+ Utils.encodeDataValues(installData.buildProduct));
		sb.append(WrappedKey("bd")
				+ Utils.encodeDataValues(installData.buildDevice));
		if (installData.networkOperatorName != null)
			sb.append(WrappedKey("non")
					+ Utils.encodeDataValues(installData.networkOperatorName));
		if (installData.networkOperator != null)
			sb.append(WrappedKey("no") + installData.networkOperator);
		sb.append(WrappedKey("pt") + installData.phoneType);
		sb.append(WrappedKey("w") + installData.screenWidth);
		sb.append(WrappedKey("h") + installData.screenHeight);
		// Written as decimal text such as "d=2.5"; it is the only key read back with
		// Float.parseFloat.
		sb.append(WrappedKey("d") + installData.screenDensity);
		sb.append(WrappedKey("dd") + installData.screenDensityDpi);
		if (installData.referrer != null)
			sb.append(WrappedKey("ref")
					+ Utils.encodeDataValues(installData.referrer));
		if (installData.deviceUniqueIdentifier != null)
			sb.append(WrappedKey("dui")
					+ Utils.encodeDataValues(installData.deviceUniqueIdentifier));
		if (installData.operatingSystem != null)
			sb.append(WrappedKey("os")
					+ Utils.encodeDataValues(installData.operatingSystem));
		if (installData.unityVersion != null)
			sb.append(WrappedKey("uv")
					+ Utils.encodeDataValues(installData.unityVersion));
		return sb.toString();

	}

	@Override
	public SerializableData getFromString(String data) {
		// Null or empty input returns null rather than an empty InstallData.
		if (data == null || data.length() <= 0)
			return null;

		InstallData installData = new InstallData();
		// Splitting on ',' and then '=' works only while every raw, unencoded value is free of
		// both characters.
		String[] installMessageData = data.split(",");
		for (int i = 0; i < installMessageData.length; i++) {
			String[] installMessageParams = installMessageData[i].split("=");
			// Anything that is not exactly name=value is skipped. An empty value like "wm=" splits
			// to one part because String.split drops trailing empty strings, and a value holding
			// '=' splits to three or more.
			if (installMessageParams.length != 2)
				continue;
			String paramName = installMessageParams[0];
			String paramValue = installMessageParams[1];
			// Unknown names, including the leading "t", match no branch and are ignored; a
			// repeated name overwrites the earlier value.
			if (paramName.equals("iu")) {
				installData.installUid = paramValue;
			} else if (paramName.equals("pn")) {
				installData.packageName = paramValue;
			} else if (paramName.equals("ipn")) {
				installData.installerPackageName = Utils
						.decodeDataValues(paramValue);
			} else if (paramName.equals("abs")) {
				installData.androidOsBuildSerial = paramValue;
			} else if (paramName.equals("ai")) {
				installData.androidId = paramValue;
			} else if (paramName.equals("td")) {
				installData.telephonyManagerDeviceId = paramValue;
			} else if (paramName.equals("wm")) {
				installData.wifiMacAddress = paramValue;
			} else if (paramName.equals("al")) {
				installData.applicationLabel = Utils
						.decodeDataValues(paramValue);
			} else if (paramName.equals("avn")) {
				installData.appVersionName = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("av")) {
				// Integer.parseInt throws NumberFormatException on non-numeric text. It is not
				// caught here, so it ends the whole parse.
				installData.appVersionCode = Integer.parseInt(paramValue);
			} else if (paramName.equals("pl")) {
				installData.platformId = Integer.parseInt(paramValue);
			} else if (paramName.equals("pv")) {
				installData.platformVersion = Integer.parseInt(paramValue);
			} else if (paramName.equals("svc")) {
				installData.sdkVersionCode = Integer.parseInt(paramValue);
			} else if (paramName.equals("bm")) {
				installData.buildModel = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("bf")) {
				installData.buildManufacturer = Utils
						.decodeDataValues(paramValue);
			} else if (paramName.equals("bp")) {
				installData.buildProduct = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("bd")) {
				installData.buildDevice = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("non")) {
				installData.networkOperatorName = Utils
						.decodeDataValues(paramValue);
			} else if (paramName.equals("no")) {
				installData.networkOperator = paramValue;
			} else if (paramName.equals("pt")) {
				installData.phoneType = Integer.parseInt(paramValue);
			} else if (paramName.equals("w")) {
				installData.screenWidth = Integer.parseInt(paramValue);
			} else if (paramName.equals("h")) {
				installData.screenHeight = Integer.parseInt(paramValue);
			} else if (paramName.equals("d")) {
				installData.screenDensity = Float.parseFloat(paramValue);
			} else if (paramName.equals("dd")) {
				installData.screenDensityDpi = Integer.parseInt(paramValue);
			} else if (paramName.equals("ref")) {
				installData.referrer = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("dui")) {
				installData.deviceUniqueIdentifier = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("os")) {
				installData.operatingSystem = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("uv")) {
				installData.unityVersion = Utils.decodeDataValues(paramValue);
			}
		}
		return installData;
	}

	@Override
	public void getObjectAsStream(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {

		// The cast throws ClassCastException for any SerializableData other than InstallData; the
		// same holds in getDataAsString.
		InstallData installData = (InstallData) serializableData;
		// Opens the nested "install" object inside the outer object that SerializeData started.
		// The writeEndObject at the end closes only this nested object, so the two must stay
		// paired for SerializeData's own writeEndObject to close the outer one.
		jsonGenerator.writeObjectFieldStart("install");
		jsonGenerator.writeStringField("iu", installData.installUid);
		jsonGenerator.writeStringField("pn", installData.packageName);
		// Values go out without Utils.encodeDataValues, since Jackson's string escaping keeps
		// commas and '=' intact inside the quoted value. The null checks mirror getDataAsString,
		// so the same keys are optional in both forms.
		if (installData.installerPackageName != null)
			jsonGenerator.writeStringField("ipn", installData.installerPackageName);
		jsonGenerator.writeStringField("abs", installData.androidOsBuildSerial);
		jsonGenerator.writeStringField("ai", installData.androidId);
		jsonGenerator.writeStringField("td", installData.telephonyManagerDeviceId);
		if (installData.wifiMacAddress != null)
			jsonGenerator.writeStringField("wm", installData.wifiMacAddress);
		if (installData.applicationLabel != null)
			jsonGenerator.writeStringField("al", installData.applicationLabel);
		if (installData.appVersionName != null)
			jsonGenerator.writeStringField("avn", installData.appVersionName);
		jsonGenerator.writeNumberField("av", installData.appVersionCode);
		jsonGenerator.writeNumberField("pl", installData.platformId);
		jsonGenerator.writeNumberField("pv", installData.platformVersion);
		jsonGenerator.writeNumberField("svc", installData.sdkVersionCode);
		jsonGenerator.writeStringField("bm", installData.buildModel);
		jsonGenerator.writeStringField("bf", installData.buildManufacturer);
		jsonGenerator.writeStringField("bp", installData.buildProduct);
		jsonGenerator.writeStringField("bd", installData.buildDevice);
		if (installData.networkOperatorName != null)
			jsonGenerator.writeStringField("non", installData.networkOperatorName);
		if (installData.networkOperator != null)
			jsonGenerator.writeStringField("no", installData.networkOperator);
		jsonGenerator.writeNumberField("pt", installData.phoneType);
		jsonGenerator.writeNumberField("w", installData.screenWidth);
		jsonGenerator.writeNumberField("h", installData.screenHeight);
		// Written as a JSON number that keeps its fractional part, e.g. d:2.5.
		jsonGenerator.writeNumberField("d", installData.screenDensity);
		jsonGenerator.writeNumberField("dd", installData.screenDensityDpi);
		if (installData.referrer != null)
			jsonGenerator.writeStringField("ref", installData.referrer);
		if (installData.deviceUniqueIdentifier != null)
			jsonGenerator.writeStringField("dui", installData.deviceUniqueIdentifier);
		if (installData.operatingSystem != null)
			jsonGenerator.writeStringField("os", installData.operatingSystem);
		if (installData.unityVersion != null)
			jsonGenerator.writeStringField("uv", installData.unityVersion);
		jsonGenerator.writeEndObject(); 
	}
}
