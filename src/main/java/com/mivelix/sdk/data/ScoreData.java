/*
 * Plain data holder for one score submission, tied to an install by its uid.
 */
package com.mivelix.sdk.data;

public class ScoreData extends SerializableData {
	public String installUid;
	public int mode;
	public int game;
	public String userName;
	public long valueMinor;
	public long valueMajor;
	public String hash;
	public int platform;			
}
