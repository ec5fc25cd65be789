package com.google.android.gms.internal.appset;

import com.google.android.gms.common.util.DefaultClock;

final class zzj implements Runnable {
    final zzl zza;

    @Override
    public final void run() {
        // Acts only once the stored time, if any, has passed
        long deadline = this.zza.zza();
        // The check is strict, so nothing happens at exactly the stored time; -1 means none.
        if (deadline != -1 && DefaultClock.getInstance().currentTimeMillis() > deadline) {
            zzl.zze(zzl.zzb(this.zza));
        }
    }

    zzj(zzl outer, zzi ignored) {
        zza = outer;
    }
}
