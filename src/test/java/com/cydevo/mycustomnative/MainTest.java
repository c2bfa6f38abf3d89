/*
 * Tests Main's static location-permission calls on a freshly set-up activity, recording each
 * answer through RecordingPermissionCallback as "result,neverAskAgain", or as "state N" for
 * answers that came through the permission fragment.
 */
package com.cydevo.mycustomnative;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private CustomUnityActivity activity;
    private final RecordingPermissionCallback callback = new RecordingPermissionCallback();

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(CustomUnityActivity.class);
    }

    @Test
    public void statusIsGrantedOrNotWithNeverAskAgain() {
        // Same ungranted state, different second argument: 0 gives "0,true" and 7 gives "0,false";
        // after granting fine location, 0 gives "1,false".
        Main.GetLocationPermissionStatus(activity, 0, callback);
        Main.GetLocationPermissionStatus(activity, 7, callback);
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Main.GetLocationPermissionStatus(activity, 0, callback);
        assertEquals(List.of("0,true", "0,false", "1,false"), callback.results);
    }

    @Test
    public void askablePermissionIsAskedThroughTheFragment() {
        Main.RequestLocationPermission(activity, 7, callback);
        // The request is answered through the same helper as the static-entry tests, and the
        // fragment must be gone afterwards.
        UnityStaticEntryTest.answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("state " + PermissionState.GRANTED), callback.results);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void grantedIsReportedAndUnaskableIsNotAsked() {
        // With 0 and no grant the status "0,true" is reported and no fragment remains; once
        // granted, "1,false" comes back directly.
        Main.RequestLocationPermission(activity, 0, callback);
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Main.RequestLocationPermission(activity, 0, callback);
        assertEquals(List.of("0,true", "1,false"), callback.results);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void permissionMissingFromTheManifestCanNeverBeAsked() {
        // Empties the package's requested permissions, as if the manifest named none; even with 7
        // both calls then report "0,true".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        Main.GetLocationPermissionStatus(activity, 7, callback);
        Main.RequestLocationPermission(activity, 7, callback);
        assertEquals(List.of("0,true", "0,true"), callback.results);
    }
}
