// Stand-in for play-services-auth's GoogleSignIn (it needs play-services-base, which is not served).
// The signed-in account is the one the last successful sign-in result carried
// (GoogleSignInApi.getSignInResultFromIntent), until a client signs out. A stand-in account holds
// every scope the game asks for.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }

    /**
     * Any non-null account passes whatever the scopes; the library checks the account's granted
     * scopes.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
