// Stand-in for Unity's UnityPlayer, which the game's Unity build supplies: it logs each message
// that would reach a game object, so that the example and the tests see what Unity is sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
