// Stand-in for the Play Games services entry point, which no registry here serves.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Api API = new Api("Games.API");

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final Players Players = new Players();

    private Games() {
    }
}
