// Stand-in for Google Play services' CancellationToken; only a parameter type here.
package com.google.android.gms.tasks;

public abstract class CancellationToken {
}
