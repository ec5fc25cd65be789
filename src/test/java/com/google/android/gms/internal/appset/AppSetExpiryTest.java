/*
 * Checks that running zzj removes a stored ID only when the stored time is already past.
 * keptAfterRun resets the preferences file named zzl.PREFERENCES to hold an ID and, optionally, a
 * time, and makes DefaultClock.getInstance return a clock fixed at NOW while zzj runs. It then
 * reports whether the ID survived.
 */
package com.google.android.gms.internal.appset;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.util.DefaultClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetExpiryTest {
    private static final long NOW = 1_000_000L;

    /** Runs zzj at NOW over a store holding an ID and the given time (none when null); says if the ID is kept. */
    private static boolean keptAfterRun(Long storedTime) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences(zzl.PREFERENCES, Context.MODE_PRIVATE);
        // clear() empties the store first, so no earlier call's values carry over.
        SharedPreferences.Editor editor = preferences.edit().clear().putString(zzl.KEY_ID, "set-id");
        if (storedTime != null) {
            editor.putLong(zzl.KEY_EXPIRY, storedTime);
        }
        editor.commit();
        DefaultClock clock = mock(DefaultClock.class);
        when(clock.currentTimeMillis()).thenReturn(NOW);
        // The static mock only holds inside this block; DefaultClock is restored when it closes.
        try (MockedStatic<DefaultClock> clocks = mockStatic(DefaultClock.class)) {
            clocks.when(DefaultClock::getInstance).thenReturn(clock);
            // Run on the calling thread, so the preferences can be read right after.
            new zzj(new zzl(context), null).run();
        }
        return preferences.contains(zzl.KEY_ID);
    }

    @Test
    public void dropsTheIdOnlyAfterTheStoredTime() {
        // Only a time strictly before NOW drops the ID: NOW - 1 is dropped, while NOW itself, a
        // later time or no stored time keeps it.
        assertEquals(false, keptAfterRun(NOW - 1));
        assertEquals(true, keptAfterRun(NOW));
        assertEquals(true, keptAfterRun(NOW + 1));
        assertEquals(true, keptAfterRun(null));
    }
}
