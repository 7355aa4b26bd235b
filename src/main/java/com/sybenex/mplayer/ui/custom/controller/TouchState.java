/*
 * Three touch phases: idle, pressed down, and moving.
 */
package com.sybenex.mplayer.ui.custom.controller;

public enum TouchState {
  IDLE,
  DOWN,
  MOVING
}
