// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public static class Builder {
        /**
         * Drops the URL, which the SDK keeps.
         */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
