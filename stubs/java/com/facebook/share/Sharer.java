// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
