// Stand-in for Google Play services' LocationResult.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Holds a single location, unlike Play services' LocationResult, which holds a list of locations.
 */
public class LocationResult {
    private final Location _location;

    LocationResult(Location location) {
        _location = location;
    }

    public Location getLastLocation() {
        return _location;
    }
}
