// Stand-in for play-services-appset's zzi (not served): the marker type of zzj's constructor; it
// is never made, so callers pass null.
package com.google.android.gms.internal.appset;

final class zzi {
    private zzi() {
    }
}
