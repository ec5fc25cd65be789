// Stand-in for Play services base's Api (play-services-base is not served): only the options
// marker that the app.auth option classes implement.
package com.google.android.gms.common.api;

public final class Api {
    private Api() {
    }

    public interface ApiOptions {
        /** Options a client may be built with or without. */
        interface Optional extends ApiOptions {
        }
    }
}
