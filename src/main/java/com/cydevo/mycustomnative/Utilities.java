package com.cydevo.mycustomnative;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Utilities {
    /**
     * The system permission check comes first; the rationale flag only splits the not-granted
     * case.
     */
    public static @PermissionState int GetPermissionState(Activity context, String perm) {
        int result;

        if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
            // False here means never asked or permanently blocked; true means denied once and may
            // be asked again.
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
}
