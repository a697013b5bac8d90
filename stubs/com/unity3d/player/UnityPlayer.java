// Stand-in for the Unity engine's player class: no engine runs here. It holds the running Unity
// activity and prints each message that the plug-ins send to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
