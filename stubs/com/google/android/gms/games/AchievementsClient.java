// Stand-in for play-services-games' AchievementsClient (games is not served). The achievements an
// account unlocked are kept in the app's shared preferences; the achievements screen's intent
// (ACTION_VIEW_ACHIEVEMENTS) lists them, sorted, under EXTRA_UNLOCKED.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";

    private final SharedPreferences preferences;
    private final String accountId;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        preferences = context.getSharedPreferences("games_achievements", Context.MODE_PRIVATE);
        accountId = account.getId();
    }

    private Set<String> unlocked() {
        return preferences.getStringSet(accountId, new HashSet<String>());
    }

    /**
     * Unlike the library, nothing reaches Play Games: the id only joins this account's set in the
     * preferences.
     */
    public void unlock(String id) {
        Set<String> ids = new HashSet<>(unlocked());
        ids.add(id);
        preferences.edit().putStringSet(accountId, ids).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS)
                .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(new TreeSet<>(unlocked()))));
    }
}
