/*
 * A control with a stored id, an edit-mode switch and its current position.
 */
package com.sybenex.mplayer.ui.custom.controller;

public interface EditableControl {
  int getDbId();

  void setEditMode(boolean editMode);

  float getPosX();

  float getPosY();
}
