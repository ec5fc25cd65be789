// Stand-in for play-services-auth's BeginSignInResult (the AAR is not on the build's class path):
// holds the PendingIntent that app.auth.BeginSignInResultCreator reads.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/**
 * Not Parcelable, unlike the library's BeginSignInResult.
 */
public final class BeginSignInResult {
    private final PendingIntent pendingIntent;

    public BeginSignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
