/*
 * Full-screen dialog that, as soon as it is built, requests the agent device list from YetiClient
 * and fills a ListView from the reply. The handler reveals the container, parses each device into
 * DeviceData, keeps the list and limit in a DeviceListData, and binds them to a
 * DeviceManageAdapter with a footer showing the limit. Adapter callbacks refresh the count and put
 * a GateActivity host into loading, and deleting an accepted device closes the dialog and notifies
 * the listener. A request error shows the CODE_822 dialog.
 */
package com.sybenex.mplayer.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.sybenex.mplayer.R
import com.sybenex.mplayer.ViewIds
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.DeviceData
import com.sybenex.mplayer.model.DeviceListData
import com.sybenex.mplayer.ui.activity.GateActivity
import com.sybenex.mplayer.ui.dialog.base.FullscreenRtlDialog
import com.sybenex.mplayer.ui.gate.DeviceManageAdapter
import com.sybenex.yetisdk.YetiClient
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.ErrorData2
import org.json.JSONObject

/**
 * listener may be null; it is told only when an accepted device is deleted.
 */
class AgentDeviceManageDialog(context: Context, private val listener: DeviceAcceptedListener?)
    : FullscreenRtlDialog(context) {
    companion object {
        private val TAG = AgentDeviceManageDialog::class.java.simpleName
    }

    interface DeviceAcceptedListener {
        fun onAccepted()
    }

    init {
        setContentView(R.layout.dialog_device_manage)
        setDialogTitle(context.getString(R.string.word_agent_device))

        // Everything below runs in the reply handler, so the list is filled only after YetiClient
        // answers.
        YetiClient.getSecurityCodeForSession(object : MessageListener {
            override fun handleMessage(result: JSONObject) {
                findViewById<LinearLayout>(ViewIds.container).let {
                    it.visibility = View.VISIBLE
                }

                // The !! operators throw if "Devices", its "Value" array or "ExceedCount" is
                // missing; a missing "content" gives a limit of 0.
                val deviceList = result.optJSONObject("Devices")!!.optJSONArray("Value")!!
                val limit = result.optJSONObject("ExceedCount")!!.optInt("content")

                DeviceListData().let {
                    ArrayList<DeviceData>().let { items ->
                        for (i in IntRange(0, deviceList.length() - 1)) {
                            // Entries that are not JSON objects are skipped; each kept entry also
                            // needs an "Accepted" object, where content 1 means accepted and a
                            // missing value counts as not accepted.
                            deviceList.optJSONObject(i)?.let { json ->
                                items.add(
                                    DeviceData(
                                        json.optString("AgentDeviceId"),
                                        json.optString("AgentDeviceAlias"),
                                        json.optString("AppDeviceId"),
                                        json.optString("AppDeviceAlias"),
                                        json.optJSONObject("Accepted")!!.optInt("content", 0) == 1,
                                        Utils.getLocalDateString(json.optString("RegDate")),
                                        false
                                    )
                                )
                            }
                        }

                        it.devices = items
                    }

                    it.limit = limit

                    Utils.getViewInstance(context as Activity, R.layout.list_device_manage_item_footer).let { footer ->
                        footer.findViewById<TextView>(R.id.footer_device_limit).apply {
                            // The same limit fills both placeholders of the notice, e.g. a limit
                            // of 3 puts 3 in both places.
                            text = String.format(context.getString(R.string.agent_device_manage_limit_notice), it.limit, it.limit)
                        }

                        DeviceManageAdapter(context, object : DeviceManageAdapter.DeviceChangedListener {
                            override fun onDeviceDeleted(deviceData: DeviceData) {
                                // The count is re-read from it.devices at each deletion rather
                                // than stored.
                                findViewById<TextView>(ViewIds.txt_device_count).apply {
                                    text = String.format(
                                        context.getString(R.string.device_manage_connected_count),
                                        it.devices.size
                                    )
                                }

                                (context as? GateActivity)?.let { gate ->
                                    gate.setLoading()

                                    // Only deleting an accepted device closes the dialog and calls
                                    // the listener, and only when the host is a GateActivity.
                                    if (deviceData.isAccepted) {
                                        this@AgentDeviceManageDialog.dismiss()
                                        listener?.onAccepted()
                                    }
                                }
                            }

                            // A rename only shows the loading state; the count text is not touched
                            // here.
                            override fun onDeviceRenamed(deviceData: DeviceData) {
                                (context as? GateActivity)?.setLoading()
                            }

                        }).run {
                            findViewById<ListView>(ViewIds.list_device_manage).apply {
                                adapter = this@run
                            }

                            findViewById<ListView>(ViewIds.list_device_manage).apply {
                                addFooterView(footer)
                            }

                            findViewById<TextView>(ViewIds.txt_device_count).apply {
                                text = String.format(
                                    context.getString(R.string.device_manage_connected_count),
                                    it.devices.size
                                )
                            }

                            // The parsed list reaches the adapter only after the count text has
                            // been set from the same list.
                            setItems(it.devices)
                        }
                    }
                }
            }

            // Request failures only show the CODE_822 dialog; no list is built.
            override fun handleEvent(error: ErrorData2) {
                CommonErrorDialog.Companion.showYetiErrorDialog(context, ErrorCodes.CODE_822, error)
            }
        })
    }
}
