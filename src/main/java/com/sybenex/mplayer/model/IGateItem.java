/*
 * Empty marker interface; it declares no members, so implementing it only tags a type.
 */
package com.sybenex.mplayer.model;

public interface IGateItem {
}
