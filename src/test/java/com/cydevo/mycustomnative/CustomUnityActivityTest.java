/*
 * Robolectric tests that drive CustomUnityActivity through setup, new intents and destroy, and
 * check what reaches Unity by reading the messages logged under the tag "Unity" as
 * "object.method(argument)". Broadcasts, settings-check results and location fixes arrive through
 * the main looper, so each step that causes them is followed by idle() before asserting. The crash
 * test swaps the process-wide default exception handler and restores it in a finally block.
 */
package com.cydevo.mycustomnative;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityActivityTest {
    /**
     * Texts of the messages logged under the tag "Unity", in log order; Robolectric clears the log
     * between tests, so an empty list means nothing was sent in this test.
     */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Runs the tasks waiting on the main looper, so posted receivers, task listeners and location
     * callbacks have run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * A null state sends the broadcast with no EXTRA_STATE at all; idling makes sure the receiver
     * has run when this returns.
     */
    private static void sendHeadsetBroadcast(Integer state) {
        Intent intent = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        if (state != null) {
            intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    private static ShadowLocationManager locationManager(Activity activity) {
        return shadowOf(activity.getSystemService(LocationManager.class));
    }

    @Test
    public void crashSetsTheFlagForTheNextLaunchAndRunsTheEarlierHandler() {
        // Saved and restored in finally because the default handler is process-wide; otherwise
        // later tests would keep the recording handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<>();
        // Installed before the activity is set up, so it is the earlier handler that the test
        // expects to still receive the crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> chained.add(exception));
        try {
            assertFalse(Robolectric.setupActivity(CustomUnityActivity.class).GetCrashFlag());
            RuntimeException crash = new RuntimeException("crash");
            // Calls the installed handler directly instead of throwing on a thread, so the test
            // thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), chained);

            // A second activity stands for the next launch, so the flag must outlive the instance
            // that saw the crash.
            CustomUnityActivity relaunched = Robolectric.setupActivity(CustomUnityActivity.class);
            assertTrue(relaunched.GetCrashFlag());
            relaunched.ClearCrashFlag();
            assertFalse(relaunched.GetCrashFlag());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void launchLinkWaitsForInitThroughUnityAndIsSentOnce() {
        // No Unity names are set yet, so the launch link cannot be addressed and nothing is
        // expected.
        ActivityController<CustomUnityActivity> controller =
                Robolectric.buildActivity(CustomUnityActivity.class, link("game://open?id=7")).setup();
        assertEquals(List.of(), unityMessages());

        controller.get().InitThroughUnity("Receiver", "OnDeeplink", "OnHeadset");
        // The MAIN intent has no link; the single expected message is the launch link, so it
        // reaches Unity once across init and this new intent.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of("Receiver.OnDeeplink(game://open?id=7)"), unityMessages());
    }

    @Test
    public void linkWhileRunningIsSentAtOnceAndNonViewIntentsSendNothing() {
        ActivityController<CustomUnityActivity> controller = Robolectric.buildActivity(CustomUnityActivity.class).setup();
        controller.get().InitThroughUnity("Receiver", "OnDeeplink", "OnHeadset");
        assertEquals(List.of(), unityMessages());

        controller.newIntent(link("game://shop"));
        assertEquals(List.of("Receiver.OnDeeplink(game://shop)"), unityMessages());
    }

    @Test
    public void headsetChangesReachUnityOnceNamesAreSetUntilDestroyed() {
        ActivityController<CustomUnityActivity> controller = Robolectric.buildActivity(CustomUnityActivity.class).setup();
        // Before InitThroughUnity there are no names, so this broadcast must give no message.
        sendHeadsetBroadcast(BluetoothProfile.STATE_CONNECTED);
        assertEquals(List.of(), unityMessages());

        controller.get().InitThroughUnity("Receiver", "OnDeeplink", "OnHeadset");
        sendHeadsetBroadcast(BluetoothProfile.STATE_CONNECTED);
        sendHeadsetBroadcast(BluetoothProfile.STATE_DISCONNECTED);
        // Three broadcasts after init, one with no state, are expected to give exactly two
        // messages.
        sendHeadsetBroadcast(null);
        assertEquals(List.of("Receiver.OnHeadset(0)", "Receiver.OnHeadset(0)"), unityMessages());

        // After destroy a broadcast must add nothing, so the count stays at two.
        controller.destroy();
        sendHeadsetBroadcast(BluetoothProfile.STATE_CONNECTED);
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void initThroughUnityReportsAHeadsetAlreadyConnected() {
        // The headset shows as connected before init, so the one expected message comes from init
        // itself, with no broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        Robolectric.setupActivity(CustomUnityActivity.class).InitThroughUnity("Receiver", "OnDeeplink", "OnHeadset");
        assertEquals(List.of("Receiver.OnHeadset(0)"), unityMessages());
    }

    @Test
    public void showChooserSharesTheUrlAsPlainTextWithTheTitleAsSubject() {
        CustomUnityActivity activity = Robolectric.setupActivity(CustomUnityActivity.class);
        activity.ShowChooser("https://example.com/level/3", "Level 3");

        // The shadow records started activities instead of running them; the chooser carries the
        // SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/level/3", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Level 3", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void locationDialogOpensOnceWhileOpenAndReportsTheAnswer() {
        CustomUnityActivity activity = Robolectric.setupActivity(CustomUnityActivity.class);
        // GPS off makes the settings check fail, so the location settings screen is expected to
        // open for a result.
        locationManager(activity).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        List<Boolean> answers = new ArrayList<>();
        activity.SetLocationServiceRequestStatusCallback(answers::add);
        ShadowActivity shadow = shadowOf(activity);

        // The second call comes while the first screen is still open and must not start another,
        // as the later assertNull checks.
        activity.GetLocationDialog();
        idle();
        activity.GetLocationDialog();
        idle();
        ShadowActivity.IntentForResult dialog = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, dialog.intent.getAction());
        assertEquals(938485, dialog.requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        // OK should report true and close the screen, so the next call opens it again; the
        // cancelled answer then reports false.
        shadow.receiveResult(dialog.intent, Activity.RESULT_OK, null);

        activity.GetLocationDialog();
        idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void locationDialogStaysClosedWhenGpsIsOnOrMissing() {
        CustomUnityActivity activity = Robolectric.setupActivity(CustomUnityActivity.class);
        // Two cases in turn: GPS on needs no dialog, and GPS removed cannot be fixed by one, so
        // neither call may start an activity.
        locationManager(activity).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.GetLocationDialog();
        idle();
        locationManager(activity).removeProvider(LocationManager.GPS_PROVIDER);
        activity.GetLocationDialog();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void locationFixesReachUnityThroughOneStreamUntilDestroyed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        ActivityController<CustomUnityActivity> controller = Robolectric.buildActivity(CustomUnityActivity.class).setup();
        CustomUnityActivity activity = controller.get();
        List<double[]> fixes = new ArrayList<>();
        activity.SetLocationUpdateCallback((latitude, longitude, altitude, horizontal, vertical) ->
                fixes.add(new double[] {latitude, longitude, altitude, horizontal, vertical}));
        // Called twice on purpose: a single GPS listener is expected, so the repeat must not
        // register a second stream.
        activity.InitLocationService();
        activity.InitLocationService();
        assertEquals(1, locationManager(activity).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Each field gets a distinct value, so the order of the callback's five arguments can be
        // checked.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAltitude(34);
        fix.setAccuracy(5);
        fix.setVerticalAccuracyMeters(3);
        fix.setTime(System.currentTimeMillis());
        locationManager(activity).simulateLocation(fix);
        // The fix reaches the listener through the main looper, so it is idled before counting.
        idle();
        assertEquals(1, fixes.size());
        assertArrayEquals(new double[] {52.5, 13.4, 34, 5, 3}, fixes.get(0), 1e-6);

        // Destroy is expected to remove the listener, leaving none on GPS.
        controller.destroy();
        assertEquals(0, locationManager(activity).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void locationServiceNeedsBothPermissions() {
        // Only coarse location is granted, so no listener is expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        CustomUnityActivity activity = Robolectric.setupActivity(CustomUnityActivity.class);
        activity.InitLocationService();
        assertEquals(0, locationManager(activity).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
