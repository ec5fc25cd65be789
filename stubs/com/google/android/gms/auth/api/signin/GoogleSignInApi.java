// Stand-in for play-services-auth's GoogleSignInApi (it needs play-services-base, which is not
// served): reads the sign-in screen's result intent. A successful result carries the account
// (EXTRA_ACCOUNT), which becomes the signed-in account; a failed one carries the status code
// (EXTRA_STATUS). An intent with neither gives null.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    String EXTRA_ACCOUNT = "googleSignInAccount";
    String EXTRA_STATUS = "googleSignInStatus";

    /**
     * A default method here; in the library the interface only declares it.
     */
    default GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            GoogleSignIn.setLastSignedInAccount(account);
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
        if (!data.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        int code = data.getIntExtra(EXTRA_STATUS, 0);
        Status status = code == Status.RESULT_CANCELED.getStatusCode() ? Status.RESULT_CANCELED : new Status(code);
        return new GoogleSignInResult(null, status);
    }
}
