/*
 * Singleton no-argument function that does nothing, for places needing a Unit callback.
 */
package com.sybenex.mplayer.ui.activity

internal object EmptyAction : Function0<Unit> {
    override fun invoke() = Unit
}
