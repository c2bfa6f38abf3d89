// Stand-in for Google Play services' Task: the result or the failure of a finished call.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult _result;
    private final Exception _exception;

    public Task(TResult result, Exception exception) {
        _result = result;
        _exception = exception;
    }

    /** The task is already complete; the listener runs on the main thread. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(_exception)) {
            throw exceptionType.cast(_exception);
        }
        if (_exception != null) {
            throw new IllegalStateException(_exception);
        }
        return _result;
    }
}
