/*
 * A full-screen right-to-left dialog that tracks the most recent instance in a shared companion
 * field. Creating one dismisses the previous one while its activity is alive, and every content
 * view goes through setContentWithClose so the close button gets the btn_prev image.
 */
package com.sybenex.mplayer.ui.dialog.base

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.sybenex.mplayer.R

open class FullscreenRtlDialog(context: Context): BaseFullscreenDialog(context, R.style.FullScreenDialogStyleRightToLeft) {

    companion object {
        private val TAG = FullscreenRtlDialog::class.java.simpleName
        private var instance: FullscreenRtlDialog? = null
    }

    init {
        // Only one instance is shown at a time; close the previous one while its activity is still alive
        instance?.run {
            val previousContext = this.context
            if (previousContext is Activity && !previousContext.isDestroyed) {
                this.dismiss()
            }
        }
        // Dismissing the old dialog sets instance to null, so this assignment has to come after
        // it.
        instance = this
    }

    private fun updateCloseButton() {
        findViewById<ImageButton>(R.id.btn_dialog_close).run {
            setImageResource(R.drawable.btn_prev)
        }
    }

    override fun setContentWithClose(id: Int, listener: View.OnClickListener?) {
        super.setContentWithClose(id, listener)
        // The close button exists only once the super call has set the content, so the image swap
        // must follow it.
        updateCloseButton()
    }

    override fun dismiss() {
        super.dismiss()
        instance = null
    }

    override fun setContentView(layoutResID: Int) {
        setContentWithClose(layoutResID, null)
    }

}
