package com.sybenex.mplayer.ui.activity

import com.sybenex.yetisdk.YetiClient

/**
 * 세션 이벤트 처리 시 로그 아웃 완료 콜백으로 사용
 */
object AppKillLogoutCallback : YetiClient.LogoutCallback {
    /**
     * Completion is ignored. The app-kill dialog is already shown before logout starts.
     */
    override fun onComplete() {
        // no op
    }
}
