// Stand-in for Google Play services' ResolvableApiException: a failure that a system screen
// can fix, opened here for a result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    private final Intent _resolution;

    public ResolvableApiException(int statusCode, Intent resolution) {
        super(statusCode);
        _resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(_resolution, requestCode);
    }
}
