/*
 * Builds a Layout2 whose layout pass puts included children in a left-to-right row with a fixed
 * gap and centres each one vertically against the tallest. It also sets the container's height
 * from that tallest child plus the top and bottom padding. createHorizontalLayout passes
 * layoutChildrenHorizontally as the callback and horizontalMeasure as the distributor.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.horizontalMeasure
import com.calbeza.gen6.ui.x
import com.calbeza.gen6.ui.y

fun createHorizontalLayout(
    topMargin: Float = 0f,
    bottomMargin: Float = 0f,
    verticalMargin: Float = 0f,
    horizontalGap: Float = 0f
): Layout2 {
    return Layout2(
        { target ->
            layoutChildrenHorizontally(
                spacing = horizontalGap,
                topPadding = topMargin,
                bottomPadding = bottomMargin,
                target = target
            )
        },
        properties = LayoutProperties(
            verticalMargin.toInt(),
            horizontalGap.toInt()
        ),
        distributor = horizontalMeasure
    )
}

/**
 * Children with includeInLayout false are not moved and do not count toward the height; the
 * container's width is not set here.
 */
private fun layoutChildrenHorizontally(spacing: Float, topPadding: Float, bottomPadding: Float, target: ComponentView) {
    val children = target.children
    var currentX = 0f
    var maxHeight = 0f

    children.forEach { child ->
        if (child.includeInLayout) {
            child.x = currentX
            // The gap follows every included child, including the last: widths 30 and 40 with
            // spacing 5 give x of 0 and 35.
            currentX += child.width + spacing
            if (child.height > maxHeight) {
                maxHeight = child.height
            }
        }
    }

    children.forEach { child ->
        if (child.includeInLayout) {
            // Centres against the tallest included child: top 4, tallest 20, child 10 gives y
            // = 4 + 10 - 5 = 9.
            child.y = topPadding + ((maxHeight / 2) - (child.height / 2))
        }
    }

    // After all children are laid out, set the container's height.
    target.height = maxHeight + bottomPadding + topPadding
}
