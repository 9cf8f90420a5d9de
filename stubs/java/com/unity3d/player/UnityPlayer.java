// Stand-in for Unity's UnityPlayer (the engine is not on any registry): prints each message that
// would reach the game.
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
