/*
 * Nests ViewIds so the view ids can also be reached as ResourceIds.ViewIds; it adds no fields.
 */
package com.sybenex.mplayer;

/**
 * The app's resource ids under the name some dialogs import.
 */
public final class ResourceIds {
    public static final class ViewIds extends com.sybenex.mplayer.ViewIds {
    }
}
