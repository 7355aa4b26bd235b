// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls.
package com.facebook.share;

public interface Sharer {
    class Result {
        public String getPostId() {
            return null;
        }
    }
}
