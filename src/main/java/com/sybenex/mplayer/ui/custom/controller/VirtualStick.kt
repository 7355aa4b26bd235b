/*
 * Draws a circular pad with a knob and reports touches to a VirtualStickListener. Down and move
 * events place the knob along the finger's direction, capped at the edge, and report x, y, angle,
 * distance and a dead-zone colour. Up or cancel recenters the knob and reports the release. Every
 * handled event redraws the view, and the ring takes the current knob colour at reduced alpha.
 */
package com.sybenex.mplayer.ui.custom.controller

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * An analog stick: the knob follows the finger inside the circle and springs back on release. In
 * edit mode it takes no touches, so its group can be dragged.
 */
class VirtualStick(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface VirtualStickListener {
        fun onStickReleased()

        /**
         * x and y run from -1 to 1 (y up); angle is in degrees from the left, turning through up
         * (90) to the right (180); distant is 0 at the centre and 1 at the edge.
         */
        fun onStickMoved(x: Float, y: Float, angle: Float, distant: Float, deadZoneColor: Int)
    }

    // part of the radius, 0 to 1, in which the stick counts as centred
    var deadZone = 0f
    private var listener: VirtualStickListener? = null
    private var editMode = false
    private var button: Drawable? = null
    private var knobX = 0f
    private var knobY = 0f
    private var knobColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setButtonDrawable(resource: Int) {
        button = ContextCompat.getDrawable(context, resource)
        invalidate()
    }

    fun setListener(listener: VirtualStickListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch reach the parent, which drags the group.
        if (editMode) return false
        // The circle is centred at (radius, radius) from the width alone, so the view is treated
        // as width by width.
        val radius = width / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val dx = event.x - radius
                val dy = event.y - radius
                // The distance is a fraction of the radius, capped at 1. With radius 100 and a
                // touch at (250, 100): dx is 150 and distant is 1. scale is then 100/150, so the
                // knob sits at (100, 0) on the edge.
                val distant = min(hypot(dx, dy) / radius, 1f)
                // A touch exactly at the centre gives distant 0. Checking it avoids dividing by a
                // zero hypot.
                val scale = if (distant == 0f) 0f else distant * radius / hypot(dx, dy)
                knobX = dx * scale
                knobY = dy * scale
                // Gray inside the dead zone and white outside. The same value is reported to the
                // listener and tints the ring.
                knobColor = if (distant < deadZone) Color.GRAY else Color.WHITE
                // atan2 gives -180 to 180, so adding 180 gives 0 to 360. A finger straight up
                // gives -90 + 180 = 90.
                val angle = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat() + 180f
                // y is negated because screen y grows downward, so up is reported as positive.
                listener?.onStickMoved(knobX / radius, -knobY / radius, angle, distant, knobColor)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The knob returns to the centre, while knobColor keeps its last value.
                knobX = 0f
                knobY = 0f
                listener?.onStickReleased()
            }
        }
        invalidate()
        // Returning true keeps the move and up events of this touch coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val radius = width / 2f
        // the ring shows the dead zone's colour, faint
        paint.color = knobColor and 0x40ffffff
        canvas.drawCircle(radius, radius, radius, paint)
        // The knob's radius is half the pad's radius.
        val knob = radius / 2
        val cx = radius + knobX
        val cy = radius + knobY
        button?.let {
            // The drawable is fitted to a square of side knob * 2 around the knob's centre.
            it.setBounds((cx - knob).toInt(), (cy - knob).toInt(), (cx + knob).toInt(), (cy + knob).toInt())
            it.draw(canvas)
        } ?: run {
            paint.color = knobColor
            canvas.drawCircle(cx, cy, knob, paint)
        }
    }
}
