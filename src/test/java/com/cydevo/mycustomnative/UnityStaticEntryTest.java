/*
 * Tests UnityStaticEntry's static calls after @Before binds it to a fresh activity with Init,
 * which must come before any static call. answerPermissionRequest plays the system dialog by
 * reading the permission request the activity started for a result and answering it, so each test
 * can check what was asked, the PermissionState reported and that the permission fragment has
 * removed itself.
 */
package com.cydevo.mycustomnative;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityStaticEntryTest {
    private CustomUnityActivity activity;
    private final RecordingPermissionCallback callback = new RecordingPermissionCallback();

    /** Plays the system's permission dialog: answers the request the activity made with one result for each permission. */
    static String[] answerPermissionRequest(Activity activity, int grantResult) {
        // Idles first so that a request made through a fragment has been started and can be read
        // from the shadow; there must be a pending request, or request below is null.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grantResult);
        // RESULT_OK with the names and results extras is what the framework turns into
        // onRequestPermissionsResult; the final idle runs work that answer posts, such as the
        // fragment leaving.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(CustomUnityActivity.class);
        UnityStaticEntry.Init(activity);
    }

    @Test
    public void neverAskedPermissionIsAskedThroughTheFragmentWhichReportsAndLeaves() {
        UnityStaticEntry.RequestLocationPermission(callback);
        String[] asked = answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);

        // Both permissions are expected in one request, fine before coarse.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked);
        assertEquals(List.of("state " + PermissionState.GRANTED), callback.results);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void deniedAnswerFromTheSystemIsReportedAsDenied() {
        UnityStaticEntry.RequestLocationPermission(callback);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("state " + PermissionState.DENIED), callback.results);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void deniedPermissionIsAskedAgainAndAGrantedOneIsReportedAtOnce() {
        // A rationale marks fine location as denied but askable, so the first request still shows
        // the dialog; after the grant the second reports GRANTED without one, as no second answer
        // is given.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        UnityStaticEntry.RequestLocationPermission(callback);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        UnityStaticEntry.RequestLocationPermission(callback);

        assertEquals(List.of("state " + PermissionState.GRANTED, "state " + PermissionState.GRANTED), callback.results);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void permissionStateFollowsGrantAndRationale() {
        // State traced step by step: no grant and no rationale is BLOCKED_OR_NEVER_ASKED, a
        // rationale makes it DENIED, and a grant gives GRANTED even with the rationale still set.
        assertEquals(PermissionState.BLOCKED_OR_NEVER_ASKED, UnityStaticEntry.GetLocationPermissionState());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        assertEquals(PermissionState.DENIED, UnityStaticEntry.GetLocationPermissionState());
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertEquals(PermissionState.GRANTED, UnityStaticEntry.GetLocationPermissionState());
    }

    @Test
    public void apiLevelIsTheDevicesSdk() {
        // The level Robolectric reports for the SDK this test runs on; the test expects 35.
        assertEquals(35, UnityStaticEntry.GetApiLevel());
    }
}
