// Stand-in for Google Play services' SettingsClient: checks the providers with LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager _locationManager;

    SettingsClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fails when a provider that the requests need is missing, or is off (then the settings screen can fix it). */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.requests) {
            String provider = LocationRequest.provider(locationRequest.priority);
            if (!_locationManager.getAllProviders().contains(provider)) {
                return new Task<>(null, new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE));
            }
            if (!_locationManager.isProviderEnabled(provider)) {
                return new Task<>(null, new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            }
        }
        return new Task<>(new LocationSettingsResponse(), null);
    }
}
