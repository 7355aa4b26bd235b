package com.sybenex.mplayer.ui.custom.controller;

/**
 * Callback pair: the stick is released, or moved to the given x and y.
 */
public interface ControlResetListener {
  void onRelease();

  void onMove(float x, float y);
}
