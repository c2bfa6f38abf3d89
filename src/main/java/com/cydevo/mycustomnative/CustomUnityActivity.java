/*
 * Extends the Unity player activity with native services that a Unity script reaches through its
 * public methods. onCreate installs a crash-flag handler and a Bluetooth headset receiver.
 * InitThroughUnity then supplies the game object and method names that deep-link and headset
 * events are sent to with UnityPlayer.UnitySendMessage, and both dispatchers send nothing until
 * those names are set. Location work has two parts: GetLocationDialog asks the user to fix device
 * settings and reports back through onActivityResult, while InitLocationService streams fixes to a
 * registered ILocationUpdateCallback. onDestroy unregisters the receiver and the location updates.
 */
package com.cydevo.mycustomnative;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.TimeUnit;

public class CustomUnityActivity extends UnityPlayerActivity {
    /**
     * Same key that CustomExceptionHandler writes; GetCrashFlag reads it and ClearCrashFlag resets
     * it to false.
     */
    private final String CRASH_FLAG_KEY = "CrashFlagKey";
    /**
     * Identifies the settings-resolution dialog's result in onActivityResult.
     */
    private final int REQUEST_CODE_CHECK_SETTINGS = 938485;
    /**
     * True from the moment the settings dialog is launched until onActivityResult sees its result;
     * it stops GetLocationDialog from starting a second check.
     */
    private boolean _isShowingDialog;
    private ILocationServiceRequestStatusCallback _locationStatusCallback;
    /**
     * Empty until InitThroughUnity runs; the dispatch methods treat null or empty as not ready and
     * send nothing.
     */
    private String _unityMonoGameObject = "";
    private String _deeplinkMethodName = "";
    private String _bluetoothStateChangeMethodName = "";
    /**
     * Pending deep link; set to null after a send so that one link reaches Unity once.
     */
    private String _deeplinkContent = "";
    private BroadcastReceiver _bluetoothReceiver;
    private FusedLocationProviderClient _fusedLocationClient;
    private LocationCallback _currentLocationUpdateCallback;
    private ILocationUpdateCallback _unityLocationUpdateCallback;
    /**
     * Latest headset state, taken either at InitThroughUnity or from the broadcast receiver.
     */
    private boolean _isHeadsetConnected;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Wraps whatever default handler already existed, so the crash flag is set first and
        // normal crash handling still follows.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), sharedPreferences, CRASH_FLAG_KEY));
        _isShowingDialog = false;
        _locationStatusCallback = null;

