/*
 * Holds the short string keys for per-session values; packageName, appVersionCode,
 * platformVersion, networkOperator and installUid use the same strings as in InstallDataKey.
 */
package com.mivelix.data.keys;

public class SessionDataKey
{
    public static final String connectivityType = "ct";
    public static final String connectivitySubType = "cst";
    public static final String localeString = "ls";
    public static final String timeZoneOffsetMin = "tz";
    public static final String sessionUid = "su";
    public static final String installUid = "iu";
    public static final String webViewUserAgent = "ua";
    public static final String packageName = "pn";
    public static final String appVersionCode = "av";
    public static final String platformVersion = "pv";
    public static final String location = "l";
    public static final String networkOperator = "no";
}
