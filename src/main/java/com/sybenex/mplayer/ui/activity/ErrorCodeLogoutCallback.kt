/*
 * Logout completion callback for session logout code 2; it does nothing.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.yetisdk.YetiClient

object ErrorCodeLogoutCallback : YetiClient.LogoutCallback {
    override fun onComplete() {
        // no op
    }
}
