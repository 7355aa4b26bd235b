// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls.
package com.facebook.share.model;

public class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    /**
     * Settings are dropped here; the SDK's builder keeps them.
     */
    public static class Builder {
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
