package com.cydevo.mycustomnative;

/**
 * Receives a PermissionState value, or from Main 1 or 0 with neverAskAgain.
 */
public interface PermissionRequestCallback {
    void OnPermissionResult(@PermissionState int status);
    void OnPermissionResult(int result, boolean neverAskAgain);
}
