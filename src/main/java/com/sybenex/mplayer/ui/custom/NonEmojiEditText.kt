/*
 * An EditText that rejects any typed or pasted text containing surrogate or other-symbol
 * characters, with an optional length limit read from the NonEmojiEditTextView styleable. Each
 * constructor calls init, which reads the limit and then installs the filter list.
 */
package com.sybenex.mplayer.ui.custom

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.sybenex.mplayer.R

class NonEmojiEditText : AppCompatEditText {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private var maxLength: Int = 0

    private fun init(context: Context,attrs: AttributeSet?) {
        attrs?.let {
            with(context.obtainStyledAttributes(attrs, R.styleable.NonEmojiEditTextView, 0, 0)) {
                // Index 0 of the styleable is the limit; a missing attribute gives -1 and a view
                // built without attrs keeps 0, and neither adds a LengthFilter.
                maxLength = getInt(0, -1)
                recycle()
            }
        }

        with(ArrayList<InputFilter>()) {
            add(EmojiCharFilter())
            if (maxLength > 0) {
                add(InputFilter.LengthFilter(maxLength))
            }
            // Assigning filters replaces any existing ones, including a limit set through
            // android:maxLength.
            filters = toTypedArray()
        }
    }

    private class EmojiCharFilter : InputFilter {
        override fun filter(
                source: CharSequence,
                sourceStart: Int,
                sourceEnd: Int,
                destination: Spanned,
                destinationStart: Int,
                destinationEnd: Int): CharSequence? {

            // SMP 이모지인지 여부를 체크한다.
            for (index in sourceStart until sourceEnd) {
                val type = Character.getType(source[index])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    // An empty string drops the whole inserted chunk, not just the offending
                    // character, so pasting two letters plus an emoji inserts nothing; returning
                    // null keeps the input unchanged.
                    return ""
                }
            }
            return null
        }
    }
}
