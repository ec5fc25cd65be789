// Stand-in for play-services-auth's GoogleSignInClient (it needs play-services-base, which is not
// served): a silent sign-in gives back the account already signed in, the sign-in intent names the
// sign-in screen, signing out forgets the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The action of the sign-in screen's intent; its result goes to GoogleSignInApi. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            return Tasks.forResult(account);
        }
        // The library fails with an ApiException carrying a sign-in-required status; this stub
        // uses IllegalStateException.
        return Tasks.forException(new IllegalStateException("Sign-in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
