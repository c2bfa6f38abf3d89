/*
 * Immutable pair of flags: whether a permission is granted, and whether asking again is pointless.
 */
package com.cydevo.mycustomnative;

public class PermissionStatus
{
    public final boolean granted;
    public final boolean neverAskAgain;

    public PermissionStatus(boolean granted)
    {
        // The one-argument form sets neverAskAgain to false.
        this(granted, false);
    }

    public PermissionStatus(boolean granted, boolean neverAskAgain)
    {
        this.granted = granted;
        this.neverAskAgain = neverAskAgain;
    }
}
