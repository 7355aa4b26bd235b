/*
 * Forwards each YetiClient map log to NcLogger as a custom log, passing name, category, key3 and
 * params straight through.
 */
package com.sybenex.mplayer.ui.activity

import com.sybenex.android.mop.NcLogger
import com.sybenex.yetisdk.YetiClient

/**
 * YetiClient 로그를 NcLogger 사용자 정의 로그로 전송
 */
object CustomLogSender : YetiClient.MapLogListener {
    override fun onMapLog(name: String, category: String, key3: String?, params: MutableMap<String, String>?) {
        NcLogger.sendCustomLog(name, category, key3, null, null, params, null, true)
    }
}
