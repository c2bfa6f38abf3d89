/*
 * Headless fragment that runs one runtime permission request and then removes itself. onCreate
 * asks the system using a request code derived from the permissions. onRequestPermissionsResult
 * turns the first grant result into a PermissionState for the callback, removes the fragment and
 * brings its activity back to the front.
 */
package com.cydevo.mycustomnative;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class PermissionFragment extends Fragment {
    private final String[] _permissions;
    private final int _requestUniqueCode;
    private final PermissionRequestCallback _callback;

    public PermissionFragment () {
        // The system recreates fragments with this constructor; with no permissions and no
        // callback, onCreate removes the fragment without asking.
        this(null, null);
    }

    public PermissionFragment (String[] perms, PermissionRequestCallback callback) {
        _callback = callback;
        // Equal permission arrays give equal codes; result callbacks carrying any other code are
        // ignored.
        _requestUniqueCode = Math.abs((perms != null && perms.length > 0) ? Arrays.hashCode(perms) : hashCode());
        _permissions = perms;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (_callback != null && _permissions != null) {
            requestPermissions(_permissions, _requestUniqueCode);
        }
        else {
            // Cancel request
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != _requestUniqueCode) { return; }

        // Only the first grant result decides; an empty array, as when the request is interrupted,
        // counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            _callback.OnPermissionResult(PermissionState.GRANTED);
        }
        else {
            _callback.OnPermissionResult(PermissionState.DENIED);
        }

        // Request done, dismiss
        getFragmentManager().beginTransaction().remove(this).commit();

        // Bring the activity back to the front
        try
        {
            Intent intent = new Intent(getActivity(), getActivity().getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getActivity().startActivityIfNeeded(intent, 0);
        }
        catch (Exception ex)
        {
            Log.e("MyCustomNative","Exception (resume):", ex);
        }
    }
}
