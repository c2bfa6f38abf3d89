// Stand-in for Google Play services' LocationCallback.
package com.google.android.gms.location;

import android.location.LocationListener;

public class LocationCallback {
    // The LocationManager listener that FusedLocationProviderClient registered for this callback.
    LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
