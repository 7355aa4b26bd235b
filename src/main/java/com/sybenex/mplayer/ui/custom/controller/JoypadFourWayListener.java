/*
 * Callbacks for an eight-direction joypad plus a neutral state. Implementers receive one call per
 * change of direction.
 */
package com.sybenex.mplayer.ui.custom.controller;

/**
 * The joypad's direction, told once each time it changes; onNone when the stick is back in its
 * dead zone or released.
 */
public interface JoypadFourWayListener {
  void onUp();

  void onDown();

  void onLeft();

  void onRight();

  void onUpRight();

  void onUpLeft();

  void onDownRight();

  void onDownLeft();

  void onNone();
}
