// Stand-in for Google Play Games Services (play-services-games-v2; a sign-in and game service, not
// to be had here): only the members that the platform SDK's GoogleBridge calls. A leaderboard keeps
// the player's best (highest) score; its screen is an intent that shows it ("leaderboard_id",
// "score"), the screen of all shows each one's ("scores", by leaderboard id).
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private static final Bundle scores = new Bundle();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        Intent screen = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
        if (scores.containsKey(leaderboardId)) {
            screen.putExtra("score", scores.getLong(leaderboardId));
        }
        return Tasks.forResult(screen);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("scores", new Bundle(scores)));
    }

    /**
     * Any id passes here; Play Games rejects ids the game lacks.
     */
    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        // Higher always wins here; a Play Games leaderboard set to lower-is-better keeps the
        // lowest.
        scores.putLong(leaderboardId, Math.max(score, scores.getLong(leaderboardId, Long.MIN_VALUE)));
        return Tasks.forResult(new ScoreSubmissionData());
    }
}
