/*
 * View that records where a touch goes down and where it comes up. It passes a tap to the
 * inherited handler only if the finger moved vertically by no more than the view's height.
 */
package com.calbeza.membersmenumodule

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import kotlin.math.abs

open class TappableView(context: Context) : LayoutView(context) {

    /**
     * This default handler wraps super.tapHandler, so assigning a new tapHandler replaces the
     * movement check.
     */
    override var tapHandler: ((Tap) -> Unit)? = { tap ->
        if (isWithinTapSlop) super.tapHandler?.invoke(tap)
    }
    private var downPoint: Point2? = null
    private var upPoint: Point2? = null

    // A tap counts unless the vertical distance between the down and up points exceeds the view's height
    private val isWithinTapSlop: Boolean
        get() {
            val down = downPoint ?: return true
            val up = upPoint ?: return true
            // Example: with height 40, down at y 10 and up at y 60, the distance is 50, which is
            // more than 40, so the tap is dropped.
            return !(abs(down.y - up.y) > height)
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downPoint = Point2(event.x, event.y)
            MotionEvent.ACTION_UP -> upPoint = Point2(event.x, event.y)
        }
        performClick()
        return super.onTouchEvent(event)
    }
}
