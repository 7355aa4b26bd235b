/*
 * Holds one chat line, with fields that can be reassigned, and renders it as styled text.
 * getCombinedText adds the sender in a form chosen by chat type. getColoredMessage then removes
 * inline color codes and colors the text from each code's position onward. Finally, a rank image
 * is put in front of the text when the user has one.
 */
package com.sybenex.mplayer.model

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import java.io.Serializable

class ChatItemData(
    val order: Int,
    var chatType: ChatType,
    var chatUser: ChatUser,
    var message: String
): Serializable {

    /**
     * Removes the underline tags and "\<" first, so the color positions recorded below are indices
     * into the cleaned text. Every span runs to the end of the text, so later codes overlap
     * earlier ones.
     */
    private fun getColoredMessage(value: String) : SpannableStringBuilder {
        val startListColorString = mutableMapOf<Int, String>()
        var message = value.replace("<u>","").replace("</u>","").replace("\\<", "")

        // Strip three-character color codes, remembering where each one started
        var idx = 0
        // Stopping two characters early keeps the three-character substring in range, so a
        // backslash in the last two positions stays as plain text.
        while(idx < message.length - 2) {
            if (message[idx] == '\\') {
                var startColorCode = message.substring(idx..idx + 2)
                // Lookup is case-adjusted for these two letters only.
                if(startColorCode[1] == 'f') startColorCode = startColorCode.replaceFirst("f", "F")
                if(startColorCode[1] == 'A') startColorCode = startColorCode.replaceFirst("A", "a")
                if (ColorSymbol.INSTANCE.symbols.contains(startColorCode)) {
                    startListColorString[idx] = startColorCode
                    // idx does not advance, because the next character now sits at idx. For
                    // example, "ab" followed by a valid code and then "cd" records index 2, leaves
                    // "abcd" and later colors "cd".
                    message = message.removeRange(idx..idx + 2).toString()
                } else {
                    idx ++
                }
            } else {
                idx ++
            }
        }

        val spannableString = SpannableStringBuilder(message)

        // mutableMapOf keeps insertion order, so spans are applied in index order; a code with no
        // color adds no span.
        for (key in startListColorString.keys) {
            val color = ColorSymbol.INSTANCE.getColor(startListColorString[key])
            color?.let {

                spannableString.setSpan(
                    ForegroundColorSpan(it),
                    key,
                    message.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return spannableString
    }

    fun getCombinedText(context: Context): SpannableStringBuilder {
        // Square brackets mark public chat, braces mark group chats, and parentheses mark
        // whispers, with an arrow on sent ones; any other type shows the bare message.
        val text = when (chatType) {
            ChatType.SAY ->
                "[${chatUser.name}] $message"
            ChatType.PARTY ->
                "[${chatUser.name}] $message"
            ChatType.PLEDGE, ChatType.PLEDGE_PRINCE, ChatType.PLEDGE_NOTICE, ChatType.ALLIANCE, ChatType.TEAM ->
                "{${chatUser.name}} $message"
            ChatType.TELL_RECEIVE ->
                "(${chatUser.name}) $message"
            ChatType.TELL_SEND ->
                "→(${chatUser.name}) $message"
            ChatType.CHAT ->
                "[${chatUser.name}] $message"
            ChatType.TRADE ->
                "[${chatUser.name}] $message"
            else -> message
        }

        // Coloring runs on the combined text, so codes inside the user name are processed too.
        val spannableString = getColoredMessage(text)

        val drawable = chatUser.getRankDrawable(context, chatUser.star)
        drawable?.let {
            // Inserting shifts the existing color spans right by two; the image span then replaces
            // the "*", and the space separates it from the text.
            spannableString.insert(0, "* ")
            spannableString.setSpan(ImageSpan(it, ImageSpan.ALIGN_BASELINE), 0, 1, 0)
        }

        return spannableString
    }

    override fun toString(): String =
        "ChatItemData(order=$order, chatType=$chatType, chatUser=$chatUser, message='$message')"
}
