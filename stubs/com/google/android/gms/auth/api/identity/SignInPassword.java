// Stand-in for play-services-auth's SignInPassword (the AAR is not on the build's class path):
// holds the id and password app.auth.SignInPasswordCreator reads; equal when both are.
package com.google.android.gms.auth.api.identity;

import java.util.Objects;

/**
 * Has no getId or getPassword, unlike the library's SignInPassword.
 */
public final class SignInPassword {
    private final String id;
    private final String password;

    public SignInPassword(String id, String password) {
        this.id = id;
        this.password = password;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SignInPassword && Objects.equals(id, ((SignInPassword) other).id)
                && Objects.equals(password, ((SignInPassword) other).password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, password);
    }
}
