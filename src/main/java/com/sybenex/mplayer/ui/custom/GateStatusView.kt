/*
 * Shows a status card whose title, optional body text and action button change with the integer
 * passed to updateStatus. The init block inflates layout_gate_status once, and every later call
 * looks views up by ID inside it and rewrites their text, visibility and click listeners. Action
 * taps either run the owner's onRefresh callback or open a dialog, and the FAQ button opens a
 * WebViewDialog. Links in the body text use the nested ActionClickableSpan.
 */
package com.sybenex.mplayer.ui.custom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.model.Region
import com.sybenex.mplayer.ui.dialog.AgentDeviceManageDialog
import com.sybenex.mplayer.ui.dialog.WebViewDialog
import com.sybenex.mplayer.ui.dialog.SecurityCodeDialog

class GateStatusView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0)
: FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Set by the owner; the action button in statuses -1 and 0 invokes it, and a null value makes
     * those taps do nothing.
     */
    var onRefresh: (() -> Unit)? = null

    init {
        // The inflated layout must contain every ID looked up below, since each lookup result is
        // used without a null check.
        addView(Utils.getViewInstance(context, R.layout.layout_gate_status))

        findViewById<ClickableFrameLayout>(R.id.btn_gate_status_faq)
                .setOnClickListener {
                    WebViewDialog(context, "FAQ", Environment2.getCsWebUrl()).show()
                }
    }

    /**
     * Only -1, 0, 2 and 3 have branches; any other value keeps the title, body and action listener
     * from the previous call and only reinstalls the FAQ listener. Each branch replaces the action
     * button's listener, so the last call decides what a tap does.
     */
    fun updateStatus(status: Int) {
        when (status) {
            -1 -> {
                findViewById<TextView>(R.id.txt_gate_status_title)
                        .setText(R.string.card_device_status_should_start_game)
                findViewById<TextView>(R.id.txt_gate_status_content)
                        .visibility = View.GONE
                findViewById<TextView>(R.id.txt_gate_status_user_action)
                        .setText(R.string.card_device_status_should_start_game_action)

                findViewById<ClickableFrameLayout>(R.id.btn_gate_status_user_action)
                        .setOnClickListener {
                            onRefresh?.invoke()
                        }
            }
            0 -> {
                val title = context.getString(R.string.card_device_status_agent_install)
                // The body is the fixed install text followed by a region-specific string; only
                // Region.NCS picks the _ncs variant, and every other region gets the _asm one.
                val content = context.getString(R.string.card_device_status_agent_install_content) +
                        context.getString(
                                if (Environment2.getRegion() === Region.NCS)
                                    R.string.card_device_status_agent_install_url_ncs
                                else
                                    R.string.card_device_status_agent_install_url_asm
                        )
                // Everything from the first "https" to the end counts as the link: for a
                // 40-character body with "https" at index 25, url is the last 15 characters and
                // both spans cover 25 until 40. With no "https", indexOf returns -1 and substring
                // throws StringIndexOutOfBoundsException.
                val urlStartIndex = content.indexOf("https")

                val url = content.substring(urlStartIndex)
                val clickableSpan = ActionClickableSpan(handler = {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                }, underlined = true)

                findViewById<TextView>(R.id.txt_gate_status_title).run {
                    text = title
                }
                findViewById<TextView>(R.id.txt_gate_status_content).run {
                    // A ClickableSpan only receives taps when the TextView uses
                    // LinkMovementMethod; without it the link would be drawn but do nothing.
                    movementMethod = LinkMovementMethod.getInstance()
                    // Reset here because status -1 hides this view and the same view is reused
                    // across calls.
                    visibility = View.VISIBLE

                    val text = SpannableString(content)
                    text.setSpan(clickableSpan, urlStartIndex, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(
                            ForegroundColorSpan(Color.parseColor("#9398aa")),
                            urlStartIndex, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setText(text)
                }
                findViewById<TextView>(R.id.txt_gate_status_user_action)
                        .setText(R.string.card_device_status_agent_install_action)

                findViewById<ClickableFrameLayout>(R.id.btn_gate_status_user_action).run {
                    setOnClickListener {
                        onRefresh?.invoke()
                    }
                }
            }
            2 -> {
                findViewById<TextView>(R.id.txt_gate_status_title)
                        .setText(R.string.card_device_status_security_code)
                findViewById<TextView>(R.id.txt_gate_status_content)
                        .visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_gate_status_content)
                        .setText(R.string.card_device_status_security_code_content)
                findViewById<TextView>(R.id.txt_gate_status_user_action)
                        .setText(R.string.card_device_status_security_code_action)

                findViewById<ClickableFrameLayout>(R.id.btn_gate_status_user_action)
                        .setOnClickListener {
                            SecurityCodeDialog(context).show()
                        }
            }
            3 -> {
                findViewById<TextView>(R.id.txt_gate_status_title).run {
                    text = String.format(
                            this@GateStatusView.context.getString(R.string.card_device_status_max_devices),
                            Environment2.getRegisteredDeviceLimit())
                }
                findViewById<TextView>(R.id.txt_gate_status_content).run {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.txt_gate_status_content)
                        .setText(R.string.card_device_status_max_devices_content)
                findViewById<TextView>(R.id.txt_gate_status_user_action)
                        .setText(R.string.card_device_status_max_devices_action)

                findViewById<ClickableFrameLayout>(R.id.btn_gate_status_user_action)
                        .setOnClickListener {
                            AgentDeviceManageDialog(context, null).show()
                        }
            }
        }

        findViewById<ClickableFrameLayout>(R.id.btn_gate_status_faq)
                .setOnClickListener {
                    WebViewDialog(context, "FAQ", Environment2.getCsWebUrl()).show()
                }
    }

    /**
     * Runs the given handler on tap; with underlined true it keeps ClickableSpan's default drawing
     * of link colour and underline, otherwise it only turns the underline off and leaves the text
     * colour untouched.
     */
    class ActionClickableSpan(private val handler: () -> Unit,
                              private val underlined: Boolean): ClickableSpan() {
        override fun onClick(widget: View) {
            handler()
        }

        override fun updateDrawState(ds: TextPaint) {
            if (underlined) {
                super.updateDrawState(ds)
            }
            else {
                ds.isUnderlineText = false
            }
        }
    }

}
