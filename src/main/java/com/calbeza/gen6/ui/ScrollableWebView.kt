/*
 * A WebView that can turn off scrolling and tapping. It reports scroll changes and finished draws
 * through optional callbacks, and it ignores long clicks until its first layout. Touch state is
 * tracked across methods: a down event sets touchActive and clears hasOverScrolled, up or cancel
 * clears both, and overScrollBy stores its result in hasOverScrolled. Interception is decided from
 * vertical drag distance since the last down event.
 */
package com.calbeza.gen6.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

open class ScrollableWebView(context: Context) : WebView(context) {

    /**
     * Set from overScrollBy's result, and reset at the start and end of each touch.
     */
    var hasOverScrolled: Boolean = false
    var touchActive: Boolean = false

    private var lastTouchY: Float = 0f
    /**
     * Reset to false on each down event; set to true once a move goes more than 20 px vertically
     * from that down event.
     */
    private var intercepting: Boolean = true

    private var layoutReady = false

    var allowScrolling: Boolean = true
    var allowTapping: Boolean = true
    // When set, intercepted touch events are also passed to onTouchEvent.
    var bypassTouches = false
    var onScrollHandler: (() -> Unit)? = null

    var onDrawCallback: (() -> Unit)? = null

    init {
        // An already laid-out view with no pending layout is ready at once; otherwise readiness
        // waits for the first layout change.
        if (isLaidOut && !isLayoutRequested) {
            layoutReady = true
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself, so only the first layout change is handled.
                    v.removeOnLayoutChangeListener(this)
                    layoutReady = true
                }
            })
        }
    }

    final override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)
        // The callback is posted so it runs after the current draw pass, not inside onDraw.
        post {
            onDrawCallback?.invoke()
        }
    }

    /**
     * When allowTapping is false, the event returns false without reaching WebView's own handling,
     * so it is not consumed and the touch flags stay as they were.
     */
    @SuppressLint("ClickableViewAccessibility")
    final override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Check if touches are currently disabled.
        if (!allowTapping) return false
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchActive = true
                hasOverScrolled = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchActive = false
                hasOverScrolled = false
            }
        }
        return super.onTouchEvent(event)
    }

    final override fun performLongClick(): Boolean {
        // Long clicks are ignored until the view has been laid out.
        if (!layoutReady) return false
        return super.performLongClick()
    }

    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The result of onTouchEvent is ignored; the intercept decision below is made on its own.
        if (bypassTouches) {
            onTouchEvent(ev)
        }
        // Down and move always return false; only an up event after a drag returns true and takes
        // the gesture.
        return when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = ev.rawY
                intercepting = false
                false
            }
            // Example: a down event at rawY 100 and a move to 125 give a distance of 25, which is
            // over 20, so intercepting becomes true and the next up event returns true.
            MotionEvent.ACTION_MOVE -> {
                if (intercepting)
                    false
                else if (Math.abs(ev.rawY - lastTouchY) > 20) {
                    intercepting = true
                    false
                } else
                    false
            }
            // An up event without a drag falls through to WebView's base intercept logic.
            MotionEvent.ACTION_UP -> {
                if (intercepting)
                    true
                else
                    super.onInterceptTouchEvent(ev)
            }
            else -> false
        }
    }

    final override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // With scrolling turned off, super is never called, so no scroll is applied, false is
        // returned and hasOverScrolled keeps its previous value.
        if (allowScrolling) {
            hasOverScrolled = super.overScrollBy(
                deltaX,
                deltaY,
                scrollX,
                scrollY,
                scrollRangeX,
                scrollRangeY,
                maxOverScrollX,
                maxOverScrollY,
                isTouchEvent
            )
            return hasOverScrolled
        }
        return false
    }

    final override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The handler runs before the base class processes the scroll change.
        onScrollHandler?.invoke()
        super.onScrollChanged(l, t, oldl, oldt)
    }

}
