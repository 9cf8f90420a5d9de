/*
 * Serializes a ScoreData record to a flat comma-separated key=value string or to a nested "score"
 * JSON object, and parses the flat string back into a new ScoreData. The flat string from
 * getDataAsString feeds both the Encoder paths and getFromString. The two must therefore agree on
 * keys and on which values go through Utils.encodeDataValues, which here is only the user name.
 */
package com.mivelix.dataserializers;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.data.SerializableData;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class ScoreDataSerializer extends DataSerializer {

	@Override
	public void getObjectAsStreamEncrypted(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {
		jsonGenerator.writeStringField("er", getEncryptedDataString(serializableData));

	}

	@Override
	public String getDataAsString(SerializableData serializableData) {
		StringBuilder sb = new StringBuilder(200);
		ScoreData scoreData = (ScoreData) serializableData;
		// The type marker "t=r" carries no leading comma; on parse it splits to a valid pair, but
		// no branch reads "t".
		sb.append("t=r");
		sb.append(WrappedKey("n") + Utils.encodeDataValues(scoreData.userName));
		sb.append(WrappedKey("iu") + scoreData.installUid);
		sb.append(WrappedKey("g") + scoreData.game);
		sb.append(WrappedKey("m") + scoreData.mode);
		// valueMajor and valueMinor are read back with Long.parseLong, so ",v=1500,v2=3" gives
		// 1500 and 3. Non-numeric text throws NumberFormatException out of getFromString.
		sb.append(WrappedKey("v") + scoreData.valueMajor);
		sb.append(WrappedKey("v2") + scoreData.valueMinor);
		sb.append(WrappedKey("h") + scoreData.hash);
		sb.append(WrappedKey("p") + scoreData.platform);
		return sb.toString();

	}

	@Override
	public SerializableData getFromString(String data) {
		if (data == null || data.length() <= 0)
			return null;

		ScoreData scoreData = new ScoreData();
		String[] scoreMessageData = data.split(",");
		for (int i = 0; i < scoreMessageData.length; i++) {
			String[] scoreMessageParams = scoreMessageData[i].split("=");
			// A pair is used only when it splits into exactly two parts. A value containing '=',
			// or an empty value such as "h=", leaves that field unset.
			if (scoreMessageParams.length != 2)
				continue;

			String paramName = scoreMessageParams[0];
			String paramValue = scoreMessageParams[1];

			if (paramName.equals("iu")) {
				scoreData.installUid = paramValue;
			} else if (paramName.equals("n")) {
				scoreData.userName = Utils.decodeDataValues(paramValue);
			} else if (paramName.equals("g")) {
				scoreData.game = Integer.parseInt(paramValue);
			} else if (paramName.equals("m")) {
				scoreData.mode = Integer.parseInt(paramValue);
			} else if (paramName.equals("v")) {
				scoreData.valueMajor = Long.parseLong(paramValue);
			} else if (paramName.equals("v2")) {
				scoreData.valueMinor = Long.parseLong(paramValue);
			} else if (paramName.equals("h")) {
				scoreData.hash = paramValue;
			} else if (paramName.equals("p")) {
				scoreData.platform = Integer.parseInt(paramValue);
			}
		}
		return scoreData;
	}

	@Override
	public void getObjectAsStream(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {

		ScoreData scoreData = (ScoreData) serializableData;
		// Nested under "score" and closed by the writeEndObject below, inside the outer object
		// that SerializeData opens and closes. userName is written as-is here, not encoded.
		jsonGenerator.writeObjectFieldStart("score");
		jsonGenerator.writeStringField("n", scoreData.userName);
		jsonGenerator.writeStringField("iu", scoreData.installUid);
		jsonGenerator.writeNumberField("g", scoreData.game); 
		jsonGenerator.writeNumberField("m", scoreData.mode);
		jsonGenerator.writeNumberField("v", scoreData.valueMajor);
		jsonGenerator.writeNumberField("v2", scoreData.valueMinor);
		jsonGenerator.writeStringField("h", scoreData.hash);
		jsonGenerator.writeNumberField("p", scoreData.platform);
		jsonGenerator.writeEndObject();
	}
}
