/*
 * Builds a request URL from a topic and an encoding, using the API key both as the host prefix and
 * as the a= query parameter.
 */
package com.mivelix.sdk.data;

import com.mivelix.sdk.Utils;

public class MessageData {
	
	// type values
	public static final int TopicTest = 0;
	public static final int TopicInstall = 1000;
	public static final int TopicSession = 2000;
	public static final int TopicScore = 3000;
	public static final int TopicUpdate = 4000;
			
	public static enum EncodingType {
		JsonFields,
		JsonWrappedEncryptedString,
		EncryptedString,
		EncryptedBytes,
		RawString,
	}	
	
	public static final String RequestUrlProtocol = "https://";
	public static final String RequestUrlBase = ".msg.sdkvendor.example/msg.q";
	
	public static final String ResponseOk =  "1\n";

	/**
	 * Only the host part gets the lowercased key; the a= parameter keeps the key's original case.
	 */
	private static final String getEndpointUrl() {
		StringBuilder b = new StringBuilder();
		b.append(RequestUrlProtocol);
		b.append(Utils.getApiKey().toLowerCase());
		b.append(RequestUrlBase);
		
		return b.toString();
	}
	
	public static String getEncodingString(int topic, EncodingType encoding) {
		int typeCode = 0;
		
		// an unknown encoding leaves the type code at 0
		if (encoding != null) {
		// The type code is the topic plus 1 to 5 by encoding; for example TopicScore with
		// EncryptedString gives 3000 + 3 = 3003, so the query starts ?t=3003&a=.
		switch(encoding) {
		case JsonFields:
			typeCode = topic + 1;
			break;
		case JsonWrappedEncryptedString:
			typeCode = topic + 2;
			break;
		case EncryptedString:
			typeCode = topic + 3;
			break;
		case EncryptedBytes:
			typeCode = topic + 4;
			break;
		case RawString:
			typeCode = topic + 5;
			break;
		}
		}
		StringBuilder b =  new StringBuilder();
		b.append(MessageData.getEndpointUrl());
		b.append("?t=");
		b.append(typeCode);
		b.append("&a=");
		b.append(Utils.getApiKey());
		
		return b.toString();
	}
}
