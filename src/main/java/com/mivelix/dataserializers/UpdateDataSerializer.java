/*
 * Converts an UpdateData record to and from three forms. The first is a JSON object named "update"
 * written to a Jackson generator. The second is a string that starts with "t=u" and then has one
 * keyed value per field. The third is an encrypted "eu" field. Both writers use the same short
 * keys, skip the optional string fields when they are null and always write the three numeric
 * fields. getFromString reads comma-separated key=value pairs back into a new UpdateData.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.data.UpdateData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class UpdateDataSerializer extends DataSerializer {
	@Override
	public void getObjectAsStream(JsonGenerator jsonGenerator, SerializableData data) throws JsonGenerationException, IOException {
		// The cast throws ClassCastException if the caller passes any other SerializableData.
		UpdateData updateData = (UpdateData)data;
		// Opens a nested object that the writeEndObject call below closes, so the generator must
		// already be inside an object.
		jsonGenerator.writeObjectFieldStart("update");
		
		// iu and pn are written even when null, unlike the optional fields guarded below.
		jsonGenerator.writeStringField("iu", updateData.installUid);
		jsonGenerator.writeStringField("pn", updateData.packageName);
		if(updateData.installerPackageName != null) {
			jsonGenerator.writeStringField("ipn", updateData.installerPackageName);
		}
		if(updateData.applicationLabel != null) {
			jsonGenerator.writeStringField("al", updateData.applicationLabel);
		}
		if(updateData.appVersionName != null) {
			jsonGenerator.writeStringField("avn", updateData.appVersionName);
		}
		jsonGenerator.writeNumberField("av", updateData.appVersionCode);
		jsonGenerator.writeNumberField("pv", updateData.platformVersion);
		jsonGenerator.writeNumberField("svc", updateData.sdkVersionCode);
		if(updateData.referrer != null) {
			jsonGenerator.writeStringField("ref", updateData.referrer);
		}
		if(updateData.operatingSystem != null) {
			jsonGenerator.writeStringField("os", updateData.operatingSystem);
		}
		if(updateData.unityVersion != null) {
			jsonGenerator.writeStringField("uv", updateData.unityVersion);
		}
		
		jsonGenerator.writeEndObject();
	}

	@Override
	public String getDataAsString(SerializableData data) {
		StringBuilder representation = new StringBuilder(200);
		UpdateData updateData = (UpdateData)data;
		
		representation.append("t=u");
		
		// iu and pn are appended without encodeDataValues, and a null field appends the text
		// "null"; getFromString likewise reads them back undecoded.
		representation.append(WrappedKey("iu") + updateData.installUid);
		representation.append(WrappedKey("pn") + updateData.packageName);
		if(updateData.installerPackageName != null) {
			// Optional strings go through encodeDataValues here and decodeDataValues in
			// getFromString.
			representation.append(WrappedKey("ipn") + Utils.encodeDataValues(updateData.installerPackageName));
		}
		if(updateData.applicationLabel != null) {
			representation.append(WrappedKey("al") + Utils.encodeDataValues(updateData.applicationLabel));
		}
		if(updateData.appVersionName != null) {
			representation.append(WrappedKey("avn") + Utils.encodeDataValues(updateData.appVersionName));
		}
		representation.append(WrappedKey("av") + updateData.appVersionCode);
		representation.append(WrappedKey("pv") + updateData.platformVersion);
		representation.append(WrappedKey("svc") + updateData.sdkVersionCode);
		if(updateData.referrer != null) {
			representation.append(WrappedKey("ref") + Utils.encodeDataValues(updateData.referrer));
		}
		if(updateData.operatingSystem != null) {
			representation.append(WrappedKey("os") + Utils.encodeDataValues(updateData.operatingSystem));
		}
		if(updateData.unityVersion != null) {
			representation.append(WrappedKey("uv") + Utils.encodeDataValues(updateData.unityVersion));
		}
		
		return representation.toString();
	}

	@Override
	public SerializableData getFromString(String stringRepresentation) {
		if(stringRepresentation != null && stringRepresentation.length() > 0) {
			UpdateData data = new UpdateData();
			// For "t=u,iu=abc,av=5", the "t" pair matches no key and is skipped, iu becomes "abc"
			// and appVersionCode becomes 5.
			String[] items = stringRepresentation.split(",");
			for(int i = 0; i < items.length; i++) {
				String[] keyValuePair = items[i].split("=");
				// A pair with an empty value such as "x=" splits to one element, and a value
				// containing "=" splits to more than two, so both are dropped.
				if(keyValuePair.length == 2) {
					String key = keyValuePair[0];
					String value = keyValuePair[1];
					if(key.equals("iu")) {
						data.installUid = value;
					} else if(key.equals("pn")) {
						data.packageName = value;
					} else if(key.equals("ipn")) {
						data.installerPackageName = Utils.decodeDataValues(value);
					} else if(key.equals("al")) {
						data.applicationLabel = Utils.decodeDataValues(value);
					} else if(key.equals("avn")) {
						data.appVersionName = Utils.decodeDataValues(value);
					} else if(key.equals("av")) {
						// A non-numeric value makes parseInt throw NumberFormatException, and the
						// whole parse fails.
						data.appVersionCode = Integer.parseInt(value);
					} else if(key.equals("pv")) {
						data.platformVersion = Integer.parseInt(value);
					} else if(key.equals("svc")) {
						data.sdkVersionCode = Integer.parseInt(value);
					} else if(key.equals("ref")) {
						data.referrer = Utils.decodeDataValues(value);
					} else if(key.equals("os")) {
						data.operatingSystem = Utils.decodeDataValues(value);
					} else if(key.equals("uv")) {
						data.unityVersion = Utils.decodeDataValues(value);
					}
				}
			}
			return data;
		}
		// Null or empty input returns null, not an empty UpdateData.
		return null;
	}

	@Override
	public void getObjectAsStreamEncrypted(JsonGenerator jsonGenerator, SerializableData data) throws JsonGenerationException, IOException {
		// Writes only the "eu" string from the base class, with no "update" object.
		jsonGenerator.writeStringField("eu", getEncryptedDataString(data));
	}
}
