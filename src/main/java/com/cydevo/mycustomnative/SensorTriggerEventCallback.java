/*
 * Callback receiving a sensor trigger's status code, elapsed time and values.
 */
package com.cydevo.mycustomnative;

public interface SensorTriggerEventCallback {
    @SuppressWarnings("UnusedDeclaration")
    void OnSensorTrigger(int statusCode, long elapsedTime, float[] values);
}
