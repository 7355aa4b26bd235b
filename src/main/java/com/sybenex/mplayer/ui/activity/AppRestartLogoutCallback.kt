/*
 * Logout completion callback for session logout code 1; it does nothing.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.yetisdk.YetiClient

object AppRestartLogoutCallback : YetiClient.LogoutCallback {
    override fun onComplete() {
        // no op
    }
}
