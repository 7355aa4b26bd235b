/*
 * Requests a security code as soon as it is created. On success, it shows the code with a space
 * after its third character and counts down until the code expires. When the countdown ends, it
 * requests a new code, and that response starts the next countdown. Error code 25718 opens a panel
 * that leads to the agent device manager, and other errors show a common error dialog. Dismissing
 * stops the timer and sets a flag so that late responses are ignored.
 */
package com.sybenex.mplayer.ui.dialog

import android.content.Context
import android.view.View
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.CountdownTimer
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.ui.dialog.base.FullscreenRtlDialog
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import kotlinx.android.synthetic.main.dialog_security_code.*
import org.json.JSONObject

class SecurityCodeDialog(context: Context): FullscreenRtlDialog(context) {

    companion object {
        private val TAG = SecurityCodeDialog::class.java.simpleName
    }

    /**
     * One timer is shared by every countdown; it is stopped before each start and on dismiss.
     */
    private val countdownTimer = CountdownTimer()

    private var dismissed = false

    init {

        // set view
        setContentView(R.layout.dialog_security_code)
        setDialogTitle(context.getString(R.string.word_security_code))

        // get security code
        fetchSecurityCode()
    }

    private fun startCountdown(seconds: Int) {

        // Stopping first ensures only one countdown runs when a new code arrives.
        countdownTimer.stop()
        // Counts in milliseconds and ticks each second; 180 seconds becomes 180000 ms.
        countdownTimer.start(seconds * 1000L, 1000L, object: CountdownTimer.CountdownListener {
            override fun onFinish() {
                // Requests a fresh code, and its response restarts the countdown.
                fetchSecurityCode()
            }

            override fun onTick(remainTime: Long) {

                if(remainTime > 0) {
                    // Converts milliseconds to whole seconds for display, so 179500 ms shows as
                    // 179 seconds.
                    txt_security_code_duration.text = Utils.toCountdownFormat(remainTime / 1000)
                } else {
                    // Restarts the full countdown instead of showing zero.
                    startCountdown(seconds)
                }
            }
        })

    }

    private fun fetchSecurityCode() {

        YetiClient.getSecurityCodeDefault(object : MessageListener {
            override fun handleEvent(errorData: ErrorData2) {

                // Every failure is logged before the dialog decides how to show it.
                LogUtils.e(TAG, "getSecurityCode Fail : $errorData")

                // registered device limit reached
                if (errorData.code == 25718) {
                    // Fills the message with the registered device limit.
                    txt_security_code_max_devices.text = String.format(context.getString(R.string.security_code_max_delete), Environment2.getRegisteredDeviceLimit())
                    layout_security_code_fail.visibility = View.VISIBLE
                    btn_security_code_go_agent_device_manager.setOnClickListener {
                        (AgentDeviceManageDialog(context, object: AgentDeviceManageDialog.DeviceAcceptedListener {
                            override fun onAccepted() {
                                // Accepting a device in the manager closes this dialog without
                                // fetching a new code.
                                this@SecurityCodeDialog.dismiss()
                            }
                        })).show()
                    }
                } else {
                    // Any other error is shown in the common error dialog under code906.
                    CommonErrorDialog.Companion.showYetiErrorDialog(context, ErrorCodes.instance.code906, errorData)
                }

            }

            override fun handleMessage(responseData: JSONObject) {

                // Drops responses that arrive after dismissal, so no view update or countdown
                // starts.
                if (dismissed) return

                // The code is split after its third character, so 123456 displays as 123 456.
                layout_security_code_success.visibility = View.VISIBLE

                // set security code
                responseData.optString("SecurityCode")?.let { securityCode ->
                    txt_security_code.text = securityCode.substring(0, 3) + " " + securityCode.substring(3, securityCode.length)

                    // countdown timer
                    val expireTime = responseData.optJSONObject("ExpireTime").optInt("content")

                    // A missing or non-positive ExpireTime content, which optInt reads as 0, falls
                    // back to 180 seconds.
                    startCountdown(if(expireTime <= 0) 180 else expireTime)
                }
            }

        })
    }

    override fun dismiss() {
        super.dismiss()
        // Set after the dialog closes so handleMessage ignores later responses, and the timer stop
        // prevents another fetch.
        dismissed = true
        countdownTimer.stop()
    }

}
