// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not to be had here): only the
// members that the platform SDK calls. The device holds one local Google account, signed in until signOut: its ID
// token is "header.payload." with payload {"sub", "email", "name", "aud"} (Base64url, unsigned),
// which the stand-in API server reads.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInClient {
    public static final String LOCAL_ACCOUNT_ID = "108000000000000000001";
    public static final String LOCAL_ACCOUNT_EMAIL = "player@gmail.example";
    /**
     * Starts signed in; Google's silentSignIn fails until a first interactive sign-in.
     */
    static boolean signedIn = true;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    GoogleSignInAccount account() {
        try {
            JSONObject claims = new JSONObject().put("sub", LOCAL_ACCOUNT_ID).put("email", LOCAL_ACCOUNT_EMAIL)
                    .put("name", "Local Player").put("aud", options.serverClientId);
            // A token is made even without requestIdToken, then lacking "aud"; Google's getIdToken
            // returns null there.
            String idToken = encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
            return new GoogleSignInAccount(LOCAL_ACCOUNT_ID, LOCAL_ACCOUNT_EMAIL, idToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The local account while it is signed in; else SIGN_IN_REQUIRED (4). */
    public Task<GoogleSignInAccount> silentSignIn() {
        return signedIn ? Tasks.forResult(account()) : Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(4)));
    }

    /** The account picker; its result (any) signs the local account in. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        signedIn = false;
        return Tasks.forResult(null);
    }
}
