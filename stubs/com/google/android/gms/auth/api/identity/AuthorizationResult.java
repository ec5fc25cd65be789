// Stand-in for play-services-auth's AuthorizationResult (the AAR is not on the build's class path):
// holds what app.auth.AuthorizationResultCreator reads; two are equal when all six values are.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.List;
import java.util.Objects;

/**
 * Unlike play-services-auth's AuthorizationResult, which is Parcelable and has getters such as
 * getAccessToken and getPendingIntent, this stub exposes none of its six values.
 */
public final class AuthorizationResult {
    private final String serverAuthCode;
    private final String accessToken;
    private final String idToken;
    private final List<String> grantedScopes;
    private final GoogleSignInAccount account;
    private final PendingIntent pendingIntent;

    public AuthorizationResult(String serverAuthCode, String accessToken, String idToken, List<String> grantedScopes,
            GoogleSignInAccount account, PendingIntent pendingIntent) {
        this.serverAuthCode = serverAuthCode;
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.grantedScopes = grantedScopes;
        this.account = account;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AuthorizationResult)) {
            return false;
        }
        AuthorizationResult that = (AuthorizationResult) other;
        return Objects.equals(serverAuthCode, that.serverAuthCode) && Objects.equals(accessToken, that.accessToken)
                && Objects.equals(idToken, that.idToken) && Objects.equals(grantedScopes, that.grantedScopes)
                && Objects.equals(account, that.account) && Objects.equals(pendingIntent, that.pendingIntent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverAuthCode, accessToken, idToken, grantedScopes, account, pendingIntent);
    }
}