        _bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1, and intermediate states such as connecting fall
                // through the switch, so only full connects and disconnects reach Unity.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        _isHeadsetConnected = true;
                        TryDispatchBluetoothHeadsetEvent();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        _isHeadsetConnected = false;
                        TryDispatchBluetoothHeadsetEvent();
                        break;
                }
            }
        };
        Log.d(getClass().getName(), "[MYHASH] adding broadcast receviver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy; events that arrive before
        // InitThroughUnity update the flag, but the dispatch finds no target yet.
        registerReceiver(_bluetoothReceiver, filter);
    }

    /**
     * Called by Unity once its receiving object exists; it stores the names and then sends the
     * state that was waiting for them.
     */
    public void InitThroughUnity(String unityMonoGameObject, String deeplinkMethodName, String bluetoothStateChangeMethodName) {
        _unityMonoGameObject = unityMonoGameObject;
        _deeplinkMethodName = deeplinkMethodName;
        _bluetoothStateChangeMethodName = bluetoothStateChangeMethodName;
        // The launch intent may carry a deep link that arrived before Unity was ready, so it is
        // read and sent now.
        _deeplinkContent = TryGetDeeplinkData(getIntent());
        TryDispatchDeeplinkEvent();

        boolean isAudioBluetoothConnected = false;
        // null on a device without Bluetooth, which is treated as no headset connected.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            isAudioBluetoothConnected = BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        }
        _isHeadsetConnected = isAudioBluetoothConnected;
        // Only a connected headset is reported at start; a disconnected one sends nothing.
        if (_isHeadsetConnected) {
            TryDispatchBluetoothHeadsetEvent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new deep link is sent at once if InitThroughUnity has already run; before that,
        // nothing is sent from here.
        _deeplinkContent = TryGetDeeplinkData(getIntent());
        TryDispatchDeeplinkEvent();
    }

    /**
     * Returns the data URI string only for ACTION_VIEW intents and null for any other action.
     */
    private String TryGetDeeplinkData(Intent intent) {
        String deepLink = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            deepLink = intent.getDataString();
        }
        return deepLink;
    }

    private void TryDispatchDeeplinkEvent() {
        Log.i("MyCustomNative", "[MYHASH] onDeeplinkx1 deeplink:" + _deeplinkContent + " gameObject:" + _unityMonoGameObject + " deeplinkMethod:" + _deeplinkMethodName);
        // All three strings must be non-empty; if any is missing, the content stays pending.
        if (_deeplinkContent != null && !_deeplinkContent.isEmpty()
                && _unityMonoGameObject != null && !_unityMonoGameObject.isEmpty()
                && _deeplinkMethodName != null && !_deeplinkMethodName.isEmpty()) {
            String deeplinkContent = _deeplinkContent;
            // Cleared before sending, so calling the dispatcher again without a new link sends
            // nothing.
            _deeplinkContent = null;
            UnityPlayer.UnitySendMessage(_unityMonoGameObject, _deeplinkMethodName, deeplinkContent);
        }
    }

    private void TryDispatchBluetoothHeadsetEvent() {
        Log.i("MyCustomNative", "[MYHASH] TryDispatchBluetoothHeadsetEvent");
        if (_unityMonoGameObject != null && !_unityMonoGameObject.isEmpty()
                && _bluetoothStateChangeMethodName != null && !_bluetoothStateChangeMethodName.isEmpty()) {
            // The message carries the constant "0"; the headset state itself is held in
            // _isHeadsetConnected.
            UnityPlayer.UnitySendMessage(_unityMonoGameObject, _bluetoothStateChangeMethodName, "0");
        }
    }

    public void ClearCrashFlag() {
        // commit() writes synchronously, so a GetCrashFlag call right after this returns false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(CRASH_FLAG_KEY, false).commit();
    }

    public boolean GetCrashFlag() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CRASH_FLAG_KEY, false);
    }

    public void SetLocationServiceRequestStatusCallback(ILocationServiceRequestStatusCallback callback) {
        _locationStatusCallback = callback;
    }

    /**
     * Opens the system share sheet with the URL as plain text, using the title both as the subject
     * and as the chooser heading.
     */
    public void ShowChooser(String url, String title) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        Intent shareIntent = Intent.createChooser(sendIntent, title);
        startActivity(shareIntent);
    }

    /**
     * Checks device location settings against a high-accuracy request and, when the Play services
     * result says the user can fix them, shows the system resolution dialog. The answer reaches
     * _locationStatusCallback only through onActivityResult; when the settings are already
     * satisfied or cannot be changed, no callback is made.
     */
    public void GetLocationDialog() {
        // While a dialog is on screen, the method returns here without a second check.
        if (_isShowingDialog) {
            return;
        }
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(TimeUnit.SECONDS.toMillis(1));
        locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(2));
        locationRequest.setMaxWaitTime(TimeUnit.MINUTES.toMillis(1));

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> taskResult) {
                try {
                    // Throws ApiException when the settings do not satisfy the request; a normal
                    // return means nothing needs to change.
                    taskResult.getResult(ApiException.class);
                    // All location settings are satisfied.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. But could not fix the problem.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Set before launching, so a GetLocationDialog call made during
                                // the dialog returns early.
                                _isShowingDialog = true;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        CustomUnityActivity.this,
                                        REQUEST_CODE_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }
            }
        });
    }

    public void SetLocationUpdateCallback(ILocationUpdateCallback callback) {
        _unityLocationUpdateCallback = callback;
    }

    /**
     * Starts continuous location updates only when both location permissions are granted; without
     * them it returns silently and Unity receives no updates.
     */
    public void InitLocationService() {
        Log.e("MyCustomNative", "MYHASH InitLocationService isLocationEnabled?" + isLocationEnabled() + " checkLocationPermissions?" + checkLocationPermissions());
        if (checkLocationPermissions()) {
            _fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // remove previous location update callback if any
            if (_currentLocationUpdateCallback != null) {
                // Repeated calls replace the earlier callback instead of adding a second stream of
                // updates.
                _fusedLocationClient.removeLocationUpdates(_currentLocationUpdateCallback);
            }

            // create new location configuration for request
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates are requested about every five seconds but accepted as often as once a
            // second when fixes are available sooner.
            locationRequest.setInterval(TimeUnit.SECONDS.toMillis(5));
            locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(1));

            // create callback
            _currentLocationUpdateCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Uses only the newest fix from a possibly batched result; nothing is sent
                    // while no Unity callback is set.
                    Location location = locationResult.getLastLocation();
                    if (location != null && _unityLocationUpdateCallback != null) {
                        // Before API 26 there is no vertical accuracy, so the horizontal accuracy
                        // is passed in its place.
                        double altitudeAccuracy = location.getAccuracy();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            altitudeAccuracy = location.getVerticalAccuracyMeters();
                        }
                        _unityLocationUpdateCallback.OnUpdate(location.getLatitude(),
                                location.getLongitude(),
                                location.getAltitude(),
                                location.getAccuracy(),
                                altitudeAccuracy);
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                }
            };

            // request updates with callback
            _fusedLocationClient.requestLocationUpdates(locationRequest, _currentLocationUpdateCallback, null);

            // request a current location fix
            _fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate; nulling the field makes a second pass skip
        // unregisterReceiver.
        if (_bluetoothReceiver != null) {
            unregisterReceiver(_bluetoothReceiver);
            _bluetoothReceiver = null;
        }
        if (_currentLocationUpdateCallback != null) {
            // The client is always set when the callback is, because InitLocationService assigns
            // the client before creating the callback.
            _fusedLocationClient.removeLocationUpdates(_currentLocationUpdateCallback);
            _currentLocationUpdateCallback = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings dialog's request code is handled: it clears the dialog guard and
        // reports RESULT_OK as true and any other result, including a dismissed dialog, as false.
        if (requestCode == REQUEST_CODE_CHECK_SETTINGS) {
            _isShowingDialog = false;
            if (_locationStatusCallback != null) {
                _locationStatusCallback.OnResult(resultCode == RESULT_OK);
            }
        }
    }

    private boolean checkLocationPermissions() {
        // Requires both coarse and fine location to be granted; if either is missing, the result
        // is false.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        // True when either the GPS or the network provider is enabled; the value is used only in
        // InitLocationService's log line.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
