/*
 * Maps each ChatType ordinal to a case number. NONE through ALL_ANNOUNCEMENT get 1 to 6 in that
 * order. Every other constant stays at the int default of 0, which none of the six numbers uses.
 */
package com.sybenex.mplayer.ui.custom.chat;

import com.sybenex.mplayer.model.ChatType;

public final class ChatTypeAnnouncementMap {
  /**
   * The array is sized by ChatType.values(), so there is one slot for every constant, including
   * the unlisted ones.
   */
  public static final int[] $SwitchMap$com$sybenex$mplayer$model$ChatType = new int[ChatType.values().length];

  static {
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.NONE.ordinal()] = 1;
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.INFO_MESSAGE.ordinal()] = 2;
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.SYSTEM_MESSAGE.ordinal()] = 3;
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.CHAT_ANNOUNCEMENT.ordinal()] = 4;
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.CENTER_ANNOUNCEMENT.ordinal()] = 5;
    $SwitchMap$com$sybenex$mplayer$model$ChatType[ChatType.ALL_ANNOUNCEMENT.ordinal()] = 6;
  }
}
