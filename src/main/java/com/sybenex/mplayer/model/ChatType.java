/*
 * Defines the chat channels, each tagged with a numeric code, and converts between a channel, that
 * code, the prefix character typed at the start of a message, and a display colour. The static
 * lookups sit in the nested Companion class: getChatType reads a message's first character,
 * get(int) reverses toInt, and get(String) matches a whole prefix string. getChatTypesWithFilter
 * decodes a list of numeric codes with get(int) and widens some of them into groups of related
 * channels. getColor is an instance method on each constant and returns an Android ARGB int.
 */
package com.sybenex.mplayer.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The number given to each constant is the code that toInt returns and that Companion.get(int)
 * matches. NONE carries -1 and is what every lookup returns when nothing matches.
 */
public enum ChatType implements Serializable {
    NONE(-1),
    INFO_MESSAGE(9),
    SYSTEM_MESSAGE(7),
    CENTER_ANNOUNCEMENT(26),
    CHAT_ANNOUNCEMENT(27),
    ALL_ANNOUNCEMENT(28),
    SAY(0),
    CHAT(3),
    PLEDGE_PRINCE(13),
    PLEDGE_NOTICE(17),
    PLEDGE(4),
    TEAM(29),
    ALLIANCE(15),
    PARTY(11),
    TRADE(12),
    TELL(1),
    TELL_SEND(33),
    TELL_RECEIVE(34);

    ChatType(int value) {
        this.value = value;
    }

    /**
     * Fixed when the constant is built and never changed, so toInt and get(int) stay exact
     * inverses for every constant.
     */
    private final int value;

    public final int toInt() {
        return value;
    }

    /**
     * get(String) is an instance method, so it is reached through this single instance, for
     * example ChatType.Companion.get("#") gives PARTY. The other lookups are static and can be
     * called the same way.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only the first character decides the type, so "#hello" gives PARTY and "hello" gives
         * NONE. The empty check must come first because charAt(0) would throw on "". A null
         * message throws when isEmpty is called.
         */
        public static ChatType getChatType(String message) {
            ChatType type;

            if (message.isEmpty())
                return NONE;

            char symbol = message.charAt(0);
            switch (symbol) {
                case '&':
                    type = CHAT;
                    break;
                case '!':
                    type = SAY;
                    break;
                case '%':
                    type = PLEDGE_PRINCE;
                    break;
                case '+':
                    type = PLEDGE_NOTICE;
                    break;
                case '@':
                    type = PLEDGE;
                    break;
                case '#':
                    type = PARTY;
                    break;
                case '$':
                    type = TRADE;
                    break;
                case '~':
                    type = ALLIANCE;
                    break;
                // A leading double quote selects TELL. Unlike get(String), a leading single quote
                // is not listed here and falls to NONE.
                case '\"':
                    type = TELL;
                    break;
                case '^':
                    type = TEAM;
                    break;
                default:
                    type = NONE;
            }

            return type;
        }

        /**
         * Returns the constant whose toInt equals the argument, so get(11) gives PARTY and get(33)
         * gives TELL_SEND. Any code not listed, such as 5, gives NONE.
         */
        public static ChatType get(int type) {
            ChatType chatType;

            switch (type) {
                case -1:
                    chatType = NONE;
                    break;
                case 9:
                    chatType = INFO_MESSAGE;
                    break;
                case 7:
                    chatType = SYSTEM_MESSAGE;
                    break;
                case 26:
                    chatType = CENTER_ANNOUNCEMENT;
                    break;
                case 27:
                    chatType = CHAT_ANNOUNCEMENT;
                    break;
                case 28:
                    chatType = ALL_ANNOUNCEMENT;
                    break;
                case 0:
                    chatType = SAY;
                    break;
                case 3:
                    chatType = CHAT;
                    break;
                case 13:
                    chatType = PLEDGE_PRINCE;
                    break;
                case 17:
                    chatType = PLEDGE_NOTICE;
                    break;
                case 4:
                    chatType = PLEDGE;
                    break;
                case 29:
                    chatType = TEAM;
                    break;
                case 15:
                    chatType = ALLIANCE;
                    break;
                case 11:
                    chatType = PARTY;
                    break;
                case 12:
                    chatType = TRADE;
                    break;
                case 1:
                    chatType = TELL;
                    break;
                case 33:
                    chatType = TELL_SEND;
                    break;
                case 34:
                    chatType = TELL_RECEIVE;
                    break;
                default:
                    chatType = NONE;
            }

            return chatType;
        }

