/*
 * Lets the user pick one of three resolutions: 1 is high, 2 is medium and 3 is low. On opening, it
 * highlights the option that matches the saved preference. Tapping an option reports its number
 * through the callback, and every click closes the dialog.
 */
package com.sybenex.mplayer.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenBTTDialog

class ResolutionDialog(context: Context, private val callback: (Int) -> Unit) : BaseFullscreenBTTDialog(context), View.OnClickListener {


    companion object {
        private val TAG = ResolutionDialog::class.java.simpleName
    }

    init {
        setContentWithClose(R.layout.dialog_resolution, this)

        var defaultButton = 0
        // Maps the stored number to its option: 1 to high, 2 to medium and 3 to low.
        when(PreferenceUtil.getResolution()) {
            1 -> defaultButton = R.id.txt_dialog_resolution_high
            2 -> defaultButton = R.id.txt_dialog_resolution_medium
            3 -> defaultButton = R.id.txt_dialog_resolution_low
        }

        // Each option is treated as a ViewGroup whose first child is the TextView label that gets
        // the highlight colour.
        val targetView = findViewById<View>(defaultButton) as ViewGroup
        val tv = targetView.getChildAt(0) as TextView
        tv.setTextColor(Color.parseColor("#bb9569"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txt_dialog_resolution_high -> {
                callback.invoke(1)
            }

            R.id.txt_dialog_resolution_medium -> {
                callback.invoke(2)
            }

            R.id.txt_dialog_resolution_low -> {
                callback.invoke(3)
            }
        }

        // Runs after any click, whether or not the id matched an option.
        dismiss()
    }
}
