package com.calbeza.openaccountmodule

import com.calbeza.gen6.ui.Buffer
import com.calbeza.gen6.ui.Layout
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point
import com.calbeza.gen6.ui.getVerticalMeasure
import kotlin.math.max

fun createDefaultLayout(): Layout {
    return Layout(
        LayoutProperties(3),
        Buffer(),
        getVerticalMeasure()
    )
}

/**
 * Sizes the container to the bounding box of its subviews.
 */
fun sizeToFitSubviews(container: LayoutView) {
    // With no LayoutNode subviews, the container shrinks to 0 by 0.
    var reqSize = Point(0f, 0f)
    container.subviews.forEach {
        if (it !is LayoutNode) return@forEach
        // A child at x=10 with width 20 needs width 30, because its offset counts.
        reqSize = Point(
            max(reqSize.x, it.getX() + it.width),
            max(reqSize.y, it.getY() + it.height)
        )
    }

    container.width = reqSize.x
    container.height = reqSize.y
}
