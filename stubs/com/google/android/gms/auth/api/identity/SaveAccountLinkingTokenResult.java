// Stand-in for play-services-auth's SaveAccountLinkingTokenResult (the AAR is not on the build's class path):
// holds the PendingIntent that app.auth.SaveAccountLinkingTokenResultCreator reads.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/**
 * Not Parcelable, unlike the library's class.
 */
public final class SaveAccountLinkingTokenResult {
    private final PendingIntent pendingIntent;

    public SaveAccountLinkingTokenResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
