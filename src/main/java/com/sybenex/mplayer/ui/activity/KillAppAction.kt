/*
 * Callback bound to an error dialog that, when invoked, kills the app through Utils.appKill,
 * reading the dialog's context only at that moment.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog

internal class KillAppAction(private val dialog: CommonErrorDialog) : Function0<Unit> {
    override fun invoke() {
        Utils.appKill(dialog.context)
    }
}
