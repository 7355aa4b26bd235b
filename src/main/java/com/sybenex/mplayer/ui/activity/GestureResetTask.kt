/*
 * Runnable that sets the held DefaultGestureListener's suppressed flag back to false each time it
 * runs.
 */
package com.sybenex.mplayer.ui.activity

internal class GestureResetTask(private val handler: DefaultGestureListener) : Runnable {
    override fun run() {
        handler.suppressed = false
    }
}
