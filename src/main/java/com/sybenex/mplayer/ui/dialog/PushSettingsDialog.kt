/*
 * Shows three switches filled from the given options and sends the whole set to NcPush whenever
 * any one of them is flipped. A failed update shows an error dialog; a successful one writes the
 * day and night choices to PreferenceUtil.
 */
package com.sybenex.mplayer.ui.dialog

import android.content.Context
import android.widget.CompoundButton
import com.sybenex.android.mop.NcPush
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.PushTokenInfoData
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenBTTDialog
import kotlinx.android.synthetic.main.dialog_push_settings.*

/**
 * 알림 설정: the device token's push options (notifications at all, promotional messages in the
 * daytime, messages at night). Each switch sends all three as the token's new options; the day and
 * night choices are kept for the next token registration.
 */
class PushSettingsDialog(context: Context, options: PushTokenInfoData.PushOptionData) : BaseFullscreenBTTDialog(context),
    CompoundButton.OnCheckedChangeListener {

    init {
        setContentView(R.layout.dialog_push_settings)
        setDialogTitle(context.getString(R.string.word_push_settings))

        switch_push_settings_push.isChecked = options.pushEnable
        switch_push_settings_day.isChecked = options.dayPushEnable
        switch_push_settings_night.isChecked = options.nightPushEnable
        // The listeners are attached only after the values above are set, so building the dialog
        // sends no update.
        switch_push_settings_push.setOnCheckedChangeListener(this)
        switch_push_settings_day.setOnCheckedChangeListener(this)
        switch_push_settings_night.setOnCheckedChangeListener(this)
    }

    // The switch that changed and its new value are not used; the current state of all three is
    // read instead.
    override fun onCheckedChanged(v: CompoundButton, enabled: Boolean) {
        val day = switch_push_settings_day.isChecked
        val night = switch_push_settings_night.isChecked
        val options = Utils.getPushOptions(day, night)
        // The master switch goes as 1 or 0 under push_enable, added to the map built from day and
        // night.
        options["push_enable"] = if (switch_push_settings_push.isChecked) 1 else 0

        NcPush.updateDeviceTokenOptions(options) {
            if (it.hasError()) {
                // On failure nothing is written to preferences.
                CommonErrorDialog.Companion.showJsonErrorDialog(context, ErrorCodes.instance.code905, it.error)
            } else {
                // Day and night are stored only after the server has accepted them; push_enable is
                // not stored here.
                PreferenceUtil.putDayPushEnable(day)
                PreferenceUtil.putNightPushEnable(night)
            }
        }
    }
}
