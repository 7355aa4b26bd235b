/*
 * Wraps the platform SDK's session, SMS backup-auth and secondary-auth calls, plus a few
 * session-authenticated HTTP endpoints, in callback-style entry points for the app. Each public
 * method builds its request with the current session string and hands the result to a private
 * listener class. That listener turns the SDK or HTTP result into calls on ApiCallback,
 * BackupAuthListener, SecondaryAuthCallback or PhoneRegisteredCallback, and sometimes shows an
 * error dialog instead. Two object-level fields are shared across these chains. backupAuthToken
 * carries the session from an SMS start to the matching finish. secondaryAuthEnabled lets only one
 * secondary-auth chain (start, finish, optional device auth, finish again) run until a terminal
 * result turns it back on.
 */
package com.sybenex.mplayer.network

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.sybenex.android.mop.NcAuth
import com.sybenex.android.mop.NcBackupAuth
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcLogger
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcPush
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.NcSecondaryAuth
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.model.ErrorData
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.mplayer.ui.dialog.PhoneAuthCodeConfirmDialog
import com.sybenex.mplayer.ui.dialog.WebViewDialog
import com.sybenex.yetisdk.YetiClient
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AuthApis {
    /**
     * Log tag shared by the nested callbacks below, which log through LogUtils.
     */
    private val TAG = AuthApis::class.java.simpleName

    /**
     * Set from the "session" field of a successful backup-auth start and passed to the SDK by
     * finishBackupAuth. It is cleared on finish success or an unhandled finish error. It is kept
     * on the code-mismatch, limit and expiry errors, so the user can re-enter a code against the
     * same session.
     */
    private var backupAuthToken: String? = null
    /**
     * One-at-a-time guard for secondary auth. startSecondaryAuth sets it false, and only terminal
     * results in the secondary-auth callbacks set it true again. Until then, further calls return
     * silently.
     */
    private var secondaryAuthEnabled = true

    //region - API
    fun logout(activity: Activity, callback: ApiCallback) {
        // Passing clearAll as true makes LogoutCallback also log out the "google" and "facebook"
        // auth providers.
        logoutAndClear(activity, true, callback)
    }

    fun checkPhoneNumberRegistered(context: Context, phoneRegisteredCallback: PhoneRegisteredCallback) {
        // PhoneCheckCallback does not read the profile data itself. It only uses whether the fetch
        // succeeded, or failed with code 6411, to pick the auth-level rule for the SMS auth type
        // check.
        fetchUserProfile(PhoneCheckCallback(context, phoneRegisteredCallback))
    }

    fun getSsoUrl(context: Context, returnUrl: String, callback: ApiCallback) {
        // Empty when the current session has no "session" key, because getSession uses optString.
        val session = getSession()
        val param = JSONObject()
        try {
            param.put("app_id", NcEnvironment.get().playncAppId)
        } catch (e: JSONException) {
            callback.onFailure(ErrorData.makeJsonError(e))
        }

        // SsoUrlListener builds the login URL from the returned authn_token, and the callback
        // receives it as {"sso_url": ...}.
        NpHttp(session)
            .setPath("/sessions/v1.0/authn_token")
            .setParams(param)
            .setListener(SsoUrlListener(callback, returnUrl, context))
            .post()
    }

    fun startPhoneAuth(context: Context, phoneNumber: String, listener: BackupAuthListener) {
        // The code entry dialog is shown before the SMS request is sent. Its listener routes retry
        // to startBackupAuth and confirm to finishBackupAuth with this same dialog and listener.
        val dialog = PhoneAuthCodeConfirmDialog(context, phoneNumber)
        dialog.bindListener(BackupAuthDialogListener(context, dialog, listener))
        dialog.show()

        startBackupAuth(context, dialog, listener)
    }

    fun startSecondaryAuth(callback: SecondaryAuthCallback) {
        // Check-and-clear guard: when a secondary-auth chain is already running, the call returns
        // without invoking the callback at all.
        if (secondaryAuthEnabled) {
            secondaryAuthEnabled = false
        } else {
            return
        }
        // SecondaryAuthStartCallback chains to finishSecondaryAuth with the returned session_id on
        // success.
        NcSecondaryAuth.startSecondaryAuthAuthentication("YOUR_SECONDARY_AUTH_APP_ID", SecondaryAuthStartCallback(callback))
    }

    fun registerDevice(backupAuthToken: String, deviceId: String, callback: ApiCallback) {
        val session = getSession()
        // device_ids is a one-element array, so deviceId "abc" yields a body like
        // {"token":…,"target_app_group_code":"mplayer","device_ids":["abc"]}.
        val json = JSONArray()
        val param = JSONObject()
        try {
            json.put(deviceId)
            param.put("token", backupAuthToken)
            param.put("target_app_group_code", "mplayer")
            param.put("device_ids", json)
        } catch (e: JSONException) {
            callback.onFailure(ErrorData.makeJsonError(e))
            // Returning here stops the PUT from being sent with a partly built body.
            return
        }

        // Sent as a PUT. DeviceRegisterListener maps both error paths to onFailure.
        NpHttp(session)
            .setPath("/secondary_auth/v1.0/my/devices")
            .setParams(param)
            .setListener(DeviceRegisterListener(callback))
            .put()
    }

    //endregion - API

    //region - Logouts
    private fun logoutAndClear(activity: Activity, clearAll: Boolean, callback: ApiCallback) {
        // The end log is only sent when account data is stored locally.
        if (PreferenceUtil.getAccountData() != null) {
            NcLogger.sendEndLog(null, null)
        }

        //yeti logout
        YetiClient.logout(LogoutCallback(clearAll, activity, callback))
    }
    //endregion

    //region - Backup Auth
    private fun startBackupAuth(context: Context, dialog: PhoneAuthCodeConfirmDialog, listener: BackupAuthListener) {
        // Requests an SMS with no extra parameters. BackupAuthStartCallback stores the returned
        // session in backupAuthToken for the later finish.
        NcBackupAuth.startBackupAuthAuthentication("sms", HashMap(), BackupAuthStartCallback(context, listener, dialog))
    }

    private fun finishBackupAuth(context: Context, dialog: PhoneAuthCodeConfirmDialog, token: String, listener: BackupAuthListener) {
        val param = HashMap<String, Any>()
        param["verification_code"] = token
        // Uses whatever backupAuthToken holds at the time of the call. Each start, including a
        // retry, replaces it, and success clears it to null.
        NcBackupAuth.finishBackupAuthAuthentication("sms", param, backupAuthToken, BackupAuthFinishCallback(context, listener, dialog))
    }
    //endregion - Backup Auth

    //region - Secondary Auth
    private fun finishSecondaryAuth(callback: SecondaryAuthCallback, sessionId: String) {
        // The same id can come from either SecondaryAuthStartCallback or DeviceAuthCallback. In
        // the device-auth case it is the session id that authenticateDevice received.
        NcSecondaryAuth.finishSecondaryAuthAuthentication(sessionId, SecondaryAuthFinishCallback(callback, sessionId))
    }

    private fun authenticateDevice(callback: SecondaryAuthCallback, deviceId: String) {
        // Despite the parameter name, SecondaryAuthFinishCallback passes its secondary-auth
        // session id here, and DeviceAuthCallback carries it back to finishSecondaryAuth.
        NcSecondaryAuth.authenticateDevice(deviceId, DeviceAuthCallback(callback, deviceId))
    }
    //endregion - Secondary Auth


    //region - private custom API
    private fun fetchUserProfile(callback: ApiCallback) {
        val session = getSession()
        NpHttp(session)
            .setPath("/users/v1.0/me/user_profile")
            .setListener(UserProfileListener(callback))
            .get()
    }


    private fun getSession(): String {
        // optString returns "" when the session JSON lacks the "session" key.
        val session = NcAuth.getCurrentSession()
        return session.optString("session")
    }
    //endregion - private custom API

    // Callbacks

    interface ApiCallback {
        /**
         * data may be null because results are cast with as JSONObject?.
         */
        fun onSuccess(data: JSONObject?)

        /**
         * error can be null: LogoutCallback reports a failed NcAuth logout with onFailure(null).
         */
        fun onFailure(error: ErrorData?)
    }

    /**
     * onTokenIdReceived follows a successful SMS finish. onFailed follows a retryable code error
     * while the dialog stays open. onHelpRequested covers unhandled errors, cancel and the
     * SMS-limit button. onDismissed follows closing the my-info web view.
     */
    interface BackupAuthListener {
        fun onTokenIdReceived(tokenId: String)

        fun onFailed()

        fun onHelpRequested()

        fun onDismissed()
    }

    /**
     * onDeviceError is only used for device-auth error codes 9002 and 9004. Every other
     * secondary-auth failure goes to onError.
     */
    interface SecondaryAuthCallback {
        fun onTokenReceived(token: String)

        fun onError(error: ErrorData)

        fun onDeviceError(error: ErrorData)
    }

    interface PhoneRegisteredCallback {
        fun onRegistered(phoneNumber: String)

        fun onNotRegistered()
    }

    /**
     * A response that carries an error and a failed request are reported the same way, through
     * onFailure with ErrorData.get.
     */
    private class UserProfileListener(private val callback: ApiCallback) : BaseHttpRequest.Listener {
        override fun onResponse(httpResponse: HttpResponse) {
            if (httpResponse.hasError()) {
                callback.onFailure(ErrorData.get(httpResponse.getError() as JSONObject?))
            } else {
                callback.onSuccess(httpResponse.getData() as JSONObject?)
            }
        }

        override fun onError(httpResponse: HttpResponse) {
            callback.onFailure(ErrorData.get(httpResponse.getError() as JSONObject?))
        }
    }

    private class LogoutCallback internal constructor(private val clearAll: Boolean, private val activity: Activity, private val callback: ApiCallback) : YetiClient.LogoutCallback {
        override fun onComplete() {
            //remove devicetoken
            NcPush.unregisterDeviceToken { result ->
                if (clearAll) {
                    NcAuth.logoutAuthProvider(activity, "google", null)
                    NcAuth.logoutAuthProvider(activity, "facebook", null)
                }

                //mop logout
                NcAuth.logout { result ->
                    PreferenceUtil.logout()
                    if (result.isSucceed) {
                        callback.onSuccess(result.data as JSONObject?)
                    } else {
                        callback.onFailure(null)
                    }
                }
            }
        }
    }

    private class SsoUrlListener(private val callback: ApiCallback, private val returnUrl: String, private val context: Context) : BaseHttpRequest.Listener {
        override fun onResponse(httpResponse: HttpResponse) {
            if (httpResponse.hasError()) {
                callback.onFailure(ErrorData.get(httpResponse.getError() as JSONObject?))
            } else {
                val data = httpResponse.data
                val token = data.optString("authn_token")
                val param = JSONObject()
                try {
                    // Both values are URL-encoded so each stays a single query value. For example,
                    // a token "a+b" becomes "a%2Bb", and "&" inside returnUrl becomes "%26".
                    val ssoUrl = String.format("%s/login/sso?app_id=%s&authn_token=%s&return_url=%s", NcEnvironment.get().loginWebUrl, NcPlatformSdk.getAppIdInternal(), URLEncoder.encode(token, "UTF-8"), URLEncoder.encode(returnUrl, "UTF-8"))
                    param.put("sso_url", ssoUrl)
                } catch (e: UnsupportedEncodingException) {
                    // After either error dialog, execution still reaches onSuccess below, so the
                    // caller gets a JSONObject with no "sso_url" key.
                    CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.ssoUrlFailed(), ErrorData(1007, "UnsupportedEncoding Exception", e))
                } catch (e: JSONException) {
                    CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.ssoUrlFailed(), ErrorData.makeJsonError(e))
                }

                callback.onSuccess(param)
            }
        }

        override fun onError(httpResponse: HttpResponse) {
            callback.onFailure(ErrorData.get(httpResponse.getError() as JSONObject?))
        }
    }

    private class PhoneCheckCallback(private val context: Context, private val callback: PhoneRegisteredCallback) : ApiCallback {

        override fun onSuccess(data: JSONObject?) {
            // A readable profile selects the strict rule, where only auth level "all" counts as
            // registered.
            requestAuthTypeInfo(true)
        }

        override fun onFailure(error: ErrorData?) {
            // Code 6411 still proceeds to the SMS check with the looser rule. Any other failure
            // shows a dialog and invokes neither PhoneRegisteredCallback method.
            if (error != null && error.code == 6411) {
                requestAuthTypeInfo(false)
            } else {
                CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.userProfileFailed(), error)
            }
        }

        private fun requestAuthTypeInfo(userProfileSuccess: Boolean) {
            NcBackupAuth.getAuthTypeInfo("sms", object : NcCallback {
                override fun onCompleted(result: NcResult) {
                    var isSuccess = false
                    if (result.hasError()) {
                        // The SDK error JSON is parsed into ErrorData with Gson, so its fields
                        // must match ErrorData's serialized names.
                        val error = Gson().fromJson(result.getError().toString(), ErrorData::class.java)
                        when (error.code) {
                            // Codes 11904 and 12000 leave the when without returning and end in
                            // onNotRegistered.
                            11904, 12000 -> {
                                // reported as not registered below
                            }
                            12011 -> {
                                // The SMS-limit case and other errors return early, so the caller
                                // hears nothing back and only a dialog is shown.
                                CommonErrorDialog.Companion.showSmsLimitDialog(context).show()
                                return
                            }
                            else -> {
                                CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.authTypeInfoFailed(), error)
                                return
                            }
                        }
                    } else {
                        val authLevel = result.data.optString("backup_auth_level", "")
                        // orEmpty yields "" when phone_number or e164 is absent, which then fails
                        // the emptiness check below.
                        val phoneNumber = result.data.optJSONObject("phone_number")?.optString("e164").orEmpty()

                        if (isAllowedAuthLevel(userProfileSuccess, authLevel)) {
                            isSuccess = true
                        }

                        // Both conditions must hold. For example, level "mobile" with a phone
                        // number still reports not registered when the profile fetch succeeded.
                        if (!TextUtils.isEmpty(phoneNumber) && isSuccess) {
                            callback.onRegistered(phoneNumber)
                            return
                        }
                    }
                    callback.onNotRegistered()

                }
            })
        }

        @SuppressLint("DefaultLocale")
        private fun isAllowedAuthLevel(userProfileSuccess: Boolean, authLevel: String): Boolean {
            // Comparison uses lowercase in the default locale. With a profile, "ALL" gives true
            // and "mobile" gives false. Without one, "Mobile" gives true, and "" or any other
            // level gives false.
            if (userProfileSuccess) {
                // with a user profile only the "all" level is accepted
                return when (authLevel.toLowerCase()) {
                    "all" -> true
                    else -> false
                }
            } else when (authLevel.toLowerCase()) {
                "all", "mobile" -> return true
                else -> return false
            }
        }
    }

    private class BackupAuthStartCallback(private val context: Context, private val listener: BackupAuthListener, private val dialog: PhoneAuthCodeConfirmDialog) : NcCallback {
        override fun onCompleted(result: NcResult) {
            if (result.hasError()) {
                val error = Gson().fromJson(result.getError().toString(), ErrorData::class.java)
                when (error.code) {
                    12011 -> {
                        // This local dialog shadows the phone-auth dialog field.
                        // RetryClickListener reaches that field through parent.dialog.
                        val dialog = CommonErrorDialog.Companion.showSmsLimitDialog(context)
                        // Despite the class name, the limit dialog's button reports
                        // onHelpRequested and closes both dialogs. It does not request another
                        // SMS.
                        dialog.setPositiveListener(RetryClickListener(dialog, this))
                        dialog.show()
                    }
                    else -> {
                        CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.startBackupAuthFailed(), error)
                        listener.onHelpRequested()
                    }
                }

            } else {
                // On success only the session is stored. Nothing is reported to the listener until
                // the user confirms a code.
                backupAuthToken = result.data.optString("session")
            }
        }

        private class RetryClickListener(private val dialog: CommonErrorDialog, private val parent: BackupAuthStartCallback) : View.OnClickListener {
            override fun onClick(v: View) {
                parent.listener.onHelpRequested()
                dialog.dismiss()
                parent.dialog.dismiss()
            }
        }
    }

    private class BackupAuthFinishCallback(private val context: Context, private val listener: BackupAuthListener, private val dialog: PhoneAuthCodeConfirmDialog) : NcCallback {
        override fun onCompleted(result: NcResult) {
            if (result.hasError()) {
                var counterDialog: CommonErrorDialog? = null
                val error = Gson().fromJson(result.getError().toString(), ErrorData::class.java)
                // Codes 12005, 12009 and 11906 all show the unmatched-code dialog. These mapped
                // cases keep backupAuthToken and leave the code dialog open, so the user can
                // retry.
                when (error.code) {
                    12005, 12009 -> counterDialog = CommonErrorDialog.Companion.showSmsCodeUnmatchedDialog(context)
                    12003 -> counterDialog = CommonErrorDialog.Companion.showVerifyLimitDialog(context)
                    12012 -> counterDialog = CommonErrorDialog.Companion.showSmsCodeExpiredDialog(context)
                    11906 -> counterDialog = CommonErrorDialog.Companion.showSmsCodeUnmatchedDialog(context)
                    else -> {
                        LogUtils.e(TAG, "backupAuthToken error : $error")
                        CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.finishBackupAuthFailed(), error)
                        listener.onHelpRequested()
                        // Unhandled errors end the flow: the session is dropped, and the caller is
                        // steered to help.
                        backupAuthToken = null
                        return
                    }
                }

                counterDialog.show()
                listener.onFailed()
            } else {
                // Cleared before the listener is told, so a new flow must run startBackupAuth
                // again to get a fresh session.
                backupAuthToken = null
                dialog.dismiss()

                val tokenId = result.data.optString("token_id")
                LogUtils.d(TAG, "backupAuthTokenId received")
                listener.onTokenIdReceived(tokenId)
            }
        }
    }

    private class BackupAuthDialogListener(private val context: Context,
                                           private val dialog: PhoneAuthCodeConfirmDialog,
                                           private val listener: BackupAuthListener) : PhoneAuthCodeConfirmDialog.PhoneAuthCodeConfirmListener {
        override fun onRetry() {
            // Retry reuses the same dialog and listener, and the new start overwrites
            // backupAuthToken.
            startBackupAuth(context, dialog, listener)
        }

        override fun onConfirm(authCode: String) {
            finishBackupAuth(context, dialog, authCode, listener)
        }

        override fun onMyInfoClick() {
            // The web view's builder lambda attaches the dismiss handling before showing it.
            // Closing the page reports onDismissed and closes the phone-auth dialog too.
            WebViewDialog.show(context, context.getString(R.string.phone_auth_my_info),
                    Environment2.INSTANCE.myInfoUrl, { dlg ->
                dlg.setOnDismissListener { dialog ->
                    listener.onDismissed()
                    // Qualified this is needed because the lambda parameter named dialog shadows
                    // the phone-auth dialog field.
                    this@BackupAuthDialogListener.dialog.dismiss()
                }
                dlg.show()
            })
        }

        override fun onCancel() {
            // Cancelling the code dialog is reported as a help request, not as onDismissed.
            listener.onHelpRequested()
        }
    }

    private class SecondaryAuthStartCallback(private val callback: SecondaryAuthCallback) : NcCallback {

        /**
         * Only the error path re-enables secondaryAuthEnabled. The success path keeps the guard
         * closed while the finish step runs.
         */
        override fun onCompleted(result: NcResult) {
            // checking error
            if (result.hasError()) {
                LogUtils.e(TAG, "NcSecondaryAuth.startSecondaryAuthAuthentication Error : " + result.getError())
                val error = ErrorData.get(result.getError() as JSONObject?)
                callback.onError(error)
                secondaryAuthEnabled = true

            } else {
                val sessionId = result.data.optString("session_id")
                finishSecondaryAuth(callback, sessionId)
            }
        }
    }

    private class SecondaryAuthFinishCallback(private val callback: SecondaryAuthCallback, private val sessionId: String) : NcCallback {

        override fun onCompleted(result: NcResult) {
            // checking error
            if (result.hasError()) {
                LogUtils.e(TAG, "NcSecondaryAuth.finishSecondaryAuthAuthentication Error : " + result.getError())
                val error = ErrorData.get(result.getError() as JSONObject?)
                callback.onError(error)
            } else {
                val data = result.data
                // A response with neither a token nor auth_type "9" resets secondaryAuthEnabled
                // without a callback.
                if (data.has("token")) {
                    val token = data.optString("token")
                    callback.onTokenReceived(token)
                } else {
                    if (data.has("auth_type") && TextUtils.equals(data.optString("auth_type"), "9")) {
                        // Auth type "9" hands the same session id to device authentication. The
                        // return below skips the reset at the end, so the guard stays closed until
                        // DeviceAuthCallback reports.
                        authenticateDevice(callback, sessionId)
                    } else {
                        secondaryAuthEnabled = true
                    }
                    return
                }
            }

            // Reached after an error or a received token. Both end the chain and reopen secondary
            // auth.
            secondaryAuthEnabled = true
        }
    }

    private class DeviceAuthCallback(private val callback: SecondaryAuthCallback, private val deviceId: String) : NcCallback {
        override fun onCompleted(result: NcResult) {
            if (result.isSucceed) {
                // Success runs the finish step again with the same id. If it answers auth_type "9"
                // once more, device authentication repeats.
                finishSecondaryAuth(callback, deviceId)
            } else {
                LogUtils.e(TAG, "NcSecondaryAuth.authenticateDevice Error : " + result.getError())
                val error: ErrorData
                // optInt gives 0 when "error" is missing, which falls into the Gson branch below.
                val errorCode = result.getError().optInt("error")
                when (errorCode) {
                    // Codes 9002 and 9004 go to onDeviceError via ErrorData.get. All other codes
                    // are parsed with Gson and sent to onError.
                    9002, 9004 -> {
                        error = ErrorData.get(result.getError() as JSONObject?)
                        callback.onDeviceError(error)
                    }
                    else -> {
                        error = Gson().fromJson(result.getError().toString(), ErrorData::class.java)
                        callback.onError(error)
                    }
                }
                // Any device-auth failure ends the chain and reopens secondary auth.
                secondaryAuthEnabled = true
            }
        }
    }

    /**
     * Maps the device registration PUT result: a response without an error gives onSuccess with
     * its data, and any error gives onFailure.
     */
    private class DeviceRegisterListener(private val callback: ApiCallback) : BaseHttpRequest.Listener {
        override fun onResponse(httpResponse: HttpResponse) {
            if (httpResponse.hasError()) {
                callback.onFailure(ErrorData.get(httpResponse.getError() as JSONObject?))
            } else {
                callback.onSuccess(httpResponse.getData() as JSONObject?)
            }
        }

        override fun onError(httpResponse: HttpResponse) {
            callback.onFailure(ErrorData.get(httpResponse.getError() as JSONObject?))
        }
    }
}
