// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not to be had here): only the
// members that the platform SDK calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
