/*
 * Holds the short string keys for an app-update record; each one matches the same-named constant
 * in InstallDataKey except appVersionCodePrevious.
 */
package com.mivelix.data.keys;

public class UpdateDataKey
{
    public static final String packageName = "pn";
    public static final String appVersionCode = "av";
    /**
     * Found only in this class, this key carries the version code from before the update, next to
     * the current one under "av".
     */
    public static final String appVersionCodePrevious = "avp";
    public static final String appVersionName = "avn";
    public static final String sdkVersionCode = "svc";

    public static final String installUid = "iu";
    public static final String operatingSystem = "os";

    public static final String platformVersion = "pv";
    public static final String unityVersion = "uv";

    public static final String referrer = "ref";

    public static final String installerPackageName = "ipn";

    public static final String applicationLabel = "al";
}
