/*
 * Lays out child component views side by side as horizontal pages, and keeps its height equal to
 * the UI state's height. Touches pass through SwipeTouchListener, which watches for a fast, mostly
 * horizontal swipe to the right. When such a swipe is released, the listener moves
 * OpenAccountView2 back one page, or back one form when already on page zero, and notifies its
 * page delegates.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.UiState
import kotlin.math.max

class PageSwipeView(context: Context) : ComponentView(context) {

    private var touchListener: SwipeTouchListener? = null

    override fun onFirstAttach() {
        // The height is updated on every UI state change, not only on the first attach.
        UiState.registerObserver { height = it.height }
        touchListener = SwipeTouchListener()
    }

    override fun shouldHandleTouch(point: Point2, event: MotionEvent?): Boolean {
        if (event != null) {
            // The view handles the touch unless the listener returns true, which happens only on
            // release or cancel after a swipe was detected.
            touchListener?.let { return !it.onTouch(this, event) }
        }
        return true
    }



    override fun addSubviewListener(subview: View) {
        super.addSubviewListener(subview)
        (subview as? ComponentView)?.let { cv ->
            cv.setX(width)
            width += cv.width
        }
    }


    class SwipeTouchListener : View.OnTouchListener {

        private var startX = 0f
        private var dragOffset = 0f
        private var velocityTracker: VelocityTracker? = null
        private var isDragging = false
        private var isSwiping = false


        companion object {
            private const val DRAG_SLOP = 10
        }

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            v?.performClick()
            // Positions are divided by density, so the 10-unit drag slop and deltaX use
            // density-independent units.
            val currentX = ComponentView.divideByDensity(event.rawX)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = currentX
                    isDragging = false
                    velocityTracker?.clear()
                    velocityTracker = VelocityTracker.obtain().also {
                        it.addMovement(event)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.apply {
                        addMovement(event)
                        // Velocity is computed per second (1000 ms) so it can be compared with the
                        // 200 threshold below.
                        computeCurrentVelocity(1000)
                    }

                    isDragging = isDragging || Math.abs(currentX - startX) > DRAG_SLOP

                    // A fast, mostly horizontal swipe to the right starts paging back
                    if (!isSwiping) {
                        val xVelocity = Math.abs(velocityTracker?.xVelocity?: 0f) / ComponentView.scale
                        val yVelocity = Math.abs(velocityTracker?.yVelocity?: 0f) / ComponentView.scale
                        val deltaX = currentX - startX
                        if (xVelocity < 200f) {
                            return false
                        }
                        // For example, an x speed of 300 and a y speed of 100 with the finger 15
                        // units right of its start marks a swipe; moving left never does.
                        if (yVelocity < xVelocity && deltaX > 0) {
                            isSwiping = true
                            return false
                        }
                    }
                    // Move events are never consumed, so the view keeps handling the drag while
                    // the swipe is tracked.
                    return false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                    if (isSwiping) {
                        val holder = OpenAccountView2
                        // On page zero the previous form is selected, clamped at index 0:
                        // formIndex 3 selects 2.
                        if (holder.pageIndex == 0) {
                            val registerIndex = max(OpenAccountView2.formIndex - 1, 0)
                            holder.selectFormIndex(registerIndex)
                        }
                        // The page index drops by one, never below zero: 2 becomes 1, and 0 stays
                        // 0.
                        holder.pageIndex = max(holder.pageIndex - 1, 0)
                        OpenAccountView2.instance?.pageDelegates?.forEach { delegate -> delegate.onActionDone() }
                    }

                    dragOffset = 0.0f
                    velocityTracker?.recycle()
                    velocityTracker = null
                    // The result is read before isSwiping is reset, so the caller learns whether
                    // this gesture paged back.
                    val startedPaging = isSwiping
                    isSwiping = false
                    return startedPaging
                }
            }
            return false
        }

    }
}
