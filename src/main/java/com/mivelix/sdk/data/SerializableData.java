/*
 * Holds only string constants, three for each of install, session, score and update: a query form
 * such as t=i, a JSON name such as install, and a two-letter key such as ei.
 */
package com.mivelix.sdk.data;

public class SerializableData {
	public static final String InstallDataTypeKey = "t=i";
	public static final String InstallDataJsonTypeKey = "install";
	public static final String InstallDataEncryptedTypeKey = "ei";
	public static final String SessionDataTypeKey = "t=s";
	public static final String SessionDataJsonTypeKey = "session";
	public static final String SessionDataEncryptedTypeKey = "es";
	public static final String ScoreDataTypeKey = "t=r";
	public static final String ScoreDataJsonTypeKey = "score";
	public static final String ScoreDataEncryptedTypeKey = "er";
	public static final String UpdateDataTypeKey = "t=u";
	public static final String UpdateDataJsonTypeKey = "update";
	public static final String UpdateDataEncryptedTypeKey = "eu";
}
