// Stand-in for the Play Games services leaderboards, which no registry here serves: scores live
// in memory per leaderboard and per signed-in account, the best one kept.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    private final Map<String, Long> best = new HashMap<String, Long>();

    private static String key(String account, String leaderboardId) {
        return account + "\n" + leaderboardId;
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String account = client == null ? null : client.getAccountName();
        if (account == null) return;
        Long old = best.get(key(account, leaderboardId));
        // Always keeps the larger score, whereas a Play Games leaderboard can be set so that a
        // smaller score is better.
        if (old == null || score > old) best.put(key(account, leaderboardId), score);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int collection) {
        String account = client == null ? null : client.getAccountName();
        final Status status = new Status(account == null ? Status.API_NOT_CONNECTED : Status.SUCCESS);
        // span and collection are ignored, so every time span reads the same single best score.
        final Long raw = account == null ? null : best.get(key(account, leaderboardId));
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public LeaderboardScore getScore() {
                return raw == null ? null : new LeaderboardScore(raw);
            }
        });
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        if (client == null || client.getAccountName() == null) return null;
        return new Intent(ACTION_SHOW_LEADERBOARDS).setPackage("com.google.android.play.games");
    }
}
