package com.cydevo.mycustomnative;

/**
 * Receives a PermissionState value.
 */
public interface PermissionRequestCallback {
    void OnPermissionResult(@PermissionState int status);
}
