// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. A delete answers at once: without a token with an error, else with success.
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * The path is unused; the real SDK sends it as a Graph API delete.
     */
    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String path, Callback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        if (callback != null) {
            callback.onCompleted(new GraphResponse(accessToken == null ? new FacebookRequestError("no access token") : null));
        }
    }
}
