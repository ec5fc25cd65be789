// Stand-in for Play services basement's Objects (not on the build's class path): only the
// hashCode that the app.auth option classes call.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class Objects {
    private Objects() {
    }

    public static int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }
}
