/*
 * Full-width component view kept out of layout that claims every touch: shouldHandleTouch calls
 * the base version and returns true whatever that reports.
 */
package com.calbeza.mainmodule

import android.content.Context
import android.view.MotionEvent
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScreenMetrics

class GestureView(context: Context): ComponentView(context) {

    override fun onFirstAttach() {
        setPercentWidth(ScreenMetrics.fullWidthPercent)
        includeInLayout = false
    }

    override fun shouldHandleTouch(point: Point2, event: MotionEvent?): Boolean {
        super.shouldHandleTouch(point, event)
        return true
    }
}
