/*
 * Lays the game's keys and up to two virtual sticks over the stream, and reads and writes each
 * control's row in RealmDatabase under the current user and preset. A host calls setGameCode, then
 * the enable and listener setters, then loadPreset and initialize, which rebuilds every control
 * view from the loaded rows. Key taps go out through the key listener. The joypad stick becomes
 * one of eight directions, or none, for the four-way listener, and the camera stick becomes
 * rescaled coordinates. Edit mode and the position save at its end both work over the same
 * controls list.
 */
package com.sybenex.mplayer.ui.custom.controller

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sybenex.android.mop.NcUser
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.KeyButtonLayout
import com.sybenex.mplayer.common.RealmDatabase
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.ControlItem
import com.sybenex.mplayer.ui.custom.MovableFrameLayout
import com.sybenex.mplayer.virtualkeyboard.VirtualKey
import com.sybenex.mplayer.virtualkeyboard.VirtualKeyboardView
import kotlin.math.atan2

/**
 * The controller over the video: the game's keys, a joypad and a camera stick, laid out as the
 * user left them, per user and preset, through RealmDatabase. A long press on a key starts edit
 * mode, where controls are dragged and deleted, and customizing adds keys picked on the PC
 * keyboard.
 */
class YetiController(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val db = RealmDatabase.instance
    /**
     * Read on every use, so rows saved or looked up after a user change go under the new id; with
     * no user it is the empty string.
     */
    private val userId get() = NcUser.getUserId() ?: ""
    /**
     * Compared only in setGameCode, to tell a new game from the same one set again.
     */
    private var gameCode = ""
    /**
     * Rows are saved and looked up under this value, which save stores in each row's gameCode
     * field.
     */
    private var preset = ""
    /**
     * A snapshot from the last loadPreset; keys saved later join it only when loadPreset runs
     * again, so initialize alone will not show them.
     */
    private var items: List<ControlItem> = emptyList()
    /**
     * Shared by both sticks: it is their dead zone, and the camera's rescaling starts from it.
     */
    private var threshold = 0f
    private var joypadEnable = false
    private var cameraEnable = false
    private var fourWayListener: JoypadFourWayListener? = null
    private var joypadCoordinateListener: ControlResetListener? = null
    private var cameraCoordinateListener: ScaleChangedCoordinateListener? = null
    private var editModeListener: ((Boolean) -> Unit)? = null
    private var keyListener: ((String, Float, Float) -> Unit)? = null
    /**
     * Every key and stick view now shown; initialize empties it, delete removes one, and
     * applyEditMode reads it to save positions.
     */
    private val controls = ArrayList<EditableControl>()
    private val editBar = LinearLayout(context)
    private val keyboardPanel = LinearLayout(context)
    private val keyboard = VirtualKeyboardView(context)
    private var pickedKeys = emptyArray<VirtualKey>()
    // the joypad's last direction: 0 right, counting 45 degrees at a time through up (2); -1 none
    private var direction = -1

    var isEditMode = false
        private set
    var isCustomizingMode = false
        private set

    /**
     * Both panels are added before any control, and controls are later inserted at index 0, so
     * these two are drawn on top of them.
     */
    init {
        editBar.addView(button(R.string.controller_add_key) { openCustomizing() })
        editBar.addView(button(R.string.controller_edit_done) { applyEditMode(false) })
        editBar.visibility = GONE
        addView(editBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        keyboardPanel.orientation = LinearLayout.VERTICAL
        keyboardPanel.addView(button(R.string.controller_add) { addPickedKeys() })
        keyboardPanel.addView(keyboard)
        keyboardPanel.visibility = GONE
        addView(keyboardPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Only the latest selection is kept; nothing is saved until the add button runs
        // addPickedKeys.
        keyboard.setInputListener { pickedKeys = it }
    }

    /**
     * Makes a white text button with 12dp padding on every side, used by both panels.
     */
    private fun button(text: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(text)
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.circle_gray_dark)
        val padding = Utils.dp2px(context, 12)
        setPadding(padding, padding, padding, padding)
        setOnClickListener { onClick() }
    }

    /**
     * A new game starts without the sticks and listeners of the last one.
     */
    fun setGameCode(gameCode: String) {
        // The same code again keeps the enables and listeners already set, so a host can repeat
        // this call safely without setting them again.
        if (this.gameCode == gameCode) return
        this.gameCode = gameCode
        // A new code wipes anything set before it, so callers set enables and listeners after this
        // call.
        joypadEnable = false
        cameraEnable = false
        fourWayListener = null
        joypadCoordinateListener = null
        cameraCoordinateListener = null
    }

    /**
     * Reads the controls kept for the user under this preset; initialize lays them out.
     */
    fun loadPreset(preset: String) {
        this.preset = preset
        // Only reads rows; the views change when initialize runs.
        items = db.findAllSorted(userId, preset)
    }

    fun setEditModeOnOffListener(listener: (Boolean) -> Unit) {
        editModeListener = listener
    }

    fun setVirtualStickThreshold(threshold: Float) {
        this.threshold = threshold
    }

    fun setJoypadEnable(enable: Boolean) {
        joypadEnable = enable
    }

    fun setCameraEnable(enable: Boolean) {
        cameraEnable = enable
    }

    fun setJoypadFourWayListener(listener: JoypadFourWayListener) {
        fourWayListener = listener
    }

    fun setJoypadCoordinateListener(listener: ControlResetListener) {
        joypadCoordinateListener = listener
    }

    fun setCameraCoordinateListener(listener: ScaleChangedCoordinateListener) {
        cameraCoordinateListener = listener
    }

    /**
     * Gets each pressed key's code and the screen point it was pressed at.
     */
    fun setOnKeyListener(listener: (String, Float, Float) -> Unit) {
        keyListener = listener
    }

    fun initialize() {
        // Leaving edit mode first writes the current positions to the database, before the views
        // that hold them are removed below.
        if (isEditMode) applyEditMode(false)
        controls.forEach { removeView(it as View) }
        controls.clear()
        // Stick rows are saved with an empty key code, so this filter leaves them to addStick.
        items.filter { it.keyCode.isNotEmpty() }.forEach { addKey(it) }
        // A disabled stick is neither shown nor given a row; an enabled one has its row looked up
        // or created in addStick.
        if (joypadEnable) addStick(JOYPAD, R.drawable.circle_accent, Gravity.BOTTOM or Gravity.START, joypadStickListener)
        if (cameraEnable) addStick(CAMERA, R.drawable.circle_gray_dark, Gravity.BOTTOM or Gravity.END, cameraStickListener)
    }

    /**
     * Keeps the given keys for the user and shows them.
     */
    fun setButtons(buttons: Array<KeyButtonLayout.KeyButton>) {
        // Each call saves fresh rows with new ids and orders, so passing the same buttons twice
        // keeps and shows them twice; the new keys are not added to items.
        buttons.forEach { addKey(save(it.tag, it.displayName, it.keyCode, "", it.coordinates.x, it.coordinates.y)) }
    }

    /**
     * Leaving edit mode keeps where each control was moved.
     */
    fun applyEditMode(editMode: Boolean) {
        if (!editMode) {
            closeCustomizing()
            // Positions are written inside one db.execute block, and a control whose row is gone
            // is skipped.
            db.execute {
                controls.forEach { control ->
                    db.findById(control.dbId)?.let {
                        it.posX = control.posX
                        it.posY = control.posY
                    }
                }
            }
        }
        // Entering edit mode saves nothing; positions are written only when it ends.
        isEditMode = editMode
        controls.forEach { it.setEditMode(editMode) }
        editBar.visibility = if (editMode) VISIBLE else GONE
        // Fired on every call, even when the mode did not change.
        editModeListener?.invoke(editMode)
    }

    private fun openCustomizing() {
        // Reachable only from the edit bar, so the keyboard opens while edit mode is on.
        isCustomizingMode = true
        keyboardPanel.visibility = VISIBLE
    }

    fun closeCustomizing() {
        isCustomizingMode = false
        // Clearing both the keyboard's selection and pickedKeys makes the next opening start
        // empty.
        keyboard.clearSelection()
        pickedKeys = emptyArray()
        keyboardPanel.visibility = GONE
    }

    // One or two keys picked on the keyboard make one new key, e.g. Ctrl and C give "ctrl_c".
    private fun addPickedKeys() {
        if (pickedKeys.isNotEmpty()) {
            // The new key's top-left corner goes at the middle of the controller: on a 1920 by
            // 1080 view it lands at x 960 and y 540, so the key extends below and to the right of
            // the center.
            val item = save("tag_custom_${db.nextId()}", pickedKeys.joinToString("+") { it.displayName },
                pickedKeys.joinToString("_") { it.keyCode }, pickedKeys.last().resourceName ?: "", width / 2f, height / 2f)
            // The new key starts in edit mode, like the other controls at this point, so it can be
            // dragged at once.
            addKey(item).setEditMode(true)
        }
        // Also runs when nothing was picked, so an empty add only closes the panel.
        closeCustomizing()
    }

    private fun save(tag: String, displayName: String, keyCode: String, resourceName: String, x: Float, y: Float): ControlItem {
        val item = ControlItem()
        // The id and the order each come from the database's next value, so every call makes a new
        // row; nothing checks for an existing row with the same tag.
        item.id = db.nextId()
        item.userId = userId
        item.gameCode = preset
        item.tag = tag
        item.order = db.nextOrder()
        item.displayName = displayName
        item.keyCode = keyCode
        item.resourceName = resourceName
        item.posX = x
        item.posY = y
        // When db.save gives null the unsaved item is returned, so callers still get a row to
        // build a view from.
        return db.save(item) ?: item
    }

    private fun place(view: View, item: ControlItem, gravity: Int) {
        // a stick never moved has no place yet and sits in its corner
        if (item.posX < 0) {
            // A stick that has no position yet gets a 20dp margin inside its corner; index 0 keeps
            // every control under the edit bar and keyboard panel.
            val margin = Utils.dp2px(context, 20)
            addView(view, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity).apply { setMargins(margin, margin, margin, margin) })
        } else {
            addView(view, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            view.x = item.posX
            view.y = item.posY
        }
        // Every view placed here must be an EditableControl, or this cast throws.
        controls.add(view as EditableControl)
    }

    /**
     * Keys are 44dp squares set at their row's stored position; unlike sticks they have no corner
     * fallback, since every key row is saved with a position.
     */
    private fun addKey(item: ControlItem): KeyControl {
        val key = KeyControl(item)
        val size = Utils.dp2px(context, 44)
        addView(key, 0, LayoutParams(size, size))
        key.x = item.posX
        key.y = item.posY
        controls.add(key)
        return key
    }

    private fun addStick(tag: String, drawable: Int, gravity: Int, listener: VirtualStick.VirtualStickListener) {
        // On first use a row is saved at -1,-1, so place puts the stick in its corner; later uses
        // keep its dragged position and its active flag.
        val item = db.findByUserGameTag(userId, preset, tag) ?: save(tag, "", "", "", -1f, -1f)
        // A stick deleted earlier stays hidden for this user and preset, even when its enable flag
        // is on.
        if (!item.isActive) return
        val group = VirtualStickGroup(context)
        group.dbId = item.id
        group.userTag = tag
        // The dead zone is copied here once; a later setVirtualStickThreshold reaches the stick
        // only after initialize builds it again.
        group.virtualStick.deadZone = threshold
        group.setButtonResource(drawable)
        group.setListener(listener)
        group.setDeleteClickListener { delete(group) }
        place(group, item, gravity)
    }

    // A deleted stick is kept as inactive, so its game's setup does not bring it back.
    private fun delete(control: EditableControl) {
        // With no row found, the view stays on screen and in controls.
        val item = db.findById(control.dbId) ?: return
        if (control is VirtualStickGroup) db.execute { item.isActive = false } else db.deleteObject(item)
        removeView(control as View)
        controls.remove(control)
    }

    private fun setDirection(newDirection: Int) {
        // Only changes reach the listener, so holding the stick in one sector gives a single
        // callback.
        if (newDirection == direction) return
        direction = newDirection
        fourWayListener?.let {
            // Any value outside 0 to 7, in practice -1, ends in onNone.
            when (newDirection) {
                0 -> it.onRight()
                1 -> it.onUpRight()
                2 -> it.onUp()
                3 -> it.onUpLeft()
                4 -> it.onLeft()
                5 -> it.onDownLeft()
                6 -> it.onDown()
                7 -> it.onDownRight()
                else -> it.onNone()
            }
        }
    }

    private val joypadStickListener = object : VirtualStick.VirtualStickListener {
        override fun onStickReleased() {
            // A release always sets the direction to none before the coordinate listener hears of
            // it.
            setDirection(-1)
            joypadCoordinateListener?.onRelease()
        }

        override fun onStickMoved(x: Float, y: Float, angle: Float, distant: Float, deadZoneColor: Int) {
            // Inside the dead zone only the direction is reset; the coordinate listener hears
            // nothing.
            if (distant < threshold) return setDirection(-1)
            joypadCoordinateListener?.onMove(x, y)
            // atan2 gives -180 to 180 degrees, and adding 382.5 (360 plus half of a 45-degree
            // sector) centers each direction in its sector. For x 1, y 0: 382.5 mod 360 is 22.5,
            // and 22.5 / 45 is 0.5, so 0, right. For x 0, y 1: 472.5 gives 112.5 and 2.5, so 2,
            // up. For x -1, y -1: -135 gives 247.5 and 5.5, so 5, down-left.
            setDirection(((Math.toDegrees(atan2(y, x).toDouble()) + 382.5) % 360 / 45).toInt())
        }
    }

    private val cameraStickListener = object : VirtualStick.VirtualStickListener {
        override fun onStickReleased() {
            // Stopping the camera is the only release action; there is no direction state to
            // reset.
            cameraCoordinateListener?.onStop()
        }

        override fun onStickMoved(x: Float, y: Float, angle: Float, distant: Float, deadZoneColor: Int) {
            // Moves inside the dead zone send nothing, not even a zero move.
            if (distant < threshold) return
            // Maps a distance between the threshold and 1 onto 0 to 1 and keeps the direction.
            // With threshold 0.2 and x 0.6, y 0 (distance 0.6), the scale is 0.4 / 0.8 / 0.6,
            // about 0.833, so x 0.5 is sent. The threshold must stay below 1 for this division.
            val scale = (distant - threshold) / (1 - threshold) / distant
            cameraCoordinateListener?.onMove(x * scale, y * scale)
        }
    }

    /**
     * One key of the controller; a tap sends its code, a long press starts edit mode, where it can
     * be dragged or deleted.
     */
    private inner class KeyControl(private val item: ControlItem) : MovableFrameLayout(context, null), EditableControl {
        private val deleteView = ImageView(context)
        /**
         * Follows edit mode and decides whether a touch drags the key or presses it.
         */
        private var editing = false
        /**
         * Posted on touch down and removed on up or cancel; if it runs first, applyEditMode(true)
         * also sets this key to editing.
         */
        private val longPress = Runnable { applyEditMode(true) }

        init {
            addView(TextView(context).apply {
                text = item.displayName
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.circle_gray_dark)
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            deleteView.setImageResource(R.drawable.btn_close)
            deleteView.visibility = GONE
            deleteView.setOnClickListener { delete(this) }
            val size = Utils.dp2px(context, 16)
            addView(deleteView, LayoutParams(size, size, Gravity.TOP or Gravity.END))
        }

        override fun getDbId() = item.id

        override fun setEditMode(editMode: Boolean) {
            editing = editMode
            deleteView.visibility = if (editMode) VISIBLE else GONE
        }

        /**
         * The view's current x, which dragging changes, is the value applyEditMode saves.
         */
        override fun getPosX() = x

        override fun getPosY() = y

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // In edit mode the movable layout's own handling drags the key, and no key code is
            // sent.
            if (editing) return super.onTouchEvent(event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                // Once the long press has fired this key is already editing, so the release of
                // that same press goes to the drag handling and sends no key.
                MotionEvent.ACTION_UP -> {
                    removeCallbacks(longPress)
                    // The raw coordinates are screen positions, not positions within the key.
                    keyListener?.invoke(item.keyCode, event.rawX, event.rawY)
                }
                MotionEvent.ACTION_CANCEL -> removeCallbacks(longPress)
            }
            // Claiming the down event keeps the rest of the gesture coming to this key; moves are
            // not handled, so sliding off the key still sends it on release.
            return true
        }
    }

    companion object {
        /**
         * Stick rows are found by these tags under the user and preset.
         */
        private const val JOYPAD = "joypad"
        private const val CAMERA = "camera"
    }
}
