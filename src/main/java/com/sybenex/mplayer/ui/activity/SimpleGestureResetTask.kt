/*
 * Runnable that sets the held LinGestureListener's suppressed flag back to false whenever it runs.
 */
package com.sybenex.mplayer.ui.activity

internal class SimpleGestureResetTask(private val handler: LinGestureListener) : Runnable {
    override fun run() {
        handler.suppressed = false
    }
}
