/*
 * Builds a Layout2 whose sizing callback receives the container and sets its width and height to
 * the farthest right and bottom edges of its component subviews.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.verticalMeasure
import kotlin.math.max

/** Sizes the container to fit its subviews. */
fun createDefaultLayout(): Layout2 {
    return Layout2(
        { sizeToFitSubviews(it) },
        LayoutProperties(3),
        verticalMeasure
    )
}

/**
 * Sizes the container to the bounding box of its subviews.
 */
fun sizeToFitSubviews(container: LayoutView) {
    // Starting at (0,0) keeps the origin inside the box, so an empty container becomes 0 by 0.
    var reqSize = Point2(0f, 0f)
    container.subviews.forEach {
        if (it !is ComponentView) return@forEach
        // For example, subviews at x=10 with width 20 and at x=5 with width 40 give a width of
        // max(30, 45) = 45.
        reqSize = Point2(
            max(reqSize.x, it.x + it.width),
            max(reqSize.y, it.y + it.height)
        )
    }

    container.width = reqSize.x
    container.height = reqSize.y
}
