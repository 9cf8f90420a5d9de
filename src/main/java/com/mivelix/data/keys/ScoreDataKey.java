/*
 * Holds the short string keys for a score record; "h" here is the hash and is unrelated to the
 * screenHeight key in InstallDataKey.
 */
package com.mivelix.data.keys;

public class ScoreDataKey
{
    public static final String hash = "h";
    public static final String platform = "p";
    public static final String installUid = "iu";
    public static final String game = "g";
    public static final String userName = "n";
    public static final String valueMajor = "v";
    public static final String valueMinor = "v2";
    public static final String mode = "m";
}
