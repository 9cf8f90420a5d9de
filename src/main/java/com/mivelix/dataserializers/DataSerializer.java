package com.mivelix.dataserializers;

import com.mivelix.sdk.data.MessageData;
import com.mivelix.sdk.data.SerializableData;
import com.mivelix.sdk.utils.Encoder;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base for the per-type serializers. Subclasses override getDataAsString, getFromString and the
 * two JSON writers; this class only chooses the output format.
 */
public class DataSerializer {
	/**
	 * Returns encoded string of this message
	 */
	public String getEncryptedDataString(SerializableData serializableData) {
		String dataString = getDataAsString(serializableData);
		return Encoder.getDataString(dataString);
	}

	/**
	 * Returns encoded byte array of this message
	 */
	public byte[] getEncryptedDataByteArray(SerializableData serializableData) {
		String dataString = getDataAsString(serializableData);
		return Encoder.getDataBytes(dataString);
	}

	/**
	 * Returns string of this message
	 */
	public String getDataAsString(SerializableData serializableData) {
		// overridden by each data type
		return null;
	}

	public SerializableData getFromString(String data) {
		// overridden by each data type
		return null;
	}

	/**
	 * Prepares the prefix of a key in a list of key value pairs separated by
	 * commas, e.g. a=1,b=2,c=3
	 */
	protected String WrappedKey(String key) {
		// The leading comma joins each key to whatever came before it. Callers start with the "t="
		// tag, so the result never begins with a comma. For example, WrappedKey("iu") gives
		// ",iu=".
		return "," + key + "=";
	}

	/**
	 * Returns a string of serializable object of this message in the given
	 * encoding
	 */
	public String SerializeData(SerializableData serializableData,
			MessageData.EncodingType encodingType) {
		String dataString = "";

		// EncryptedString and RawString skip JSON and return the subclass string directly. That
		// string is null if getDataAsString is not overridden.
		if (encodingType == MessageData.EncodingType.EncryptedString) {
			dataString = getEncryptedDataString(serializableData);
		} else if (encodingType == MessageData.EncodingType.RawString) {
			dataString = getDataAsString(serializableData);
		} else {
			JsonFactory jfactory = new JsonFactory();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			JsonGenerator jsonGenerator;
			try {
				jsonGenerator = jfactory.createGenerator(stream,
						JsonEncoding.UTF8);
				// Field names come out unquoted, for example {install:{iu:"x"}}, which strict JSON
				// parsers reject.
				jsonGenerator.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, false);
				jsonGenerator.writeStartObject(); // MainStart
				// Any other encoding type yields just "{}".
				if (encodingType == MessageData.EncodingType.JsonWrappedEncryptedString)
					getObjectAsStreamEncrypted(jsonGenerator, serializableData);
				else if (encodingType == MessageData.EncodingType.JsonFields)
					getObjectAsStream(jsonGenerator, serializableData);

				jsonGenerator.writeEndObject(); // MainObject end
				// close flushes the generator's buffer into the stream. Reading the stream before
				// this can miss output.
				jsonGenerator.close();
			} catch (IOException e) {
				// Errors are printed, not thrown, so the caller still gets whatever reached the
				// stream.
				e.printStackTrace();
			}
			try {
				// Decodes as UTF-8 to match the generator's encoding.
				dataString = new String(stream.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return dataString;
	}

	/**
	 * Writes the encoded string of this serializable object inside a Json
	 * structure
	 */
	public void getObjectAsStreamEncrypted(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {
	}

	/**
	 * Writes the fields of this serializable object inside a Json structure
	 */
	public void getObjectAsStream(JsonGenerator jsonGenerator,
			SerializableData serializableData) throws JsonGenerationException,
			IOException {
	}

}
