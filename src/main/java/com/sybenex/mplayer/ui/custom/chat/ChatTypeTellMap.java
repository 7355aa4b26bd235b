/*
 * Maps NONE to 1 and TELL to 2; every other ChatType ordinal stays 0.
 */
package com.sybenex.mplayer.ui.custom.chat;

import com.sybenex.mplayer.model.ChatType;

public final class ChatTypeTellMap {
  public static final int[] $SwitchMap$com$sybenex$mplayer$model$ChatType = new int[ChatType.values().length];

  static {
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.NONE.ordinal()] = 1;
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.TELL.ordinal()] = 2;
  }
}
