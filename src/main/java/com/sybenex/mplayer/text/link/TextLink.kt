/*
 * Describes one link for TextLinkBuilder: the text to match, its colour, the underline flag and
 * the tap callback. Each setter returns this link so calls can be chained.
 */
package com.sybenex.mplayer.text.link

/**
 * A piece of a TextView's text shown as a link; a tap calls onClick with that text.
 */
class TextLink(val text: String) {
    /**
     * ARGB value copied into the paint when the link is drawn. It stays 0 unless textColor is
     * called.
     */
    internal var color = 0
    internal var underlined = true
    internal var onClick: ((String) -> Unit)? = null

    fun textColor(color: Int) = apply { this.color = color }

    fun underlined(underlined: Boolean) = apply { this.underlined = underlined }

    fun onClick(onClick: (String) -> Unit) = apply { this.onClick = onClick }
}
