/*
 * Serializable channel entry holding its order, its name and its list of chat types.
 */
package com.sybenex.mplayer.model

import java.io.Serializable

data class ChannelItemData (
    val order: Int,
    val name: String,
    val chatTypes: List<ChatType>
    ): Serializable
