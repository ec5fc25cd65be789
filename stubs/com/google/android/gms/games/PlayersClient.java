// Stand-in for play-services-games' PlayersClient (games is not served): the current player is the
// signed-in account, its player id the account's id.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final String playerId;

    PlayersClient(GoogleSignInAccount account) {
        playerId = account.getId();
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }
        });
    }

    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult(playerId);
    }
}
