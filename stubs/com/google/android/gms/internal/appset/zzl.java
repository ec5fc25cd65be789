// Stand-in for play-services-appset's zzl (not served): the app set ID store that zzj belongs to.
// It keeps the ID and the time after which it lapses in the app's shared preferences; only the
// members zzj calls, and the constructor.
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.content.SharedPreferences;

final class zzl {
    static final String PREFERENCES = "app_set_id_storage";
    static final String KEY_ID = "app_set_id";
    static final String KEY_EXPIRY = "app_set_id_expiry_time";

    private final Context context;

    zzl(Context context) {
        this.context = context;
    }

    /** The stored time in milliseconds after which the ID lapses, or -1 when none is stored. */
    final long zza() {
        return preferences(context).getLong(KEY_EXPIRY, -1L);
    }

    static Context zzb(zzl store) {
        return store.context;
    }

    /** Drops the stored ID together with its time. */
    static void zze(Context context) {
        preferences(context).edit().remove(KEY_ID).remove(KEY_EXPIRY).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
