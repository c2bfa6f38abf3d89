/*
 * Values passed to PermissionRequestCallback and returned by GetPermissionState; -1 covers both a
 * never-asked permission and a permanently refused one.
 */
package com.cydevo.mycustomnative;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({PermissionState.BLOCKED_OR_NEVER_ASKED, PermissionState.DENIED, PermissionState.GRANTED})
public @interface PermissionState {
    int BLOCKED_OR_NEVER_ASKED = -1;
    int DENIED = 0;
    int GRANTED = 1;
}
