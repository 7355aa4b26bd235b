/*
 * Requests focus on construction and, on every focus change including loss, posts a request to
 * show the soft keyboard so it runs after the current message is handled.
 */
package com.sybenex.mplayer.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class RequestFocusEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    init {
        onFocusChangeListener = OnFocusChangeListener { _, _ ->
            post {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this@RequestFocusEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        requestFocus()
    }

}
