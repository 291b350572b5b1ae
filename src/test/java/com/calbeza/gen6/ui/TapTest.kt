/*
 * Each test builds a small ComponentView tree at xhdpi, where 1 dp is 2 px, and idles the main
 * looper so its layout has run before any tap. A tap is a down and an up MotionEvent sent to the
 * root's dispatchTouchEvent, and each tapHandler appends a name to a shared list. The order of
 * names shows which view took each tap: the view under the point when it has a handler, accepts
 * interaction and agrees in shouldHandleTouch, otherwise the root.
 */
package com.calbeza.gen6.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tap goes to the view under the finger that has a tap handler. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class TapTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Both events share one timestamp and one point, so the pair reads as a tap with no movement
     * or delay; each event is recycled once dispatched.
     */
    private fun tap(root: ComponentView, xPx: Float, yPx: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, xPx, yPx, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * The root covers 200 by 100 dp, which is 400 by 200 px, so any tap inside it that no child
     * claims is recorded as "root".
     */
    private fun root(taps: MutableList<String>) = ComponentView(context).apply {
        width = 200f; height = 100f
        tapHandler = { taps.add("root") }
    }

    @Test
    fun aTapReachesTheViewUnderIt() {
        val taps = mutableListOf<String>()
        val root = root(taps)
        val button = ComponentView(context).apply {
            width = 50f; height = 40f
            x = 100f; y = 30f
            tapHandler = { taps.add("button") }
        }
        val label = ComponentView(context).apply { width = 50f; height = 40f; x = 10f; y = 30f }
        root.addChild(button)
        root.addChild(label)
        shadowOf(Looper.getMainLooper()).idle()

        // inside the button: dp (120, 50) is px (240, 100)
        tap(root, 240f, 100f)
        // on the label, which has no handler: the root takes it
        tap(root, 40f, 100f)
        assertEquals(listOf("button", "root"), taps)

        // With interaction turned off, the same point at px (240, 100) passes the button by and
        // the root takes it.
        button.userInteractionEnabled = false
        tap(root, 240f, 100f)
        assertEquals(listOf("button", "root", "root"), taps)
    }

    @Test
    fun aViewThatDeclinesATouchLetsItFallThrough() {
        val taps = mutableListOf<String>()
        val root = root(taps)
        // takes touches in its top half only (the point is in the superview's dp)
        val panel = object : ComponentView(context) {
            // With a height of 100 the panel accepts y below 50 dp: px y 40 is dp 20 and goes to
            // the panel, while px y 160 is dp 80 and falls through to the root.
            override fun shouldHandleTouch(point: Point2, event: MotionEvent?) = point.y - y < height / 2
        }.apply {
            width = 200f; height = 100f
            tapHandler = { taps.add("panel") }
        }
        root.addChild(panel)
        shadowOf(Looper.getMainLooper()).idle()

        tap(root, 100f, 40f)
        tap(root, 100f, 160f)
        assertEquals(listOf("panel", "root"), taps)
    }
}
