/*
 * Records a crash in shared preferences before passing an uncaught exception on to the handler it
 * wrapped, so the app can detect the crash on its next start.
 */
package com.cydevo.mycustomnative;

import android.content.SharedPreferences;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler _chainHandler;
    private final SharedPreferences _preferences;
    private final String _crashKey;

    public CustomExceptionHandler(
            Thread.UncaughtExceptionHandler chainHandler,
            SharedPreferences preferences,
            String crashKey) {
        _chainHandler = chainHandler;
        _preferences = preferences;
        _crashKey = crashKey;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        // commit() writes synchronously, so the flag is stored before the chained handler runs; a
        // null chained handler ends handling here.
        _preferences.edit().putBoolean(_crashKey, true).commit();
        if (_chainHandler != null) {
            _chainHandler.uncaughtException(thread, exception);
        }
    }
}
