package com.cydevo.mycustomnative;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity's permission callback and keeps what it is told, as "state N" or "N,neverAskAgain". */
class RecordingPermissionCallback implements PermissionRequestCallback {
    final List<String> results = new ArrayList<>();

    @Override
    public void OnPermissionResult(int status) {
        results.add("state " + status);
    }

    @Override
    public void OnPermissionResult(int result, boolean neverAskAgain) {
        results.add(result + "," + neverAskAgain);
    }
}
