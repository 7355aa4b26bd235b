/*
 * Holds two fixed six-entry lists, one of channel labels and one of hex colour strings, built once
 * at class load and returned as-is by their getters.
 */
package com.sybenex.mplayer.ui.custom.chat;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ChatChannelConfig {
  /**
   * The private constructor makes this the only instance.
   */
  public static final ChatChannelConfig INSTANCE = new ChatChannelConfig();
  @NotNull
  private static final List<String> channelNames = kotlin.collections.CollectionsKt.listOf(new String[]{"장사", "혈맹", "파티", "귓속말", "전체", "일반"});
  @NotNull
  private static final List<String> channelColors = kotlin.collections.CollectionsKt.listOf(new String[]{"#aa9664", "#bee6b4", "#ffb300", "#fff0b4", "#afebeb", "#ffffff"});

  private ChatChannelConfig() {
  }

  @NotNull
  public final List<String> getChannelNames() {
    return channelNames;
  }

  @NotNull
  public final List<String> getChannelColors() {
    return channelColors;
  }
}
