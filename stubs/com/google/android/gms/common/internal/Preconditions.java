// Stand-in for Play services basement's Preconditions (not on the build's class path): only the
// checkNotEmpty that app.auth.SessionBuilder calls.
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the string, or throws when it is null or empty. */
    public static String checkNotEmpty(String string) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }
}
