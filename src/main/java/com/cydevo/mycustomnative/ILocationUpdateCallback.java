/*
 * Receives each location fix: position in degrees, altitude and accuracies in meters.
 */
package com.cydevo.mycustomnative;

public interface ILocationUpdateCallback {
    void OnUpdate(double latitude, double longitude, double altitude, double horizontalAccuracy, double altitudeAccuracy);
}
