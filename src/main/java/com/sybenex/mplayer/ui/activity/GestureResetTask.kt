package com.sybenex.mplayer.ui.activity

/**
 * Clears suppressed so the next left click is accepted again.
 */
internal class GestureResetTask(private val handler: GestureCallbackHandler) : Runnable {
    override fun run() {
        handler.suppressed = false
    }
}
