/*
 * Works out whether the active network is Wi-Fi, mobile or absent through ConnectivityManager, and
 * turns that into either a status message or an availability flag. It also checks numeric codes
 * against a fixed set of session-error values. The private classifier getConnectivityStatus is the
 * single source for both public network checks.
 */
package com.sybenex.mplayer.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    private val TYPE_NOT_CONNECTED = 0
    private var TYPE_WIFI = 1
    private var TYPE_MOBILE = 2

    /**
     * The classifier returns only these three values, so the null result is never reached.
     */
    fun getConnectivityStatusString(context: Context): String? {
        val conn = getConnectivityStatus(context)
        var status: String? = null
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled"
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled"
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet"
        }
        return status
    }

    /**
     * Any other active network type, such as Ethernet, falls through to not connected, the same as
     * having no active network.
     */
    private fun getConnectivityStatus(context: Context): Int {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (null != activeNetwork) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI

            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE
        }
        return TYPE_NOT_CONNECTED
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val status = NetworkUtil.getConnectivityStatus(context)
        // A connected network of another type therefore counts as unavailable.
        return status != TYPE_NOT_CONNECTED
    }

    fun isSessionError(code: Int): Boolean {

        when (code) {
            // These four codes are the only ones reported as session errors; every other code
            // returns false.
            3325, 3100, 3101, 3102 -> return true
        }

        return false
    }
}
