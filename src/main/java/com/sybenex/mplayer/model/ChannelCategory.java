/*
 * Chat channel categories, each with an int value, translating between a spinner position and the
 * ChatType of a message in both directions. Each constant's value equals the spinner index that
 * getFromSpinnerIndex maps to it, from TRADE at 0 to SYSTEM at 6, and NONE holds -1. Chat-type
 * lookups go through the Companion instance, and index lookups go through the static
 * getFromSpinnerIndex.
 */
package com.sybenex.mplayer.model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public enum ChannelCategory implements Serializable {
    NONE(-1),
    NORMAL(5),
    CHAT(4),
    PARTY(2),
    PLEDGE(1),
    TRADE(0),
    TELL(3),
    SYSTEM(6);

    /**
     * Maps a category to its ChatType; NORMAL becomes SAY, while SYSTEM and NONE both fall through
     * to ChatType.NONE, so SYSTEM does not come back unchanged through getFromChatType.
     */
    @NotNull
    public final ChatType toChatType() {
        switch (this) {
            case TRADE:
                return ChatType.TRADE;
            case PLEDGE:
                return ChatType.PLEDGE;
            case PARTY:
                return ChatType.PARTY;
            case TELL:
                return ChatType.TELL;
            case CHAT:
                return ChatType.CHAT;
            case NORMAL:
                return ChatType.SAY;
            default:
                return ChatType.NONE;
        }
    }

    /**
     * Returns the value given to the constant, which is also its spinner index; NONE gives -1.
     */
    public final int toInt() {
        return value;
    }

    public static final Companion Companion = new Companion();

    private final int value;

    private ChannelCategory(int value)
    {
        this.value = value;
    }

    public static final class Companion
    {

        private Companion() {
        }

        /**
         * Inverse of toInt: 3 gives TELL, and any index outside 0 to 6, -1 included, gives NONE.
         */
        @NotNull
        public static ChannelCategory getFromSpinnerIndex(int i) {
            ChannelCategory category;
            switch (i) {
                case 0:
                    category = ChannelCategory.TRADE;
                    break;
                case 1:
                    category = ChannelCategory.PLEDGE;
                    break;
                case 2:
                    category = ChannelCategory.PARTY;
                    break;
                case 3:
                    category = ChannelCategory.TELL;
                    break;
                case 4:
                    category = ChannelCategory.CHAT;
                    break;
                case 5:
                    category = ChannelCategory.NORMAL;
                    break;
                case 6:
                    category = ChannelCategory.SYSTEM;
                    break;
                default:
                    category = ChannelCategory.NONE;
            }
            return category;
        }

        @NotNull
        public final ChannelCategory getFromChatType(@NotNull ChatType chatType) {
            ChannelCategory category;
            switch (chatType) {
                case CHAT:
                    category = ChannelCategory.CHAT;
                    break;
                case TRADE:
                    category = ChannelCategory.TRADE;
                    break;
                case PLEDGE:
                case PLEDGE_NOTICE:
                case PLEDGE_PRINCE:
                case ALLIANCE:
                case TEAM:
                    category = ChannelCategory.PLEDGE;
                    break;
                case PARTY:
                    category = ChannelCategory.PARTY;
                    break;
                case TELL:
                case TELL_RECEIVE:
                case TELL_SEND:
                    category = ChannelCategory.TELL;
                    break;
                case INFO_MESSAGE:
                case SYSTEM_MESSAGE:
                case CENTER_ANNOUNCEMENT:
                case CHAT_ANNOUNCEMENT:
                case ALL_ANNOUNCEMENT:
                    category = ChannelCategory.SYSTEM;
                    break;
                case SAY:
                    category = ChannelCategory.NORMAL;
                    break;
                default:
                    category = ChannelCategory.NONE;
            }
            return category;

        }

    }
}