        /**
         * The whole string must equal one prefix, so "#" gives PARTY but "#hi" gives NONE. Both
         * "'" and "!" map to SAY. A null argument throws, because switching on a null String
         * throws NullPointerException.
         */
        public final ChatType get(String sndstring) {
            ChatType chatType;

            switch (sndstring) {
                case "@":
                    chatType = PLEDGE;
                    break;
                case "#":
                    chatType = PARTY;
                    break;
                case "$":
                    chatType = TRADE;
                    break;
                case "%":
                    chatType = PLEDGE_PRINCE;
                    break;
                case "&":
                    chatType = CHAT;
                    break;
                case "'":
                    chatType = SAY;
                    break;
                case "\"":
                    chatType = TELL;
                    break;
                case "^":
                    chatType = TEAM;
                    break;
                case "+":
                    chatType = PLEDGE_NOTICE;
                    break;
                case "~":
                    chatType = ALLIANCE;
                    break;
                case "!":
                    chatType = SAY;
                    break;
                default:
                    chatType = NONE;
            }

            return chatType;
        }

        /**
         * Each code is decoded with get(int) and then expanded. PLEDGE (4) adds five guild-style
         * channels, TELL (1) adds TELL, TELL_SEND and TELL_RECEIVE, and CHAT_ANNOUNCEMENT (27)
         * adds all three announcement types. For example, [4, 1] yields eight types. Codes for any
         * other constant, such as 13, 33, 26 or -1, and unknown codes add nothing. Repeated codes
         * add repeated entries. A null element throws when it is unboxed to int.
         */
        public static List<ChatType> getChatTypesWithFilter(List<Integer> filter) {
            List<ChatType> typeList = new ArrayList<>();

            for (Integer anInt : filter) {
                switch (ChatType.Companion.get(anInt)) {
                    case SAY:
                        typeList.add(ChatType.SAY);
                        break;
                    case CHAT:
                        typeList.add(ChatType.CHAT);
                        break;
                    case PLEDGE:
                        typeList.add(ChatType.PLEDGE);
                        typeList.add(ChatType.PLEDGE_NOTICE);
                        typeList.add(ChatType.PLEDGE_PRINCE);
                        typeList.add(ChatType.ALLIANCE);
                        typeList.add(ChatType.TEAM);
                        break;
                    case PARTY:
                        typeList.add(ChatType.PARTY);
                        break;
                    case TRADE:
                        typeList.add(ChatType.TRADE);
                        break;
                    case TELL:
                        typeList.add(ChatType.TELL);
                        typeList.add(ChatType.TELL_SEND);
                        typeList.add(ChatType.TELL_RECEIVE);
                        break;
                    case SYSTEM_MESSAGE:
                        typeList.add(ChatType.SYSTEM_MESSAGE);
                        break;
                    case INFO_MESSAGE:
                        typeList.add(ChatType.INFO_MESSAGE);
                        break;
                    case CHAT_ANNOUNCEMENT:
                        typeList.add(ChatType.CENTER_ANNOUNCEMENT);
                        typeList.add(ChatType.CHAT_ANNOUNCEMENT);
                        typeList.add(ChatType.ALL_ANNOUNCEMENT);
                }
            }

            return typeList;
        }

    }

    /**
     * Channels in the same group share a colour, and NONE returns -1 without parsing anything.
     * Because parseColor("#ffffff") is 0xFFFFFFFF, SAY also comes back as -1, so a caller cannot
     * tell the two apart by the returned value.
     */
    public final int getColor() {
        String color;
        switch (this) {
            case SAY:
                color = "#ffffff";
                break;
            case CHAT:
                color = "#afebeb";
                break;
            case PLEDGE:
            case ALLIANCE:
            case PLEDGE_NOTICE:
            case PLEDGE_PRINCE:
            case TEAM:
                color = "#bee6b4";
                break;
            case PARTY:
                color = "#ffb300";
                break;
            case TRADE:
                color = "#aa9664";
                break;
            case TELL:
            case TELL_RECEIVE:
                color = "#e6bebe";
                break;
            case TELL_SEND:
            case INFO_MESSAGE:
            case SYSTEM_MESSAGE:
            case CENTER_ANNOUNCEMENT:
            case CHAT_ANNOUNCEMENT:
            case ALL_ANNOUNCEMENT:
                color = "#fff0b4";
                break;
            default:
                return -1;
        }

        // A six-digit "#rrggbb" string parses to a fully opaque ARGB value.
        return Color.parseColor(color);
    }
}
