/*
 * Static helpers check or request the fine-location runtime permission for an Activity and report
 * back through a PermissionRequestCallback. The callback gets an int granted flag (1 or 0) plus a
 * never-ask-again flag. Both public methods first build a PermissionStatus with
 * ValidatePermissionStatus, which tests manifest declaration, SDK level and current grant in that
 * order. A request adds a PermissionFragment only when the permission is neither granted nor
 * marked never-ask-again; otherwise the callback fires at once.
 */
package com.cydevo.mycustomnative;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class Main {

    public static void GetLocationPermissionStatus(Activity context, int requestCode, PermissionRequestCallback callback) {
        PermissionStatus status = ValidatePermissionStatus(context, android.Manifest.permission.ACCESS_FINE_LOCATION, requestCode, ActivityCompat.shouldShowRequestPermissionRationale(context, android.Manifest.permission.ACCESS_FINE_LOCATION));

        callback.OnPermissionResult(status.granted ? 1 : 0, status.neverAskAgain);
    }

    public static void RequestLocationPermission(Activity context, int requestCode, PermissionRequestCallback callback) {
        RequestPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION, requestCode, callback);
    }

    private static void RequestPermission(Activity context, String permission, int requestCode, PermissionRequestCallback callback) {
        PermissionStatus status = ValidatePermissionStatus(context, permission, requestCode, ActivityCompat.shouldShowRequestPermissionRationale(context, permission));

        if (status.granted) {
            callback.OnPermissionResult(1, false);
        } else if (!status.neverAskAgain) {
            try
            {
                // The fragment is added with container id 0, so it has no view; any exception here
                // is reported as denied with never-ask-again set.
                context.getFragmentManager().beginTransaction().add(0, new PermissionFragment(new String[]{permission}, callback)).commit();
            }
            catch (Exception e)
            {
                callback.OnPermissionResult(0, true);
            }
        } else {
            callback.OnPermissionResult(0, true);
        }
    }

    private static PermissionStatus ValidatePermissionStatus(Activity context, String permission, int requestCode, boolean shouldShowRationale) {
        if (!Utilities.HasPermissionDefinedInManifest(context, permission)) {
            // A permission missing from the manifest can never be granted, so it is reported as
            // denied and never-ask-again.
            return new PermissionStatus(false, true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 (M), permissions declared in the manifest count as granted, and there
            // is no runtime prompt to repeat.
            return new PermissionStatus(true, true);
        } else if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return new PermissionStatus(true);
        } else {
            // Never-ask-again is inferred only when requestCode is 0 and no rationale is due; for
            // example, requestCode 5 always gives false.
            return new PermissionStatus(false, ((requestCode == 0) && !shouldShowRationale));
        }
    }
}
