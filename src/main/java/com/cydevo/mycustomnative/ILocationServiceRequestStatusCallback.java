/*
 * Receives whether the location settings dialog ended with RESULT_OK.
 */
package com.cydevo.mycustomnative;

public interface ILocationServiceRequestStatusCallback {
    void OnResult(boolean success);
}
