/*
 * Seven key categories, EMPTY through SECONDARY, with no data or behaviour attached.
 */
package com.sybenex.mplayer.virtualkeyboard;

public enum KeyType {
    EMPTY,
    FUNCTION,
    ACTION,
    TEXT,
    DIRECTION,
    EDITOR,
    SECONDARY,

}
