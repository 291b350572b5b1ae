/*
 * Builds a Layout2 that places the container's included LayoutNode children in a row with a fixed
 * gap. It sets the container height from the tallest child plus margins, optionally sets the
 * width, and then centres every child vertically.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.y

import com.calbeza.gen6.ui.x

import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.horizontalMeasure

// Lays children out in a row and centres them vertically in the container.
fun createGapLayout(
    horizontalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f,
    setsWidth: Boolean = false
): Layout2 {
    return Layout2(
        function = { container: LayoutView ->
            val children = container.children
            var x = verticalMargin
            var maxHeight = topMargin

            for (child in children) {
                // Children that are not LayoutNode, or that are excluded from layout, keep their
                // position and take up no space.
                if (child !is LayoutNode || !child.includeInLayout) continue
                child.x = x
                child.y = topMargin

                // Two children of widths 10 and 20, with gap 5 and verticalMargin 2, leave x at
                // 42, so a set width is 2 - 5 + 42 = 39: both margins, both widths and one gap.
                x += child.width + horizontalGap

                val childBottom = child.height + topMargin
                if (childBottom > maxHeight) maxHeight = childBottom
            }

            container.height = maxHeight + bottomMargin
            if (setsWidth) container.width = verticalMargin - horizontalGap + x

            for (child in children) {
                if (child !is LayoutNode || !child.includeInLayout) continue
                // Centring uses the full container height and replaces the topMargin y set above;
                // topMargin 4, tallest child 20 and bottomMargin 6 give height 30, so a 10-high
                // child lands at y 10.
                child.y = (container.height - child.height) / 2
            }
        },
        properties = LayoutProperties(verticalMargin.toInt(), horizontalGap.toInt()),
        distributor = horizontalMeasure
    )
}
