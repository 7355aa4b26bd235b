/*
 * Base activity that, on each resume, configures the environment from stored settings and then
 * verifies the platform session with NcAuth. A failed check opens LoginActivity for listed codes
 * or shows an error dialog. A successful check installs a YetiClient session listener, which
 * answers each logout code with a dialog (most codes also log out) or an app kill, and then runs
 * callback. Helpers let subclasses show a campaign, apply stored stream preferences and route
 * YetiClient logs to NcLogger.
 */
package com.sybenex.mplayer.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sybenex.android.mop.NcAuth
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcCampaign
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcResult
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.model.AccountData
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.YetiClient
import org.json.JSONObject

/**
 * ## SessionBaseActivity
 *
 * MPlayer 앱에서 사용하는 세션 관련 유틸리티 및 공통 처리 Activity 입니다.
 */
open class SessionBaseActivity : BaseActivity() {
    companion object {
        private val TAG = SessionBaseActivity::class.java.simpleName
    }

    /**
     * 세션 로그아웃 이벤트 처리 후 호출되는 사용자 정의 콜백
     */
    var callback: (()-> Unit)? = null

    /**
     * 캠페인 호출
     *
     * @param placements 캠페인 위치
     * @param callback 캠페인 호출 성공 시 실행할 콜백
     *
     */
    protected fun showCampaign(activity: Activity, placements: String, isImmersiveMode: Boolean, callback: (()-> Unit)? ) {
        LogUtils.d(TAG, "showCampaign call. placements: $placements, isImmersiveMode: $isImmersiveMode")

        // Builds a one-entry environment map whose value is "true" or "false", and sets it before
        // the campaign call so the campaign sees the current immersive mode.
        val env = hashMapOf(Pair("immersive_mode_enabled", isImmersiveMode.toString().lowercase()))
        NcPlatformSdk.setEnvironment(env)

        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, placements) { ncResult ->
            LogUtils.e(TAG, "showWebTypeCampaignOrGetNativeTypeCampaignData : ${ncResult.toJsonString()}")

            // Only a successful result runs the callback; a failed result is logged and otherwise
            // ignored.
            if (ncResult.isSucceed) {
                callback?.invoke()
            }
        }
    }


    /**
     * NcAuth.VerifySession 호출 및 콜백 처리
     *
     */
    protected fun verifySession() {
        LogUtils.d(TAG, "verifySessionForLogin call")
        NcAuth.verifySession(object : NcCallback {
            override fun onCompleted(result: NcResult) {
                LogUtils.d(TAG, "verifySessionForLogin onCompleted ${result.toJsonString()}")
                if (result.hasError()) {
                    // optInt returns 0 when the error object has no "error" entry, so such a
                    // result falls to the else branch and shows the CODE_304 dialog.
                    val errorCode = result.error.optInt("error")

                    try {
                        when (errorCode) {
                            3100, 3101, 3102, 3018, 100201 -> {
                                LogUtils.d(TAG, "verifySessionForLogin errorCode : $errorCode")
                                // finish() after starting LoginActivity removes this screen from
                                // the back stack, so leaving the login screen does not return
                                // here.
                                Intent(this@SessionBaseActivity, LoginActivity::class.java).let {login ->
                                    startActivity(login)
                                    finish()
                                }
                            }
                            else -> {
                                CommonErrorDialog.Companion.showJsonErrorDialog(this@SessionBaseActivity, ErrorCodes.CODE_304, result.error)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from navigation or the dialog is only logged, and the
                        // result is then dropped.
                        LogUtils.e(TAG, "Exception error : $e")
                    }
                } else {
                    // The session listener is installed only after a successful verification, so
                    // it is set again on every resume whose check succeeds.
                    checkSession()
                    LogUtils.d(TAG, "verifySession Succeed! getUserId : ${AccountData.getId()}")
                }
            }
        })
    }

    /**
     * 스트림 뷰 화질 및 오디오 환경 변경 적용
     */
    protected fun applyPreferences() {
        // Pushes the stored resolution and audio flag to YetiClient, so stream settings follow
        // PreferenceUtil.
        YetiClient.setResolution(PreferenceUtil.getResolution())
        YetiClient.enableAudio(PreferenceUtil.getEnableAudio())
    }

    /**
     * Log 서버 전송용 사용자 정의 로그처리 구현 콜백 등록
     */
    protected fun registerCustomLogger() {
        // CustomLogSender forwards every YetiClient map log to NcLogger as a custom log.
        YetiClient.setMapLogHandler(CustomLogSender)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.i(TAG, "=== onCreate ===")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        LogUtils.i(TAG, "=== onDestroy ===")
        super.onDestroy()
    }

    override fun onPause() {
        LogUtils.i(TAG, "=== onPause ===")
        super.onPause()
    }

    override fun onResume() {
        LogUtils.i(TAG, "=== onResume ===")
        super.onResume()

        // Configuration happens before verifySession so the check runs with the stored settings;
        // the JSONObject constructor throws if the stored string is not valid JSON.
        Environment2.INSTANCE.configure(applicationContext, JSONObject(PreferenceUtil.getConfiguration()))
        verifySession()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        LogUtils.i(TAG, "=== onSaveInstanceState ===")
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        LogUtils.i(TAG, "=== onStart ===")
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        LogUtils.i(TAG, "=== onStop ===")
    }

    /**
     * 사용자 세션 변경 이벤트 리스너 등록
     */
    private fun checkSession() {
        YetiClient.setSessionListener(object : YetiClient.SessionListener {
            // Session events arrive here but are ignored; only logouts are handled.
            override fun onSessionEvent(data: JSONObject) {

            }

            override fun onLoggedOut(code: Int) {
                // Each known code pairs a dialog with a logout callback object, for example code 1
                // shows the network error dialog and logs out with AppRestartLogoutCallback.
                when (code) {
                    0 -> {
                        // The dialog and logout run only while YetiClient still reports a
                        // logged-in user; otherwise the app is killed at once.
                        if(YetiClient.isLoggedIn()) {
                            CommonErrorDialog.Companion.showSystemKickDialog(this@SessionBaseActivity)
                            YetiClient.logout(AppKillLogoutCallback)

                        } else {
                            Utils.appKill(this@SessionBaseActivity)
                        }
                    }
                    1 -> {
                        if(YetiClient.isLoggedIn()) {
                            CommonErrorDialog.Companion.showNetworkErrorDialog(this@SessionBaseActivity)
                            YetiClient.logout(AppRestartLogoutCallback)

                        } else {
                            Utils.appKill(this@SessionBaseActivity)
                        }
                    }
                    2 -> {
                        if(YetiClient.isLoggedIn()) {
                            CommonErrorDialog.Companion.showDuplicateLoginDialog(this@SessionBaseActivity, code)
                            YetiClient.logout(ErrorCodeLogoutCallback)

                        } else {
                            Utils.appKill(this@SessionBaseActivity)
                        }
                    }
                    3 -> {
                        // For code 3 only the CODE_306 dialog is shown; no logout call follows.
                        if(YetiClient.isLoggedIn()) {
                            CommonErrorDialog.Companion.showYetiErrorDialog(this@SessionBaseActivity, ErrorCodes.CODE_306, ErrorData2(code))

                        } else {
                            Utils.appKill(this@SessionBaseActivity)
                        }
                    }
                    else -> {
                        // Any other code, e.g. 7, shows the CODE_306 dialog with ErrorData2(7) and
                        // logs out with ErrorLogoutCallback.
                        if(YetiClient.isLoggedIn()) {
                            CommonErrorDialog.Companion.showYetiErrorDialog(this@SessionBaseActivity, ErrorCodes.CODE_306, ErrorData2(code))
                            YetiClient.logout(ErrorLogoutCallback)

                        } else {
                            Utils.appKill(this@SessionBaseActivity)
                        }
                    }
                }
                // The user callback runs after every logout event, whichever branch was taken,
                // including after an app kill request.
                callback?.invoke()
            }
        })
    }
}
