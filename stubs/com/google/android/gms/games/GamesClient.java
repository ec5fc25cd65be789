// Stand-in for play-services-games' GamesClient (games is not served). No popup is shown here: the
// client only keeps where and over which view the game asked for Play Games popups.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private int gravity;
    private View view;

    GamesClient() {
    }

    public void setGravityForPopups(int gravity) {
        this.gravity = gravity;
    }

    public void setViewForPopups(View view) {
        this.view = view;
    }
}
