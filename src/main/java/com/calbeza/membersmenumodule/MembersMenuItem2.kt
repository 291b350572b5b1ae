/*
 * Shows a stem-bound text row 60 high on an ivory fill and tracks touches. onTouchEvent records
 * where each gesture starts and ends, and isTap later compares those two points to decide whether
 * the touch was a tap or a vertical drag. The setup, drawing, touch and click handling are final,
 * so subclasses cannot replace them.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import android.view.MotionEvent
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets
import kotlin.math.abs

internal open class MembersMenuItem2 @JvmOverloads constructor(context: Context) : StemTextView2(context) {

    /**
     * Both points persist from earlier gestures and are only overwritten, never cleared.
     */
    private var touchDownPoint: Point2? = null
    private var touchUpPoint: Point2? = null

    final override fun onFirstAttach() {
        moduleName = ModuleId.MembersMenuModule
        stemAttributeName = ComponentRegistry.AttributeKey.labelKey()
        height = 60f
        paddingLeft = 10f
        textFormat = MembersMenuItemView.leftLabelFormat

        super.onFirstAttach()
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetIvory0)
    }

    /**
     * Stores the down and up positions for isTap(). performClick() runs once per gesture, on the up,
     * before the base handler.
     */
    final override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                this.touchDownPoint = Point2(event.x, event.y)

            MotionEvent.ACTION_UP ->
                this.touchUpPoint = Point2(event.x, event.y)
        }

        // Calls the base performClick directly, so the override below does not run for touches.
        if (event.action == MotionEvent.ACTION_UP) super.performClick()

        return super.onTouchEvent(event)
    }

    final override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    // A touch counts as a tap unless it moved more than 44 vertically between down and up.
    fun isTap(): Boolean {
        val bottom = this.touchDownPoint?.y
        val top = this.touchUpPoint?.y

        if (bottom != null && top != null) {

            // Example: down at y 100 and up at y 150 differ by 50, which is not a tap; up at y 140
            // differs by 40, which is a tap.
            return !(abs(bottom - top) > 44F)
        }

        // If either point is missing, as before the first complete gesture, the touch counts as a
        // tap.
        return true
    }
}
