package com.sybenex.mplayer.ui.dialog

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sybenex.android.mop.NcLogger
import com.sybenex.mplayer.R
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog
import kotlinx.android.synthetic.main.dialog_device_register.*

class AliasInputDialog(context: Context, maxDeviceCount:Int, private val deviceRegisterListener: DeviceRegisterListener): BaseNormalDialog(context), View.OnClickListener {


    companion object {
        private val TAG = AliasInputDialog::class.java.simpleName
    }

    init {
        setContentWithClose(R.layout.dialog_device_register, this)

        NcLogger.sendCustomLog("device_auth_name_make", "account_registration_secure", null, null, null, null, null, true)

        try {
            // If there is no Bluetooth adapter or reading its name throws, the alias defaults to
            // the device model.
            val bt = BluetoothAdapter.getDefaultAdapter()
            txt_device_alias.setText(bt.name)
        } catch (e: Exception) {
            txt_device_alias.setText(Build.MODEL)
        }

        txt_device_alias.addTextChangedListener(object : TextWatcher {
            private var previousText = ""
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                previousText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

                // Only edits that keep or grow the length are limited, so deletions pass. The
                // setText below leaves the text one character shorter than previousText, so its
                // own callback skips this check.
                if ((txt_device_alias.text?.length ?: 0) >= previousText.length) {
                    if (editable.length > 13) {
                        // Drops the last character, so 14 characters become the first 13.
                        txt_device_alias.setText(editable.toString().substring(0, editable.length - 1))
                        txt_device_alias.setSelection(editable.length - 1)
                        showActivityMessage(context.getString(R.string.backup_auth_device_alias_max_13))
                    }
                }

            }
        })

        txt_device_register_limit_1.text = String.format(context.getString(R.string.backup_auth_device_register_limit_1), maxDeviceCount)
        txt_device_register_limit_2.text = String.format(context.getString(R.string.backup_auth_device_register_limit_2), maxDeviceCount)
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.btn_positive -> {


                var input = txt_device_alias.text.toString()
                // Whitespace-only aliases are rejected. The untrimmed text is what gets passed on.
                if (input.trim { it <= ' ' }.length == 0) {
                    showActivityMessage(context.getString(R.string.backup_auth_device_alias_min_1))
                    return
                }

                deviceRegisterListener.onRegister(input)
                dismiss()
            }

            R.id.btn_negative -> {
                deviceRegisterListener.onCancel()
                dismiss()
            }

        }
    }

    // onRegister receives the alias from the positive button. onCancel fires only from the
    // negative button.
    interface DeviceRegisterListener {
        fun onRegister(deviceAlias: String)
        fun onCancel()
    }

}
