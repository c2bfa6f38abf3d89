/*
 * Callback that receives one boolean, running, through OnResult.
 */
package com.cydevo.mycustomnative;

public interface LocationServiceRequestStatusCallback
{
    void OnResult(boolean running);
}
