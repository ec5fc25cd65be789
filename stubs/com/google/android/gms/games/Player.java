// Stand-in for play-services-games' Player (games is not served): only the player id.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
