// Stand-in for Google Play services' LocationAvailability; only a parameter type here.
package com.google.android.gms.location;

public class LocationAvailability {
}
