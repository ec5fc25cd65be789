// Stand-in for play-services-auth's Auth (it needs play-services-base, which is not served): the
// entry to the sign-in API that reads sign-in results.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
    };

    private Auth() {
    }
}
