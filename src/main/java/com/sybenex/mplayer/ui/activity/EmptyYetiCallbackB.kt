/*
 * A second YetiClient logout callback singleton; completion is ignored without any effect.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.yetisdk.YetiClient

internal object EmptyYetiCallbackB : YetiClient.LogoutCallback {
    override fun onComplete() = Unit
}
