/*
 * Builds a fullscreen settings dialog that, while being constructed, fills its views from stored
 * account, resolution, audio and version values, then routes clicks on its rows to sub-dialogs,
 * web pages and SDK calls. The region decides which rows appear. In the NCS region the device list
 * is fetched through NcSecondaryAuth.getDevices and cached in deviceList, which both the register
 * row and registerDevice read. Registering a device runs from the click through the phone-number
 * check to either phone auth or the backup-auth web page, then on to alias input and
 * NcSecondaryAuth.registerDevice, and finally reloads the device list. An empty device list,
 * deleting this device, and a confirmed logout prompt all end in logout.
 */
package com.sybenex.mplayer.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.google.gson.Gson
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcLogger
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcPush
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.NcSecondaryAuth
import com.sybenex.mplayer.BuildConfig
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.model.AccountData
import com.sybenex.mplayer.model.DeviceListData
import com.sybenex.mplayer.model.ErrorData
import com.sybenex.mplayer.model.PushTokenInfoData
import com.sybenex.mplayer.model.Region
import com.sybenex.mplayer.network.AuthApis
import com.sybenex.mplayer.ui.activity.GateActivity
import com.sybenex.mplayer.ui.activity.LoginActivity
import com.sybenex.mplayer.ui.activity.StreamingActivity
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenBTTDialog
import com.sybenex.yetisdk.YetiClient

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.dialog_settings.*

import org.json.JSONObject

/**
 * 설정 창
 */
