/*
 * A floating image button that the user can drag within its parent or tap. A touch-down records
 * the offset between the view's position and the finger's raw screen point. Each move then places
 * the view at finger plus offset, clamped to the parent's bounds. On release, the click callback
 * fires only if the finger travelled little. The look (56 dp size, elevation, drag icon, 0.7
 * alpha) is applied once, by whichever of attach or size change comes first.
 */
package com.sybenex.mplayer.ui.custom.fab2

import android.animation.Animator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.CoordinateData
import kotlin.math.max
import kotlin.math.min

class HapticButton(context: Context) : AppCompatImageView(context), View.OnTouchListener {

    companion object {
        private val TAG = HapticButton::class.java.simpleName
    }

    private var downRawX = 0f
    private var downRawY = 0f
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f

    private var clickListener: (() -> Unit)? = null
    private var initialized = false
    private val lastCoordinate = CoordinateData()

    init {
        initTouchListener()
    }

    private fun initTouchListener() {
        setOnTouchListener(this)
    }

    /**
     * Sets initialized first so later attach and size-change calls skip it; it edits the existing
     * layoutParams, so the parent must already have assigned them.
     */
    private fun applyButtonStyle() {
        initialized = true

        val lp = layoutParams
        lp.width = Utils.dp2px(context, 56)
        lp.height = Utils.dp2px(context, 56)
        layoutParams = lp

        ViewCompat.setElevation(this, resources.getDimension(R.dimen.home_fab_margin))

        setImageResource(R.drawable.btn_fab_drag)
        alpha = 0.7f
    }

    /**
     * Falls back to the view's current x and y when the stored coordinate is not valid.
     */
    val oldCoordinate: CoordinateData
        get() = if (lastCoordinate.isValid) lastCoordinate else CoordinateData(x, y)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!initialized) {
            applyButtonStyle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!initialized) {
            applyButtonStyle()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (!this.isEnabled) {
            return super.onTouchEvent(event)
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // Offset from finger to view origin, e.g. view x 100 and rawX 300 give -200, so a
                // move to rawX 350 puts the view at 150 and it keeps its grip point.
                dragOffsetX = v.x - downRawX
                dragOffsetY = v.y - downRawY

                scaleX = 1.0f
                scaleY = 1.0f
                alpha = 0.7f
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val viewWidth = v.width
                val viewHeight = v.height

                val viewParent = v.parent as View
                val parentWidth = viewParent.width
                val parentHeight = viewParent.height

                var newX = event.rawX + dragOffsetX
                newX = max(0f, newX)
                // The upper bound is parent width minus view width, e.g. 1080 - 168 = 912, so the
                // whole view stays inside the parent.
                newX = min(parentWidth.toFloat() - viewWidth, newX)

                var newY = event.rawY + dragOffsetY
                newY = max(0f, newY)
                newY = min(parentHeight.toFloat() - viewHeight, newY)

                // Enlarged and fully opaque while dragging; down and up restore scale 1.0 and
                // alpha 0.7.
                scaleX = 1.15f
                scaleY = 1.15f
                alpha = 1.0f

                v.x = newX
                v.y = newY

                return true
            }
            MotionEvent.ACTION_UP -> {
                val upRawX = event.rawX
                val upRawY = event.rawY

                // Measured from the down point, not the last move, so a drag that ends near its
                // start still counts as a tap.
                val distance = Utils.getLength(upRawX - downRawX, upRawY - downRawY)

                scaleX = 1.0f
                scaleY = 1.0f
                alpha = 0.7f

                // A longer move counts as a drag, not a click
                if (distance > 15) {
                    return true
                }
                clickListener?.invoke()
                return false
            }
        }

        // Other actions, such as ACTION_CANCEL, go to the view's default touch handling.
        return super.onTouchEvent(event)
    }

    fun setInitialPosition(coordinateData: CoordinateData) {
        if (coordinateData.isValid) {
            visibility = INVISIBLE
            // Hidden during the 100 ms move so the jump is not seen; visibility returns only in
            // onAnimationEnd. An invalid coordinate leaves position and visibility unchanged.
            animate().x(coordinateData.x).y(coordinateData.y).setDuration(100)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        visibility = VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                }).start()
        }
    }

    /**
     * This lambda overload holds the one callback that onTouch calls on a short tap; setting it
     * again replaces the earlier one.
     */
    fun setOnClickListener(listener: (() -> Unit)) {
        this.clickListener = listener
    }
}
