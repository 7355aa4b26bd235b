package com.sybenex.mplayer.ui.custom.controller;

/**
 * Callback pair: reset, or move to the given x and y.
 */
public interface ControlResetListener {
  void reset();

  void moveTo(float x, float y);
}
