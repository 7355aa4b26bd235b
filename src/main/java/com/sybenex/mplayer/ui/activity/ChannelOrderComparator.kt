/*
 * Sorts channel items ascending by their order field through compareValues; equal orders compare
 * as zero.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.mplayer.model.ChannelItemData

class ChannelOrderComparator : Comparator<ChannelItemData> {
    override fun compare(o1: ChannelItemData, o2: ChannelItemData): Int = compareValues(o1.order, o2.order)
}
