package com.sybenex.mplayer.ui.activity

internal class SimpleGestureResetTask(private val handler: FormattedGestureHandler) : Runnable {
    override fun run() {
        handler.suppressed = false
    }
}
