/*
 * Lets a FrameLayout be dragged with one finger inside its parent. ACTION_DOWN records the offset
 * between the view's position and the raw pointer, ACTION_MOVE applies that offset to each new
 * pointer position and clamps the result to the parent's bounds, and ACTION_UP ends the drag.
 * moveTo places the view directly, with no clamping.
 */
package com.sybenex.mplayer.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

open class MovableFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        private val TAG = MovableFrameLayout::class.java.simpleName
    }

    private var dragging = false
    private var offsetX = 0f
    private var offsetY = 0f
    private var downRawX = 0f
    private var downRawY = 0f

    open fun moveTo(positionX: Float, positionY: Float) {
        x = positionX
        y = positionY
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                downRawX = event.rawX
                downRawY = event.rawY
                // Raw screen coordinates are used because the view moves under the finger, so
                // view-local coordinates would shift with it. Example: x=100 and rawX=130 give
                // offsetX=-30, and a move to rawX=200 puts x at 170.
                offsetX = x - downRawX
                offsetY = y - downRawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    return true
                }

                val w = width
                val h = height

                val parent = parent as View

                val pw = parent.width
                val ph = parent.height

                // Keep the layout inside its parent's bounds
                x = min(max(0f, event.rawX + offsetX), (pw - w).toFloat())
                y = min(max(0f, event.rawY + offsetY), (ph - h).toFloat())
                return true
            }
            MotionEvent.ACTION_UP -> {
                dragging = false
            }
            else -> {
                return super.onTouchEvent(event)
            }
        }
        return false
    }
}
