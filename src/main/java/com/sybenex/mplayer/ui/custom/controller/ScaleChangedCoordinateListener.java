/*
 * Callbacks for the camera stick's rescaled position on each move, and for its release.
 */
package com.sybenex.mplayer.ui.custom.controller;

/**
 * The camera stick's position, -1 to 1 on each axis (y up), rescaled so that the edge of the dead
 * zone is 0; onStop when the stick is released.
 */
public interface ScaleChangedCoordinateListener {
  void onStop();

  void onMove(float currentRadianX, float currentRadianY);
}
