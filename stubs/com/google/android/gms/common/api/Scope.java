// Stand-in for Play services basement's Scope (the basement AAR does not go on Maven's class path):
// an OAuth scope named by its URI. Only the games sign-in options make one.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
