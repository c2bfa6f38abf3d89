// Stand-in for Google Play services' FusedLocationProviderClient: hands on to LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final LocationManager _locationManager;

    FusedLocationProviderClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each fix of the request's provider reaches the callback on the looper, the main one when none is given. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        callback.listener = location -> callback.onLocationResult(new LocationResult(location));
        _locationManager.requestLocationUpdates(LocationRequest.provider(request.priority), request.interval, 0f,
                callback.listener, looper != null ? looper : Looper.getMainLooper());
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback.listener != null) {
            _locationManager.removeUpdates(callback.listener);
            callback.listener = null;
        }
        return new Task<>(null, null);
    }

    /**
     * Returns the last known fix and ignores the token, unlike Play services, which requests a
     * fresh location.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        return new Task<>(_locationManager.getLastKnownLocation(LocationRequest.provider(priority)), null);
    }
}
