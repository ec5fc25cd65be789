// Stand-in for play-services-auth's SavePasswordResult (the AAR is not on the build's class path):
// holds the PendingIntent that app.auth.SavePasswordResultCreator reads.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/**
 * Not Parcelable, unlike the library's SavePasswordResult.
 */
public final class SavePasswordResult {
    private final PendingIntent pendingIntent;

    public SavePasswordResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
