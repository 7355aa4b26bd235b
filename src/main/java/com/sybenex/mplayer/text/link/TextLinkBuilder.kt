/*
 * Collects TextLink entries through the chainable add, then build applies them all at once. For
 * each link, build finds the link's text in the TextView's current text and covers it with a
 * ClickableSpan. That span draws with the link's colour and underline setting and passes the
 * matched text to the link's callback. The TextView must already hold its final text when build
 * runs.
 */
package com.sybenex.mplayer.text.link

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Turns the first place of each link's text in the TextView into a clickable span.
 */
class TextLinkBuilder private constructor(private val textView: TextView) {
    private val links = ArrayList<TextLink>()

    fun add(link: TextLink) = apply { links.add(link) }

    fun build() {
        // SpannableString copies the current text together with any spans it already carries.
        val text = SpannableString(textView.text)
        for (link in links) {
            val start = text.indexOf(link.text)
            // Empty text is skipped because indexOf of an empty string returns 0, which would give
            // a zero-length span.
            if (link.text.isEmpty() || start < 0) continue
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    link.onClick?.invoke(link.text)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = link.color
                    ds.isUnderlineText = link.underlined
                }
            }, start, start + link.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The spanned copy replaces the TextView's text. Text set on the TextView after this point
        // loses the links.
        textView.text = text
        // LinkMovementMethod routes taps to the ClickableSpans. Without it the spans are drawn but
        // never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        fun of(textView: TextView) = TextLinkBuilder(textView)
    }
}
