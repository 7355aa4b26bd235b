/*
 * Declares one callback that receives an OrientationHolder carrying the new screen orientation.
 */
package com.sybenex.mplayer.orientation.listener;

import com.sybenex.mplayer.orientation.OrientationHolder;

import org.jetbrains.annotations.NotNull;

public interface OrientationListener {

    void onOrientationChanged(@NotNull OrientationHolder orientationHolder);
}
