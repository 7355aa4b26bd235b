// Stand-in for Google Play Games Services (play-services-games; a sign-in and game service, not
// to be had here): only the members that the platform SDK's GoogleBridge calls, on the entry class
// that the SDK looks for (com.google.android.gms.games.Games). The device has one
// local player, signed out until GamesSignInClient.signIn; the player's achievements and
// leaderboard scores are kept in memory for the life of the process.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {
    public static final String LOCAL_PLAYER_ID = "g07000000000000000001";
    static final String LOCAL_PLAYER_NAME = "Local Player";
    /**
     * Starts false and nothing signs in by itself; Play Games v2 tries sign-in automatically at
     * launch.
     */
    static boolean signedIn;

    private Games() {
    }

    /**
     * In games v2 these getters are on PlayGames.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    /** What the service answers a call that needs a signed-in player while none is. */
    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
