/*
 * Plain data holder for one app session, linked to its install by installUid, with locale, time
 * zone, connectivity and version details.
 */
package com.mivelix.sdk.data;

public class SessionData extends SerializableData {
	public String installUid;
	public String sessionUid;
	public String location;
	public int timeZoneOffsetMin;
	public String localeString;
	public String packageName;
	public String webViewUserAgent;
	public int connectivityType;
	public int connectivitySubType;
	public String networkOperator;
	public int platformVersion;
	public int appVersionCode;
}
