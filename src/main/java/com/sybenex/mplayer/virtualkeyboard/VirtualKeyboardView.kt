/*
 * Builds an on-screen desktop-style keyboard as a custom FrameLayout and reports which keys the
 * user has toggled. At construction the layout is inflated, then initKeys registers twelve row
 * containers and fills them through addKey and addSpacer, which size each view by layout weight.
 * Each key's click handler toggles that key in selectedKeys, an ordered map from key to an action
 * that restores its unselected colours and icon, and passes the current selection to the listener
 * set by setInputListener. At most two keys can be selected through taps; clearSelection runs the
 * stored restore actions, empties the map and re-enables clicks.
 */
package com.sybenex.mplayer.virtualkeyboard

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import com.sybenex.mplayer.R

class VirtualKeyboardView : FrameLayout {

    /**
     * Receives the selected keys as an array in the order they were chosen, after each selection
     * change made by a tap.
     */
    private var inputListener: ((Array<VirtualKey>) -> Unit)? = null
    /**
     * When false, taps still vibrate but leave the selection unchanged; clearSelection sets it
     * back to true.
     */
    var clickEnabled = true

    /**
     * Maps each grid slot to the row that keys for that slot are added to; filled by initKeys.
     */
    private val keyContainers = HashMap<KeyGridSlot, ViewGroup>()
    /**
     * Maps each selected key to the action that gives it back its idle look; insertion order keeps
     * the order of taps, which is the order the listener sees.
     */
    private val selectedKeys = LinkedHashMap<VirtualKey, () -> Unit>()
    /**
     * Set in the two-argument constructor before inflation, and read by every inflater, vibrator,
     * resource and drawable lookup in this class.
     */
    internal var context: Context

    companion object {
        /**
         * Parsed once and shared by all instances: gray for idle labels, dark for idle cards,
         * brown for a selected card and white for its labels.
         */
        private val colorWhite = Color.parseColor("#ffffff")
        private val colorGray = Color.parseColor("#9398aa")
        private val colorBrown = Color.parseColor("#bb9569")
        private val colorDark = Color.parseColor("#333b44")

        /**
         * These getters let other code match the keyboard's colours.
         */
        fun getColorWhite(): Int {
            return colorWhite
        }

        fun getColorGray(): Int {
            return colorGray
        }

        fun getColorBrown(): Int {
            return colorBrown
        }

        fun getColorDark(): Int {
            return colorDark
        }
    }

    constructor(context: Context) : this(context, null) {
        this.context = context
    }

    /**
     * Inflation must come before initKeys, because initKeys finds the row containers by id among
     * the children that inflate attaches to this view.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        this.context = context

        FrameLayout.inflate(this.context, R.layout.layout_virtual_keyboard, this)

        initKeys()
    }

    /**
     * clearSelection does not call this listener, so no empty selection is reported when the
     * selection is cleared that way.
     */
    fun setInputListener(inputListener: (Array<VirtualKey>) -> Unit) {
        this.inputListener = inputListener
    }

    /**
     * Adds an empty view that takes a share of the row's width but has no click handling, used for
     * gaps such as the 0.5 weights between the F-key groups.
     */
    private fun addSpacer(slot: KeyGridSlot, weight: Float) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val keyView = inflater.inflate(R.layout.layout_empty, null, false)

        keyContainers[slot]?.addView(keyView)

