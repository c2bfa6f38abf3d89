/*
 * Static entry point for Unity to check and request location permission. Init must run first with
 * the activity, because the request and state methods dereference the resolver it creates.
 */
package com.cydevo.mycustomnative;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

public class UnityStaticEntry {
    private static IPermissionResolver _locationResolver;

    public static void Init(Activity context) {
        _locationResolver = new LocationPermissionResolver(context);
    }

    public static void RequestLocationPermission(@NonNull PermissionRequestCallback callback) {
        _locationResolver.Request(callback);
    }

    public static @PermissionState int GetLocationPermissionState () {
        return _locationResolver.GetState();
    }

    public static int GetApiLevel () {
        return Build.VERSION.SDK_INT;
    }
}
