package com.cydevo.mycustomnative;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: Android starts the game's activity, with the link given as -Dlink when
 * there is one, and this plays the part of the game's Unity scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        String link = System.getProperty("link");
        Intent launch = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class, launch).setup().get();

        activity.InitThroughUnity("NativeBridge", "OnDeeplink", "OnBluetoothStateChanged");
        System.out.println("GetApiLevel: " + UnityStaticEntry.GetApiLevel());
        UnityStaticEntry.Init(activity);
        System.out.println("GetLocationPermissionState: " + UnityStaticEntry.GetLocationPermissionState());
        System.out.println("GetCrashFlag: " + activity.GetCrashFlag());
        for (String message : CustomUnityActivityTest.unityMessages()) {
            System.out.println("Unity received: " + message);
        }
    }
}