        // Width 0 with a weight lets the row split its width by weight; every column-1 row sums to
        // 14.5, e.g. row 2 is thirteen keys of 1 plus 1.5 for backspace, so key edges line up
        // between rows and Esc gets 1/14.5 of its row.
        val keyParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        keyParams.weight = weight
        keyView.layoutParams = keyParams
    }

    /**
     * Builds one key view, puts it in the slot's row and wires its toggle behaviour. icons, when
     * given, holds two drawable names: index 0 for the idle image and index 1 for the selected
     * one, and the image then replaces the text block. A null textSize keeps the layout's text
     * size; a null subLabel hides the second line and centres the label.
     */
    private fun addKey(slot: KeyGridSlot, weight: Float, label: String, code: String, type: KeyType, textSize: Float?, subLabel: String?, icons: Array<String>?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val keyView = inflater.inflate(R.layout.layout_key, null, false)

        val card = keyView.findViewById<CardView>(R.id.layout_key_card)
        val img = keyView.findViewById<ImageView>(R.id.img_key_name)
        val layout = keyView.findViewById<ViewGroup>(R.id.layout_key_name)
        val txt = keyView.findViewById<TextView>(R.id.txt_key_name)
        val txtSub = keyView.findViewById<TextView>(R.id.txt_key_name_sub)


        // Reads index 1 before any size check, so an icons array with fewer than two names throws
        // here.
        val resId = icons?.get(1)
        // The click handler looks this value up in selectedKeys, so selection is tracked by
        // VirtualKey's equality rather than by view.
        val key = VirtualKey(label, code, resId)

        if (icons != null) {
            layout.visibility = View.GONE
            img.visibility = View.VISIBLE
            img.setImageResource(ResourceLookup.getDrawableId(context, icons[0]))
        }

        txt.text = label
        txt.setTextColor(colorGray)
        txt.tag = code

        if (textSize != null) {
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }

        // The safe call drops the key silently if the slot has no container; initKeys registers
        // every slot before adding keys.
        keyContainers[slot]?.addView(keyView)

        if (subLabel == null) {
            txtSub.visibility = View.GONE
            txt.gravity = Gravity.CENTER
        } else {
            txtSub.text = subLabel
            txtSub.setTextColor(colorGray)
        }

        val keyParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        keyParams.weight = weight

        val cardParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The card fills the key view minus a 1dp margin on each side, which leaves the visible
        // gaps between neighbouring keys.
        cardParams.setMargins(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1))

        keyView.layoutParams = keyParams
        card.layoutParams = cardParams

        // Vibrates for 10 ms on every tap, before the clickEnabled check; API 26 and later use
        // VibrationEffect, older versions the plain duration overload.
        card.setOnClickListener {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(10)
                }
            }

            if (!clickEnabled) return@setOnClickListener
            // Tapping a selected key deselects it: its restore action resets the colours, it is
            // removed and the listener gets the remaining keys, e.g. with [ctrl, c] selected,
            // tapping Ctrl reports [c].
            if (selectedKeys.containsKey(key)) {
                selectedKeys[key]?.invoke()
                selectedKeys.remove(key)
                inputListener?.invoke(selectedKeys.keys.toTypedArray())
                if (icons != null) {
                    img.setImageResource(ResourceLookup.getDrawableId(context, icons[0]))
                }
            } else {
                // A new key is accepted only while fewer than two are selected; with two already
                // chosen the when has no matching branch and the tap changes nothing.
                when (selectedKeys.size) {
                    0, 1 -> {
                        // Stored action that restores the key's unselected look
                        selectedKeys[key] = {
                            card.setCardBackgroundColor(colorDark)
                            txt.setTextColor(colorGray)
                            txtSub.setTextColor(colorGray)

                            if (key.resourceName != null) {
                                img.setImageResource(ResourceLookup.getDrawableId(context, icons?.get(0)))
                            }
                        }

                        // The restore action is stored before recolouring and before the listener
                        // call, so the array already ends with this key, e.g. tapping Ctrl then C
                        // reports [ctrl] and then [ctrl, c].
                        card.setCardBackgroundColor(colorBrown)
                        txt.setTextColor(colorWhite)
                        txtSub.setTextColor(colorWhite)
                        inputListener?.invoke(selectedKeys.keys.toTypedArray())
                        if (icons != null) {
                            img.setImageResource(ResourceLookup.getDrawableId(context, icons[1]))
                        }
                    }
                }
            }
        }

        // Every key starts on the dark idle card with gray labels, the same look its restore
        // action reapplies.
        card.setCardBackgroundColor(colorDark)
    }

    /**
     * Scales by display density and truncates, e.g. 1dp at density 2.625 gives 2.625, which
     * becomes 2 px.
     */
    private fun dpToPx(dp: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()
    }

    /**
     * All twelve containers are registered before any addKey or addSpacer call, since both look up
     * their row in keyContainers. C2R4 is registered but gets no keys.
     */
    private fun initKeys() {
        keyContainers[KeyGridSlot.C1R1] = findViewById<LinearLayout>(R.id.layout_keyboard_c1r1)
        keyContainers[KeyGridSlot.C1R2] = findViewById<LinearLayout>(R.id.layout_keyboard_c1r2)
        keyContainers[KeyGridSlot.C1R3] = findViewById<LinearLayout>(R.id.layout_keyboard_c1r3)
        keyContainers[KeyGridSlot.C1R4] = findViewById<LinearLayout>(R.id.layout_keyboard_c1r4)
        keyContainers[KeyGridSlot.C1R5] = findViewById<LinearLayout>(R.id.layout_keyboard_c1r5)
        keyContainers[KeyGridSlot.C1R6] = findViewById<LinearLayout>(R.id.layout_keyboard_c1r6)

        keyContainers[KeyGridSlot.C2R1] = findViewById<LinearLayout>(R.id.layout_keyboard_c2r1)
        keyContainers[KeyGridSlot.C2R2] = findViewById<LinearLayout>(R.id.layout_keyboard_c2r2)
        keyContainers[KeyGridSlot.C2R3] = findViewById<LinearLayout>(R.id.layout_keyboard_c2r3)
        keyContainers[KeyGridSlot.C2R4] = findViewById<LinearLayout>(R.id.layout_keyboard_c2r4)
        keyContainers[KeyGridSlot.C2R5] = findViewById<LinearLayout>(R.id.layout_keyboard_c2r5)
        keyContainers[KeyGridSlot.C2R6] = findViewById<LinearLayout>(R.id.layout_keyboard_c2r6)
        //Column 1 Row 1
        addKey(KeyGridSlot.C1R1, 1f, "Esc", "esc", KeyType.ACTION, null, null, null)
        addSpacer(KeyGridSlot.C1R1, 0.5f)
        addKey(KeyGridSlot.C1R1, 1f, "F1", "f1", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F2", "f2", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F3", "f3", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F4", "f4", KeyType.FUNCTION, null, null, null)
        addSpacer(KeyGridSlot.C1R1, 0.5f)
        addKey(KeyGridSlot.C1R1, 1f, "F5", "f5", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F6", "f6", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F7", "f7", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F8", "f8", KeyType.FUNCTION, null, null, null)
        addSpacer(KeyGridSlot.C1R1, 0.5f)
        addKey(KeyGridSlot.C1R1, 1f, "F9", "f9", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F10", "f10", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F11", "f11", KeyType.FUNCTION, null, null, null)
        addKey(KeyGridSlot.C1R1, 1f, "F12", "f12", KeyType.FUNCTION, null, null, null)

        //Column 1 Row 2
        addKey(KeyGridSlot.C1R2, 1f, "`", "`", KeyType.TEXT, null, "~", null)
        addKey(KeyGridSlot.C1R2, 1f, "1", "1", KeyType.TEXT, null, "!", null)
        addKey(KeyGridSlot.C1R2, 1f, "2", "2", KeyType.TEXT, null, "@", null)
        addKey(KeyGridSlot.C1R2, 1f, "3", "3", KeyType.TEXT, null, "#", null)
        addKey(KeyGridSlot.C1R2, 1f, "4", "4", KeyType.TEXT, null, "$", null)
        addKey(KeyGridSlot.C1R2, 1f, "5", "5", KeyType.TEXT, null, "%", null)
        addKey(KeyGridSlot.C1R2, 1f, "6", "6", KeyType.TEXT, null, "^", null)
        addKey(KeyGridSlot.C1R2, 1f, "7", "7", KeyType.TEXT, null, "&", null)
        addKey(KeyGridSlot.C1R2, 1f, "8", "8", KeyType.TEXT, null, "*", null)
        addKey(KeyGridSlot.C1R2, 1f, "9", "9", KeyType.TEXT, null, "(", null)
        addKey(KeyGridSlot.C1R2, 1f, "0", "0", KeyType.TEXT, null, ")", null)
        addKey(KeyGridSlot.C1R2, 1f, "-", "-", KeyType.TEXT, null, "_", null)
        addKey(KeyGridSlot.C1R2, 1f, "=", "=", KeyType.TEXT, null, "+", null)
        // Backspace is the only key given icons, so it shows an image instead of its text and
        // switches to the selected image while chosen.
        addKey(KeyGridSlot.C1R2, 1.5f, "\u232b", "backspace", KeyType.ACTION, null, null, arrayOf("btn_controller_key_back", "btn_controller_key_back_selected"))

        //Column 1 Row 3
        addKey(KeyGridSlot.C1R3, 1.5f, "Tab", "tab", KeyType.ACTION, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "Q", "q", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "W", "w", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "E", "e", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "R", "r", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "T", "t", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "Y", "y", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "U", "u", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "I", "i", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "O", "o", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "P", "p", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R3, 1f, "[", "[", KeyType.TEXT, null, "{", null)
        addKey(KeyGridSlot.C1R3, 1f, "]", "]", KeyType.TEXT, null, "}", null)
        addKey(KeyGridSlot.C1R3, 1f, "\\", "\\", KeyType.TEXT, null, "|", null)

        //Column 1 Row 4
        addKey(KeyGridSlot.C1R4, 2f, "Caps\nLock", "capslock", KeyType.ACTION, 9f, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "A", "a", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "S", "s", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "D", "d", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "F", "f", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "G", "g", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "H", "h", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "J", "j", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "K", "k", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, "L", "l", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R4, 1f, ";", ";", KeyType.TEXT, null, ":", null)
        addKey(KeyGridSlot.C1R4, 1f, "'", "'", KeyType.TEXT, null, "\"", null)
        addKey(KeyGridSlot.C1R4, 1.5f, "Enter", "enter", KeyType.ACTION, null, null, null)

        //Column 1 Row 5
        addKey(KeyGridSlot.C1R5, 2.5f, "Shift", "shift", KeyType.SECONDARY, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "Z", "z", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "X", "x", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "C", "c", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "V", "v", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "B", "b", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "N", "n", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, "M", "m", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R5, 1f, ",", ",", KeyType.TEXT, null, "<", null)
        addKey(KeyGridSlot.C1R5, 1f, ".", ".", KeyType.TEXT, null, ">", null)
        addKey(KeyGridSlot.C1R5, 1f, "/", "/", KeyType.TEXT, null, "?", null)
        addKey(KeyGridSlot.C1R5, 2f, "Shift", "shift", KeyType.SECONDARY, null, null, null)

        //Column 1 Row 6
        addKey(KeyGridSlot.C1R6, 2f, "Ctrl", "ctrl", KeyType.SECONDARY, null, null, null)
        addKey(KeyGridSlot.C1R6, 2f, "Alt", "alt", KeyType.SECONDARY, null, null, null)
        addKey(KeyGridSlot.C1R6, 6.5f, "Space", "spacebar", KeyType.TEXT, null, null, null)
        addKey(KeyGridSlot.C1R6, 2f, "Alt", "alt", KeyType.SECONDARY, null, null, null)
        addKey(KeyGridSlot.C1R6, 2f, "Ctrl", "ctrl", KeyType.SECONDARY, null, null, null)

        //Column 2 Row 1
        addKey(KeyGridSlot.C2R1, 1f, "Prt Sc\nSys Rq", "printscreen", KeyType.ACTION, 7.2f, null, null)
        addKey(KeyGridSlot.C2R1, 1f, "Scroll\nLock", "scrolllock", KeyType.ACTION, 7.2f, null, null)
        addKey(KeyGridSlot.C2R1, 1f, "Pause\nBreak", "pausebreak", KeyType.ACTION, 7.2f, null, null)

        //Column 2 Row 2
        addKey(KeyGridSlot.C2R2, 1f, "Insert", "insert", KeyType.EDITOR, 7.2f, null, null)
        addKey(KeyGridSlot.C2R2, 1f, "Home", "home", KeyType.EDITOR, 7.2f, null, null)
        addKey(KeyGridSlot.C2R2, 1f, "PgUp", "pageup", KeyType.EDITOR, 7.2f, null, null)

        //Column 2 Row 3
        addKey(KeyGridSlot.C2R3, 1f, "Delete", "delete", KeyType.EDITOR, 7.2f, null, null)
        addKey(KeyGridSlot.C2R3, 1f, "End", "end", KeyType.EDITOR, 7.2f, null, null)
        addKey(KeyGridSlot.C2R3, 1f, "Pg\nDn", "pagedown", KeyType.EDITOR, 7.2f, null, null)

        //Column 2 Row 5
        addSpacer(KeyGridSlot.C2R5, 1f)
        addKey(KeyGridSlot.C2R5, 1f, "\u2191", "up", KeyType.DIRECTION, null, null, null)
        addSpacer(KeyGridSlot.C2R5, 1f)

        //Column 2 Row 6
        addKey(KeyGridSlot.C2R6, 1f, "\u2190", "left", KeyType.DIRECTION, null, null, null)
        addKey(KeyGridSlot.C2R6, 1f, "\u2193", "down", KeyType.DIRECTION, null, null, null)
        addKey(KeyGridSlot.C2R6, 1f, "\u2192", "right", KeyType.DIRECTION, null, null, null)
    }

    /**
     * Runs the stored restore actions so highlighted keys return to the idle look, then empties
     * the selection and re-enables clicks.
     */
    fun clearSelection() {

        selectedKeys.forEach { x ->
            x.value()
            x.key.resourceName
        }

        for (handler in selectedKeys.values) {
            handler()
        }

        // Clearing comes after the restore actions, which are read from this map, so it cannot
        // happen earlier.
        selectedKeys.clear()
        // Re-enables taps that callers may have turned off through clickEnabled.
        clickEnabled = true
    }
}
