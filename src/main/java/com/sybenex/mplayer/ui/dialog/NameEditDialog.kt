/*
 * Shows two editable aliases, one for the agent and one for the app, each prefilled from the
 * constructor. Each field has its own watcher that cuts the text back whenever typing pushes it
 * past 13 characters, and shows a message when it does. The positive button checks both values
 * again and passes them to the callback before closing. The negative button only closes the
 * dialog.
 */
package com.sybenex.mplayer.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sybenex.mplayer.R
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog
import kotlinx.android.synthetic.main.dialog_device_alias_change_global.*

class NameEditDialog(context: Context, currentAgentAlias: String, currentAppAlias: String, private val callback: (String, String) -> Unit) : BaseNormalDialog(context), View.OnClickListener {

    companion object {
        private val TAG = NameEditDialog::class.java.simpleName
    }

    init {
        // Passes this dialog as the click listener, so the positive and negative buttons reach
        // onClick.
        setContentWithClose(R.layout.dialog_device_alias_change_global, this)

        // The text is set before the watcher is attached, so a longer current alias is not cut
        // when the dialog opens.
        txt_device_alias_agent.setText(currentAgentAlias)
        txt_device_alias_agent.addTextChangedListener(object : TextWatcher {
            // Holds the text as it was just before each edit, so afterTextChanged can tell whether
            // the text grew or shrank.
            private var previousText = ""

            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                previousText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Deletions are ignored. This includes the shorter setText below, which stops the
                // watcher from cutting again when it fires for its own change.
                if (txt_device_alias_agent.text.length >= previousText.length) {
                    if (editable.length > 13) {
                        // For a 14-character entry, this keeps the first 13 characters and puts
                        // the cursor at 13, the end of the kept text.
                        txt_device_alias_agent.setText(editable.toString().substring(0, editable.length - 1))
                        txt_device_alias_agent.setSelection(editable.length - 1)
                        showActivityMessage(context.getString(R.string.backup_auth_device_alias_max_13))
                    }
                }
            }
        })

        txt_device_alias_app.setText(currentAppAlias)
        // Applies the same 13-character rule to the app alias field.
        txt_device_alias_app.addTextChangedListener(object : TextWatcher {
            private var previousText = ""

            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                previousText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (txt_device_alias_app.text.length >= previousText.length) {
                    if (editable.length > 13) {
                        txt_device_alias_app.setText(editable.toString().substring(0, editable.length - 1))
                        txt_device_alias_app.setSelection(editable.length - 1)
                        showActivityMessage(context.getString(R.string.backup_auth_device_alias_max_13))
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_positive -> {
                val input1 = txt_device_alias_agent.text.toString()
                val input2 = txt_device_alias_app.text.toString()

                // The watcher only acts on text that grows, so both lengths are checked again
                // here, and any failure keeps the dialog open.
                if (input1.length > 13 || input2.length > 13) {
                    showActivityMessage(context.getString(R.string.backup_auth_device_alias_max_13))
                    return
                }

                // Trimming every character up to a space rejects names made only of spaces or
                // control characters.
                if (input1.trim { it <= ' ' }.length == 0) {
                    showActivityMessage(context.getString(R.string.backup_auth_device_alias_min_1))
                    return
                }

                if (input2.trim { it <= ' ' }.length == 0) {
                    showActivityMessage(context.getString(R.string.backup_auth_device_alias_min_1))
                    return
                }

                // The callback gets the untrimmed text, and the dialog closes only after the
                // callback returns.
                callback(input1, input2)
                dismiss()
            }

            R.id.btn_negative -> {
                dismiss()
            }
        }
    }
}
