/*
 * Nests ViewIds so the same view ids can be reached as AppResources.ViewIds, adding no fields of
 * its own.
 */
package com.sybenex.mplayer;

/**
 * The app's resource ids under the name some dialogs and views import.
 */
public final class AppResources {
    public static final class ViewIds extends com.sybenex.mplayer.ViewIds {
    }
}
