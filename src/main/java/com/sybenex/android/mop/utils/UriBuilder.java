/*
 * Joins a path and key=value pairs into one string. Path and query are kept apart, so path() may
 * be called before or after param(), and a later path() replaces the earlier one.
 */
package com.sybenex.android.mop.utils;

/**
 * Builds a path or URL with its query: create().path("/a").param("k", "v").toString() gives
 * "/a?k=v". Values go in as given, so a caller encodes the ones that need it.
 */
public class UriBuilder {
    private final StringBuilder mQuery = new StringBuilder();
    private String mPath = "";

    private UriBuilder() {
    }

    public static UriBuilder create() {
        return new UriBuilder();
    }

    public UriBuilder path(String path) {
        mPath = path;
        return this;
    }

    public UriBuilder param(String key, String value) {
        // The first pair opens the query with ? and later pairs join with &, so
        // param("a","1").param("b","2") gives "?a=1&b=2". A repeated key is appended again rather
        // than replaced.
        mQuery.append(mQuery.length() == 0 ? '?' : '&').append(key).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return mPath + mQuery;
    }
}
