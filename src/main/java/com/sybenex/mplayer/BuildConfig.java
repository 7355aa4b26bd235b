package com.sybenex.mplayer;

/**
 * The build's constants that the code reads: the product flavor this build is (the op, rc and sb
 * flavors mark their version text; this is the live one).
 */
public final class BuildConfig {
    public static final String FLAVOR = "live";
}
