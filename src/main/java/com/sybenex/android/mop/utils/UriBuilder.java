package com.sybenex.android.mop.utils;

import android.net.Uri;

/**
 * Builds a path or URL with its query: create().path("/a").param("k", "v").toString() gives
 * "/a?k=v", the values encoded.
 */
public class UriBuilder {
    private final Uri.Builder mBuilder;
    private String mPath = "";

    private UriBuilder() {
        mBuilder = new Uri.Builder();
    }

    public static UriBuilder create() {
        return new UriBuilder();
    }

    public UriBuilder path(String path) {
        mPath = path;
        return this;
    }

    public UriBuilder param(String key, String value) {
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mPath + mBuilder.build().toString();
    }
}
