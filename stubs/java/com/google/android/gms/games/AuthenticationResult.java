// Stand-in for Google Play Games Services (play-services-games-v2; a sign-in and game service, not
// to be had here): only the members that the platform SDK's GoogleBridge calls.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
