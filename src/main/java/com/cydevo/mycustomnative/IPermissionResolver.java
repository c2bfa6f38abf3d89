/*
 * Starts an asynchronous permission request, and reads the current PermissionState synchronously.
 */
package com.cydevo.mycustomnative;

import androidx.annotation.NonNull;

public interface IPermissionResolver {
    void Request(@NonNull PermissionRequestCallback callback);
    @PermissionState int GetState();
}