class SettingsDialog(context: Context) : BaseFullscreenBTTDialog(context), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    companion object {
        private val TAG = SettingsDialog::class.java.simpleName
    }

    /**
     * Devices from the last successful getDevices call. The field stays null outside the NCS
     * region and until that call succeeds. While it is null, registerDevice does nothing and the
     * register row triggers a reload instead of opening a dialog.
     */
    private var deviceList: DeviceListData? = null

    init {
        // The content must be set before anything else here, because every synthetic view
        // reference used below resolves against this layout.
        setContentWithClose(R.layout.dialog_settings, this)
        setDialogTitle(context.getString(R.string.word_settings))

        // NCS 지역 : 기기 등록 & 알림 섹션 노출, 보안 섹션 비노출
        // 그 외 지역 : 기기 등록 & 알림 섹션 비노출, 보안 섹션 노출
        if (Environment2.getRegion() == Region.NCS) {
            btn_settings_device_register.visibility = View.VISIBLE
            layout_category_security.visibility = View.GONE
            btn_settings_notice.visibility = View.VISIBLE
        } else {
            btn_settings_device_register.visibility = View.GONE
            layout_category_security.visibility = View.VISIBLE
            btn_settings_notice.visibility = View.GONE
        }

        // 계정 정보 바인딩
        val account = PreferenceUtil.getAccountData()
        // The provider decides whether the account row shows a game name in text or a provider
        // icon.
        showAccount(account)

        // 기기 등록
        loadDevices()

        // 해상도 바인딩
        applyResolution(PreferenceUtil.getResolution())

        // 오디오 바인딩
        bindAudioSwitch(PreferenceUtil.getEnableAudio())

        // 버전 정보 바인딩
        setCloseButtonImage()
    }

    private fun setCloseButtonImage() {
        // For the op, rc and sb flavors, a space and the upper-cased flavor in parentheses are
        // added to the version, so the rc flavor shows the version followed by " (RC)". Any other
        // flavor shows the version alone.
        var version = NcPlatformSdk.getAppVersionInternal()
        when (BuildConfig.FLAVOR) {
            "op" -> {
                version += " (" + BuildConfig.FLAVOR.uppercase() + ")"
            }
            "rc" -> {
                version += " (" + BuildConfig.FLAVOR.uppercase() + ")"
            }
            "sb" -> {
                version += " (" + BuildConfig.FLAVOR.uppercase() + ")"
            }
            else -> {}
        }
        txt_settings_version.text = version

        // The update row is shown only when the service status is exactly 4; every other
        // value hides it.
        if (Environment2.getServiceStatus() == 4) {
            txt_settings_update_description.visibility = View.VISIBLE
            txt_settings_update.visibility = View.VISIBLE
        } else {
            txt_settings_update_description.visibility = View.GONE
            txt_settings_update.visibility = View.GONE
        }
    }

    /**
     * 해상도 반영
     */
    private fun applyResolution(resolution: Int) {
        // The value is stored and pushed to YetiClient before the label changes, so the stored
        // value at startup and a choice from ResolutionDialog take the same path. Values 1, 2 and
        // 3 map to high, medium and low. Any other value is still stored and applied, but the
        // label keeps its previous text.
        PreferenceUtil.setResolution(resolution)
        YetiClient.setResolution(resolution)

        when (resolution) {
            1 -> txt_settings_resolution.setText(R.string.word_resolution_high)
            2 -> txt_settings_resolution.setText(R.string.word_resolution_medium)
            3 -> txt_settings_resolution.setText(R.string.word_resolution_low)
        }
    }

    /**
     * 계정 정보 바인딩
     */
    private fun showAccount(account: AccountData) {
        // Only PLAYNC accounts can yield a game provider name, and every other provider takes the
        // icon branch. For example, a PLAYNC account whose game provider is X hides the image and
        // shows the text "[X]".
        val gameProvider = if (account.getProvider() == AccountData.PROVIDER.PLAYNC) {
            account.getPlayncGameProvider(context)
        } else {
            null
        }
        if (gameProvider != null) {

            // 내장 로고 대신 게임명으로 대체 출력
            img_settings_account_provider.visibility = View.GONE
            txt_settings_account_provider.visibility = View.VISIBLE
            txt_settings_account_provider.text =
                "[" + gameProvider + "]"
        } else {

            // 계정 아이콘 설정
            img_settings_account_provider.visibility = View.VISIBLE
            txt_settings_account_provider.visibility = View.GONE

            // 계정 아이콘을 바인딩
            img_settings_account_provider.setImageResource(
                account.getProviderResource()
            )
        }

        // 계정 이름 노출
        txt_settings_account_name.text =
            account.getMaskedName()
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private inner class DeviceRegisterHandler(private val view: View) :
        AuthApis.PhoneRegisteredCallback {

        /**
         * Called when the phone-number check finds no registration. It opens the backup-auth web
         * page, and BackupAuthFunction attaches the token listener before the page is shown.
         */
        override fun onNotRegistered() {
            WebViewDialog.show(
                context,
                context.getString(R.string.word_register_device),
                Environment2.getBackupAuthWebUrl(),
                BackupAuthFunction()
            )
        }

        /**
         * A registered number first gets a confirmation dialog, and its positive button starts
         * phone auth with that number.
         */
        override fun onRegistered(phoneNumber: String) {
            val dialog = CommonAlertDialog.Companion.createServiceRegisterDialog(context)
            dialog.setPositiveListener(PhoneNumberClickListener(dialog, this, phoneNumber))
            dialog.show()
        }

        /**
         * Keeps the outer handler so the token callback can reach the clicked row's view id.
         */
        private inner class PhoneNumberClickListener
            internal constructor(
            private val dialog: CommonAlertDialog,
            private val handler: DeviceRegisterHandler,
            private val phoneNumber: String
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                AuthApis.startPhoneAuth(dialog.context,
                    phoneNumber,
                    object : AuthApis.BackupAuthListener {
                        // The token and the row id go to registerDevice, which continues only if
                        // deviceList has been loaded.
                        override fun onTokenIdReceived(backupAuthToken: String) {
                            this@SettingsDialog.registerDevice(backupAuthToken, handler.view.id)
                        }

                        // Help requests, failures and dismissals are ignored, leaving the settings
                        // dialog unchanged.
                        override fun onHelpRequested() {}
                        override fun onFailed() {}
                        override fun onDismissed() {}
                    })
            }
        }

        /**
         * Passed to WebViewDialog.show as the setup step. It installs the token listener before
         * showing the page, so a token from the page reaches registerDevice.
         */
        private inner class BackupAuthFunction : (WebViewDialog) -> Unit {
            override fun invoke(p1: WebViewDialog) {
                p1.setBackupAuthCallback(BackupAuthListener())
                p1.show()
            }

            inner class BackupAuthListener : WebViewDialog.BackupAuthCallback {
                override fun onDismissed() {}
                override fun onTokenReceived(backupAuthToken: String) {
                    this@SettingsDialog.registerDevice(backupAuthToken, view.id)
                }
            }
        }
    }

    /**
     * 기기 등록
     */
    private fun registerDevice(backupAuthToken: String?, viewId: Int) {
        // Nothing happens when the device list was never loaded. Otherwise, the limit from the
        // loaded list is passed to AliasInputDialog.
        deviceList?.let {
            val listener: AliasInputDialog.DeviceRegisterListener = object : AliasInputDialog.DeviceRegisterListener {
                override fun onRegister(alias: String) {
                    // The backup token is passed through as received, together with the alias the
                    // user typed.
                    NcSecondaryAuth.registerDevice(backupAuthToken,
                        alias,
                        object : NcCallback {
                            override fun onCompleted(result: NcResult) {
                                // On error, the JSON error dialog is shown with code605. On
                                // success, the completion message is formatted with today's date
                                // in the yyyy.MM.dd pattern followed by a space, and confirming
                                // reloads the device list so the new registration appears.
                                if (result.hasError()) {
                                    CommonErrorDialog.Companion.showJsonErrorDialog(context,
                                        ErrorCodes.instance.code605,
                                        result.getError())
                                } else {
                                    val completeDialog = CommonAlertDialog(context)
                                    val message =
                                        completeDialog.context.getString(R.string.settings_device_register_complete)
                                    val formated =
                                        String.format(message,
                                            SimpleDateFormat("yyyy.MM.dd ").format(Date()))
                                    completeDialog.setContentText(formated)
                                    completeDialog.setPositiveListener { v -> loadDevices() }
                                    completeDialog.setPositiveText(completeDialog.context.getString(
                                        R.string.word_confirm))
                                    completeDialog.show()
                                }
                            }
                        })
                }

                override fun onCancel() {
                    // nothing to do
                }
            }

            val deviceLimit = it.getLimit()
            val inputDialog = AliasInputDialog(context, deviceLimit, listener)
            inputDialog.show()
        }
    }

    /**
     * 기기 등록 정보 로드
     */
    private fun loadDevices() {
        // Device registration applies only to the NCS region. Elsewhere no request is made and
        // deviceList stays null.
        if (Environment2.getRegion() != Region.NCS) {
            return
        }

        NcSecondaryAuth.getDevices(object : NcCallback {
            override fun onCompleted(result: NcResult) {
                // notifyActivityBack runs first, whether the call succeeded or failed.
                notifyActivityBack()

                if (result.isSucceed) {
                    deviceList = Gson().fromJson(
                        result.getData().toString(),
                        DeviceListData::class.java
                    )

                    // An empty list means this account has no registered device, so logout runs
                    // and nothing else is bound. A null list, or null devices, fails this equality
                    // check and processing continues.
                    if (deviceList?.getDevices()?.size == 0) { // 등록된 기기가 없으므로 로그 아웃 요청
                        logout()
                        return
                    }

                    // Only the entry whose id matches this device's id, compared ignoring case,
                    // sets the alias text and switches the register label to registered. With no
                    // match, both labels keep their existing text.
                    deviceList?.getDevices()?.filter {
                        it.getDeviceId().equals(NcSecondaryAuth.getDeviceId(), true)
                    }?.forEach {
                        with(txt_settings_device_alias) {
                            visibility = View.VISIBLE
                            text = it.getDeviceAlias()
                        }
                        txt_settings_device_register.setText(R.string.word_registered)
                    }

                    // Both labels are made visible whether or not an entry matched.
                    with(txt_settings_device_alias) {
                        visibility = View.VISIBLE
                    }
                    with(txt_settings_device_register) {
                        visibility = View.VISIBLE
                    }
                } else {
                    // On failure, the error dialog with code603 is shown and the settings dialog
                    // closes.
                    CommonErrorDialog.Companion.showJsonErrorDialog(
                        context,
                        ErrorCodes.instance.code603,
                        result.getError()
                    )
                    dismiss()
                }
            }
        })
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Audio
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun bindAudioSwitch(enable: Boolean) {
        // Because this listener is set before isChecked, the initial assignment fires it whenever
        // the stored value differs from the switch's current state. That stores the value again,
        // applies it to YetiClient, and can show the toast while streaming.
        switch_settings_audio.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                PreferenceUtil.setEnableAudio(isChecked)
                YetiClient.enableAudio(isChecked)

                // 스트리밍 중에는 토스트 노출
                if (StreamingActivity.hasCardData()) {
                    showChangedLaterToast()
                }
            }
        })
        switch_settings_audio.isChecked = enable
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Logout
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 로그아웃
     */
    private fun logout() {
        // Logs the logout event with fixed category strings before the logout request starts.
        NcLogger.sendCustomLog(
            "select_account",
            "login",
            "logout",
            null,
            null,
            null,
            null,
            true
        )
        notifyActivityRefresh()
        // context is cast to Activity, so this dialog must be built with an Activity context or
        // the cast throws ClassCastException.
        AuthApis.logout(context as Activity, object : AuthApis.ApiCallback {
            override fun onFailure(data: ErrorData?) {
                notifyActivityBack()
            }

            // On success, LoginActivity starts with logged_in set to false and closeActivity runs.
            // On failure, only notifyActivityBack is called.
            override fun onSuccess(response: JSONObject?) {
                notifyActivityBack()
                val intent = Intent(context, LoginActivity::class.java)
                intent.putExtra("logged_in", false)
                context.startActivity(intent)
                closeActivity()
            }
        })
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Toast
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 변경 적용 시기 안내 토스트
     */
    private fun showChangedLaterToast() {
        Toast.makeText(context, R.string.settings_changed_later, Toast.LENGTH_LONG).show()
    }

    /**
     * Matches on the switch id, storing the audio flag and applying it to YetiClient. Unlike the
     * listener in bindAudioSwitch, this path shows no toast.
     */
    override fun onCheckedChanged(v: CompoundButton, enabled: Boolean) {
        when (v.id) {
            R.id.switch_settings_audio -> {
                PreferenceUtil.setEnableAudio(enabled)
                YetiClient.enableAudio(enabled)
            }
        }
    }

    /**
     * Setup step for the inquiry page: it only shows the dialog and attaches no callback.
     */
    object InquiryFunction : (WebViewDialog) -> Unit {
        override fun invoke(p1: WebViewDialog) {
            p1.show()
        }
    }

    override fun onClick(v: View) {
        // Rows that only open a web page assign this variable, and the single show call at the end
        // displays it. Rows that open their own dialogs leave it null.
        var dialog: WebViewDialog? = null

        when (v.id) {
            // 로그아웃
            R.id.txt_settings_logout -> {
                // Confirming runs logout, and cancelling just closes the prompt.
                val dialog = CommonAlertDialog(context)
                dialog.setContentText(dialog.context.getString(R.string.settings_logout_request))
                dialog.setPositiveText(dialog.context.getString(R.string.word_confirm))
                dialog.setNegativeText(dialog.context.getString(R.string.word_cancel))
                dialog.setPositiveListener { logout() }
                dialog.show()
                dialog.show()
            }
            // 앱 업데이트
            R.id.txt_settings_update -> {
                Utils.showAppStore(context)
            }
            R.id.btn_settings_device_register -> {
                // Until the list has loaded, a click only retries loading it, so the user must
                // click again to go further.
                if (deviceList == null) {
                    loadDevices()
                    return
                }
                deviceList?.let { it ->
                    val devices = it.getDevices()
                    // With at least one device, the manage dialog opens. Deleting this device logs
                    // out, and renaming it updates the alias label. With zero devices, the
                    // phone-number check starts instead.
                    if (devices.size > 0) { // 이미 기기 등록된 기기가 하나 이상 있을 때
                        val dialog = DeviceManageDialog(
                            context,
                            it,
                            object : DeviceManageDialog.DeviceManageListener {
                                override fun onMyDeviceDeleted() {
                                    logout()
                                }

                                override fun onMyDeviceAliasChanged(alias: String) {
                                    txt_settings_device_alias.text = alias
                                }
                            })
                        dialog.show()
                    } else {
                        // The clicked view is kept so that its id reaches registerDevice after
                        // authentication.
                        AuthApis.checkPhoneNumberRegistered(context, DeviceRegisterHandler(v))
                    }
                }
            }
            R.id.btn_settings_security_code -> {
                val dialog = SecurityCodeDialog(context)
                dialog.show()
            }
            R.id.btn_settings_agent_device -> {
                val dialog =
                    AgentDeviceManageDialog(context, object : AgentDeviceManageDialog.DeviceAcceptedListener {

                        override fun onAccepted() {
                            // Accepting an agent device closes this dialog only when its context
                            // is GateActivity.
                            if (context is GateActivity) {
                                dismiss()
                            }
                        }
                    })
                dialog.show()
            }
            R.id.btn_settings_faq -> dialog = WebViewDialog(
                context,
                context.getString(R.string.word_faq),
                Environment2.getFaqWebUrl()
            )
            R.id.btn_settings_inquiry -> {
                WebViewDialog.show(
                    context,
                    context.getString(R.string.word_inquiry),
                    Environment2.getCsWebUrl(),
                    InquiryFunction
                )
            }
            R.id.btn_settings_license -> dialog = WebViewDialog(
                context,
                context.getString(R.string.settings_opensource),
                Environment2.getOpenSourceLicenseWebUrl()
            )
            R.id.btn_settings_push -> {
                // Error 4412 from the token lookup still opens push settings, using a
                // PushOptionData built from false. Any other error shows code905 and returns
                // without opening a dialog. On success, the options parsed from the response data
                // are used.
                NcPush.getDeviceTokenInfo {
                    val pushDialog = if (it.hasError()) {
                        if (it.error.optInt("error", 0) == 4412) {
                            // PushSettingsDialog 객체 생성을 위한 임시 데이터 생성
                            val option = PushTokenInfoData.PushOptionData(false)
                            PushSettingsDialog(context, option)
                        } else {
                            CommonErrorDialog.Companion.showJsonErrorDialog(
                                context,
                                ErrorCodes.instance.code905,
                                it.error
                            )
                            return@getDeviceTokenInfo
                        }
                    } else {
                        val tokenInfoData = Gson().fromJson(it.data.toString(),
                            PushTokenInfoData::class.java)
                        PushSettingsDialog(context, tokenInfoData.options)
                    }
                    pushDialog.show()
                }
            }
            R.id.btn_settings_eula -> dialog = WebViewDialog(
                context,
                context.getString(R.string.word_terms),
                Environment2.getTermsUrl()
            )
            R.id.btn_settings_privacy -> dialog = WebViewDialog(
                context,
                context.getString(R.string.word_privacy),
                Environment2.getPrivacyUrl()
            )
            R.id.btn_settings_notice -> dialog = WebViewDialog(
                context,
                context.getString(R.string.word_notice),
                Environment2.getNoticeWebUrl()
            )
            R.id.btn_settings_resolution -> {
                // The chosen level goes through applyResolution, which stores it, applies it and
                // updates the label.
                val selectionListener = { resolution: Int ->
                    applyResolution(resolution)
                }
                val resolutionDialog = ResolutionDialog(context, selectionListener)
                resolutionDialog.show()
            }
        }

        dialog?.show()
    }
}
