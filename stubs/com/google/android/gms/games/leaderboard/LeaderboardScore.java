// Stand-in for the Play Games services leaderboard score, which no registry here serves.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {

    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
