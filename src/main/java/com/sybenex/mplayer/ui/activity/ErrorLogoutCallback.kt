/*
 * Logout completion callback for unlisted session logout codes; does nothing.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.yetisdk.YetiClient

object ErrorLogoutCallback : YetiClient.LogoutCallback {
    override fun onComplete() {
        // no op
    }
}
