/*
 * Permission helpers for an activity: one maps the system's grant and rationale checks to a
 * PermissionState, the other looks for a permission in the app's manifest.
 */
package com.cydevo.mycustomnative;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class Utilities {
    public static @PermissionState int GetPermissionState(Activity context, String perm) {
        int result;

        // Granted gives 1. Not granted with a rationale to show gives 0, meaning the user refused
        // once and may be asked again. Not granted without a rationale gives -1, for a permission
        // never asked or refused permanently.
        if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, perm)) {
                result = PermissionState.BLOCKED_OR_NEVER_ASKED;
            }
            else {
                result = PermissionState.DENIED;
            }
        }
        else {
            result = PermissionState.GRANTED;
        }
        return result;
    }

    /**
     * True when the app's own manifest requests the permission; false when it doesn't or the
     * package can't be read.
     */
    public static boolean HasPermissionDefinedInManifest(Activity context, String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest
            // requests no permissions.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
