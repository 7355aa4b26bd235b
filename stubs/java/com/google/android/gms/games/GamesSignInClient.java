// Stand-in for Google Play Games Services (play-services-games-v2; a sign-in and game service, not
// to be had here): only the members that the platform SDK's GoogleBridge calls. The server auth
// code is Base64url of {"player_id", "display_name"} of the signed-in player, which the stand-in
// API server reads.
package com.google.android.gms.games;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(Games.signedIn));
    }

    /** Signs the local player in (no prompt here). */
    public Task<AuthenticationResult> signIn() {
        Games.signedIn = true;
        return isAuthenticated();
    }

    /**
     * The client id and refresh flag are unused; Google issues a code for that client id.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        String player = "{\"player_id\":\"" + Games.LOCAL_PLAYER_ID + "\",\"display_name\":\"" + Games.LOCAL_PLAYER_NAME + "\"}";
        return Tasks.forResult(Base64.encodeToString(player.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    /** v2 has no sign-out (v1 signed out through Google Sign-In): signs the local player out. */
    public Task<Void> signOut() {
        Games.signedIn = false;
        return Tasks.forResult(null);
    }
}
