/*
 * Shows the registered devices as list rows, each with alias, registration date, a marker on the
 * current device's row, and buttons to rename or delete that device. A rename goes from the alias
 * dialog to NcSecondaryAuth.updateDeviceAlias. A delete goes from a confirm dialog to
 * NcSecondaryAuth.unregisterDevice, then to a notice dialog whose button removes the row and calls
 * DeviceChangedListener. The companion object holds static state that every adapter instance
 * shares: the row position and button id of the last opened dialog, and a flag that lets a rebound
 * row click that button again.
 */
package com.sybenex.mplayer.ui.gate

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.github.b1uec0in.josaformatter.KoreanUtils
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.NcSecondaryAuth
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.DeviceData
import com.sybenex.mplayer.ui.activity.BaseActivity
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.mplayer.ui.dialog.ConfirmDialog
import com.sybenex.mplayer.ui.dialog.DeviceAliasChangeDialog
import com.sybenex.yetisdk.YetiClient

class DeviceDetailAdapter(private val context: Context, private val deviceChangedListener: DeviceChangedListener) :
        BaseAdapter() {
    /**
     * Replaced by reference in setDevices and not copied, so rows removed by
     * DeleteConfirmClickListener also disappear from the caller's list.
     */
    private var devices: MutableList<DeviceData> = ArrayList()
    private var deletedNoticeDialog: Dialog? = null
    /**
     * Set by DeleteClickListener before it calls showPendingDialog, which reads the dialog back
     * from here.
     */
    private var deleteDialog: Dialog? = null

    /**
     * 기기 정보가 변경 되면 관련 리스너치를 호출 한다.
     */
    interface DeviceChangedListener {
        /**
         * 현재 기기가 삭제 되었을때
         */
        fun onSelfDeleted()

        /**
         * 다른 기기가 삭제 되었을때
         */
        fun onDeviceDeleted(deviceData: DeviceData)

        /**
         * 기기 별칭이 변경 되었을 때
         */
        fun onAliasChanged(deviceData: DeviceData)
    }

    /**
     * Redraws every row at once from the given list.
     */
    fun setDevices(items: MutableList<DeviceData>) {
        devices = items
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any {
        return devices[position]
    }

    /**
     * Ids are positions, so a row's id changes when a row before it is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getItemView(position, convertView)
    }

    /**
     * 기기 리스트 아이템 뷰
     */
    private fun getItemView(position: Int, convertView: View?): View {
        // A recycled row keeps its old listeners until they are replaced below, so every field and
        // listener must be bound again on each call.
        val v = convertView ?: Utils.getViewInstance(context, R.layout.list_device_manage_item)

        val itemData = devices[position]

        val aliasText = v.findViewById<TextView>(R.id.txt_device_manage_item_alias)
        val registeredText = v.findViewById<TextView>(R.id.txt_device_manage_item_registered_date)
        val txtMyDevice = v.findViewById<TextView>(R.id.txt_device_manage_item_status)
        val changButton = v.findViewById<View>(R.id.txt_device_manage_item_name_change)
        val deleteButton = v.findViewById<View>(R.id.txt_device_manage_item_delete)

        aliasText.text = itemData.deviceAlias
        registeredText.text = Utils.getSimpleFromFullDate(itemData.registeredDate)
        // The status marker shows only on the row whose deviceId matches the current device id,
        // ignoring case.
        txtMyDevice.visibility =
                (if (itemData.deviceId.equals(NcSecondaryAuth.getDeviceId(), ignoreCase = true)) View.VISIBLE else View.GONE)
        changButton.setOnClickListener(AliasChangeClickListener(itemData, changButton, this, v, position))
        deleteButton.setOnClickListener(DeleteClickListener(itemData, deleteButton, this, v, position))

        // When the row at pendingClickPosition is bound again while pendingViewId is still set, a
        // click on the same button is posted 100 ms later. DeferredClickRunner performs it only
        // while autoClickPending is true.
        if (pendingViewId != null && pendingClickPosition != null && pendingClickPosition == position) {
            val buttonView = v.findViewById<View>(pendingViewId!!)
            Handler().postDelayed(DeferredClickRunner(buttonView), 100)
        }
        return v
    }

    private class AliasChangeClickListener constructor(
        private val data: DeviceData, private val button: View,
        private val adapter: DeviceDetailAdapter, private val itemView: View, private val position: Int
    ) : View.OnClickListener {
        /**
         * Opens the alias dialog with the current alias. The dialog's callback sends the new alias
         * to the server, and the row changes only after that call succeeds.
         */
        override fun onClick(v: View) {
            val midDialog = DeviceAliasChangeDialog(
                adapter.context,
                data.deviceAlias
            ) { alias ->
                // 별칭 업데이트
                NcSecondaryAuth.updateDeviceAlias(data.deviceId, alias, object : NcCallback {
                    override fun onCompleted(result: NcResult) {
                        if (result.isSucceed) {
                            // Changes the DeviceData object that the list holds, so the row shows
                            // the new alias after redrawing without reloading the list.
                            data.deviceAlias = alias
                            adapter.notifyDataSetChanged()

                            adapter.deviceChangedListener.onAliasChanged(data)

                            // 현재 기기 처리
                            if (data.deviceId.equals(NcSecondaryAuth.getDeviceId(), ignoreCase = true)) {
                                // SDK 에 현재 기기 별칭을 반영한다
                                YetiClient.setDeviceAlias(alias)
                            }
                        } else {
                            // show error dialog
                            CommonErrorDialog.Companion.showJsonErrorDialog(
                                adapter.context,
                                ErrorCodes.deviceAliasChangeError(),
                                result.error
                            )
                        }
                    }
                })
            }
            // showPendingDialog sets this same listener again before showing the dialog.
            midDialog.setOnDismissListener(DeviceDetailCompanion.ResetOnDismissListener)

            DeviceDetailCompanion.showPendingDialog(position, midDialog, button.id)

        }
    }

    private class DeleteClickListener constructor(
        private val data: DeviceData, private val button: View,
        private val adapter: DeviceDetailAdapter, private val itemView: View, private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Read once here and passed to UnregisterClickListener, so the notice dialog and the
            // self-or-other check both use the id from the time of the click.
            val myDeviceId = NcSecondaryAuth.getDeviceId()

            CommonAlertDialog(adapter.context).apply {
                var content = 0
                setTitleText(context.getString(R.string.word_guide))
                // With no current device id, the dialog gets no delete button text and only tells
                // the user the device isn't registered.
                if (myDeviceId == null) {
                    // current device is not registered
                    content = R.string.device_manage_delete_fail_not_registered
                    setContentText(context.getString(content))
                } else {
                    // Deleting the current device warns of logout. Deleting any other device warns
                    // that it must register again.
                    if (data.deviceId.equals(myDeviceId, ignoreCase = true)) {
                        // case of logout
                        content = R.string.device_manage_will_logout
                    } else {
                        // case of login needed
                        content = R.string.device_manage_register_again
                    }
                    setContentText(context.getString(content))
                    setPositiveText(context.getString(R.string.word_delete))
                }
                setNegativeText(context.getString(R.string.word_cancel))
                setPositiveListener(UnregisterClickListener(this, this@DeleteClickListener, myDeviceId))
                setOnDismissListener(DeviceDetailCompanion.ClearOnDismissListener)

                // Stored on the adapter so showPendingDialog can show this dialog below.
                adapter.deleteDialog = this
            }

            // Remembers this row and button, then shows the dialog.
            DeviceDetailCompanion.showPendingDialog(position, adapter.deleteDialog, button.id)
        }

        private class UnregisterClickListener constructor(
            private val dialog: CommonAlertDialog,
            private val deleteListener: DeleteClickListener,
            private val deviceId: String?
        ) : View.OnClickListener {
            /**
             * Shows a progress indicator only when the dialog's context is a BaseActivity, and
             * hides it in the callback under the same check.
             */
            override fun onClick(v: View) {
                if (dialog.context is BaseActivity) {
                    (dialog.context as BaseActivity).showProgressWithCancelable(true, false)
                }

                // unregisterDevice takes a list, and here it always holds exactly one id, the id
                // of this row.
                val ary = ArrayList<String>()
                ary.add(deleteListener.data.deviceId)
                NcSecondaryAuth.unregisterDevice(ary, object : NcCallback {
                    override fun onCompleted(result: NcResult) {
                        if (dialog.context is BaseActivity) {
                            (dialog.context as BaseActivity).hideProgress()
                        }

                        // The row stays in the list until the user confirms the notice; only
                        // DeleteConfirmClickListener removes it.
                        if (result.isSucceed) {
                            // show guide
                            deleteListener.adapter.showDeletedNotice(deviceId!!, deleteListener.data)
                        } else {
                            // show error dialog
                            CommonErrorDialog.Companion.showJsonErrorDialog(
                                dialog.context,
                                ErrorCodes.deviceUnregisterError(),
                                result.error
                            )
                        }
                    }
                })
            }

        }

    }

    /**
     * Builds and shows the notice that a device was deleted, keeping it in deletedNoticeDialog.
     */
    private fun showDeletedNotice(myDeviceId: String, data: DeviceData) {
        deletedNoticeDialog = ConfirmDialog(context).apply {
            // BackKeyListener consumes the back key, so back doesn't close the notice.
            setOnKeyListener(DeviceDetailCompanion.BackKeyListener)
            // Fills the device alias into the deleted-notice string resource.
            var content =
                    SpannableString(KoreanUtils.format(this@DeviceDetailAdapter.context.getString(R.string.device_manage_deleted), data.deviceAlias))
            // Bolds characters 0 up to the alias length; for an alias "Office PC" (9 characters)
            // that is indices 0 to 9 of the formatted text.
            content.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                data.deviceAlias.length,
                0
            )
            setContent(content)
            setPositiveText(context.getString(R.string.word_confirm))
            setPositiveListener(DeleteConfirmClickListener(this, this@DeviceDetailAdapter, content, data, myDeviceId))
            show()
        }
    }

    private class DeleteConfirmClickListener constructor(
        private val dialog: ConfirmDialog, private val adapter: DeviceDetailAdapter,
        private val content: SpannableString, private val data: DeviceData, private val myDeviceId: String
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            // Removes the item equal to this DeviceData from the adapter's list, then redraws.
            adapter.devices.remove(data)
            adapter.notifyDataSetChanged()

            // 기기 변경 리스너 콜백
            if (myDeviceId.equals(data.deviceId, ignoreCase = true)) {
                adapter.deviceChangedListener.onSelfDeleted()
            } else {
                adapter.deviceChangedListener.onDeviceDeleted(data)
            }
        }
    }

    /**
     * Everything here is static, so one pending dialog or click state is shared by all adapter
     * instances.
     */
    companion object DeviceDetailCompanion {

        private val TAG = DeviceDetailAdapter::class.java.simpleName

        /**
         * Keeps pendingViewId while an automatic click is still pending, so the next bind of the
         * row can still find the button.
         */
        private object ResetOnDismissListener : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                if (!autoClickPending) {
                    pendingViewId = null
                }
            }
        }

        /**
         * Clears the button id, so getItemView schedules no further click.
         */
        private object ClearOnDismissListener : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                pendingViewId = null
            }
        }

        /**
         * Returns true only for the back key, which consumes it; every other key goes on to the
         * dialog.
         */
        private object BackKeyListener : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        }

        /**
         * Runs once per scheduled click. It clicks only while autoClickPending is set, and clears
         * the flag afterwards so a later bind doesn't click again.
         */
        private class DeferredClickRunner constructor(private val view: View) : Runnable {
            override fun run() {
                if (autoClickPending) {
                    view.performClick()
                    autoClickPending = false
                }
            }
        }

        /**
         * Together with pendingClickPosition, tells getItemView which row and button to click
         * again.
         */
        private var pendingViewId: Int? = null
        private var pendingClickPosition: Int? = null
        private var lastDialog: Dialog? = null
        private var autoClickPending: Boolean = false

        /**
         * Records the row position and dialog and replaces the dialog's dismiss listener with
         * ResetOnDismissListener before showing it. A null dialog only updates the recorded state.
         */
        private fun showPendingDialog(position: Int, dialog: Dialog?, viewId: Int) {
            pendingClickPosition = position
            lastDialog = dialog
            dialog?.setOnDismissListener(ResetOnDismissListener)
            dialog?.show()

            // Set after show(), and kept until a dismiss listener clears it.
            pendingViewId = viewId
        }
    }
}
