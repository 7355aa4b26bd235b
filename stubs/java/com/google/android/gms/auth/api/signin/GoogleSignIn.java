// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not to be had here): only the
// members that the platform SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The picker's answer: the local account, now signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Ignores data: a canceled picker signs in too, where Google's call fails.
        GoogleSignInClient.signedIn = true;
        return Tasks.forResult(new GoogleSignInClient(GoogleSignInOptions.DEFAULT_SIGN_IN).account());
    }
}
