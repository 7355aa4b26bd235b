/*
 * An empty implementation of IGateItem with no fields or behaviour of its own.
 */
package com.sybenex.mplayer.model;

public class ComingSoonData implements IGateItem {
}
