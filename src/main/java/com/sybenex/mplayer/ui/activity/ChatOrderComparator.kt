/*
 * Sorts chat items ascending by their order field, so equal orders return zero and keep their
 * place in a stable sort.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.mplayer.model.ChatItemData

class ChatOrderComparator : Comparator<ChatItemData> {
    override fun compare(o1: ChatItemData, o2: ChatItemData): Int = compareValues(o1.order, o2.order)
}
