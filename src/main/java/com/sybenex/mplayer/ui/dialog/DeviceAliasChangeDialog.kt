/*
 * Dialog for editing a device alias, prefilled with the current one. A text watcher cuts typed
 * input that grows past 13 characters, and the positive button checks length and blank input
 * before handing the alias to the callback and closing; the negative button only closes.
 */
package com.sybenex.mplayer.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sybenex.mplayer.R
import com.sybenex.mplayer.ViewIds
import com.sybenex.mplayer.ui.custom.NonEmojiEditText
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog

class DeviceAliasChangeDialog(context: Context, currentAlias: String, private val callback: (alias: String)-> Unit)
    : BaseNormalDialog(context), View.OnClickListener {

    companion object {
        private val TAG = DeviceAliasChangeDialog::class.java.simpleName
    }

    init {
        setContentWithClose(R.layout.dialog_device_alias_change, this)

        findViewById<NonEmojiEditText>(ViewIds.txt_device_alias).let {
            it.setText(currentAlias)
        }

        findViewById<NonEmojiEditText>(ViewIds.txt_device_alias).let {
            it.addTextChangedListener(object : TextWatcher {
                // Holds the text from before each change, so afterTextChanged can tell growth from
                // deletion.
                private var previousText: String = ""

                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                    previousText = charSequence.toString()
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // no op
                }

                override fun afterTextChanged(editable: Editable) {
                    findViewById<NonEmojiEditText>(ViewIds.txt_device_alias).run {
                        // 입력이 늘어나 13자를 넘으면 마지막 글자를 잘라냄
                        if ((text?.length ?: 0) >= previousText.length && editable.length > 13) {
                            // Removes only the final character, e.g. 14 characters become 13;
                            // setText runs this watcher again, but the text has then shrunk, so no
                            // second cut follows.
                            findViewById<NonEmojiEditText>(ViewIds.txt_device_alias).setText(editable.substring(0, editable.length - 1))
                            // The cursor goes to the end of the shortened text.
                            findViewById<NonEmojiEditText>(ViewIds.txt_device_alias).setSelection(editable.length - 1)
                            showActivityMessage(context.getString(R.string.backup_auth_device_alias_max_13))
                        }
                    }
                }
            })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_negative -> {
                this@DeviceAliasChangeDialog.dismiss()
            }
            R.id.btn_positive -> {
                findViewById<NonEmojiEditText>(ViewIds.txt_device_alias).text.toString().let {
                    when {
                        // A too-long alias keeps the dialog open and shows the max-13 message.
                        it.length > 13 -> {
                            showActivityMessage(context.getString(R.string.backup_auth_device_alias_max_13))
                        }
                        // Only control characters and spaces are trimmed for the blank check, but
                        // the untrimmed text is passed to the callback.
                        it.trim { ch -> ch <= ' ' }.isNotEmpty() -> {
                            callback(it)
                            this@DeviceAliasChangeDialog.dismiss()
                        }
                        else -> {
                            showActivityMessage(context.getString(R.string.backup_auth_device_alias_min_1))
                        }
                    }
                }
            }
        }
    }
}
