/*
 * Requests location permission for an activity and reports a PermissionState to the caller. The
 * decision rests on the fine location state alone. A permission that is already granted is
 * answered at once, while the other states add a headless PermissionFragment that asks the system
 * and calls back later.
 */
package com.cydevo.mycustomnative;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

import androidx.annotation.NonNull;

public class LocationPermissionResolver implements IPermissionResolver {
    private final Activity _context;

    public LocationPermissionResolver (Activity context) {
        _context = context;
    }

    @Override
    public void Request (@NonNull PermissionRequestCallback callback) {
        // Below Android 12 only fine location is requested; from Android 12 on, coarse location is
        // requested alongside it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            RequestPermission(_context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, callback);
        }
        else {
                RequestPermission(_context, new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, callback);
        }
    }

    @Override
    public int GetState () {
        // Only fine location counts, so a user who granted only coarse location reads as not
        // granted.
        return Utilities.GetPermissionState(_context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void RequestPermission(Activity context, @NonNull String[] perms, @NonNull PermissionRequestCallback callback) {
        // perms[0] is fine location in every call made here, so the order of the array matters.
        int firstPermissionState = Utilities.GetPermissionState(context, perms[0]);

        switch (firstPermissionState) {
            // These states cover first use, "don't ask again" and a denial that may be asked
            // again. The fragment asks the system, which answers at once when blocked.
            case PermissionState.BLOCKED_OR_NEVER_ASKED:
            case PermissionState.DENIED:
            {
                // Launch dialog
                FragmentManager fm = context.getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                PermissionFragment fragment = new PermissionFragment(perms, callback);
                // Container id 0 adds the fragment without a view; its onCreate then starts the
                // request.
                transaction.add(0, fragment).commit();
                break;
            }
            case PermissionState.GRANTED:
                callback.OnPermissionResult(firstPermissionState);
                break;
            default:
                callback.OnPermissionResult(PermissionState.DENIED);
        }
    }
}
