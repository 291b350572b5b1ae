/*
 * Builds Layout2 objects that position a container's subviews as a vertically centred row, a
 * top-aligned row with a minimum height, a wrapping flow, a left-aligned column or a centred
 * column. Each factory captures its margins in a closure that calls a private routine. Every
 * routine skips subviews that are not ComponentView or have includeInLayout false, and most then
 * set the container's height from the extent they reached.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.horizontalMeasure
import com.calbeza.gen6.ui.verticalMeasure

/**
 * verticalMargin becomes the row's left inset, and the same value is handed to LayoutProperties
 * together with the gap.
 */
fun horizontalRow(horizontalGap: Float = 0f, topMargin: Float = 0f, verticalMargin: Float = 0f, bottomMargin: Float = 0f, offsetY: Float = 0f, setsWidth: Boolean = false) = Layout2(
    function = { container -> layoutCenteredRow(topMargin, verticalMargin, horizontalGap, setsWidth, offsetY, container) },
    properties = LayoutProperties(verticalMargin.toInt(), horizontalGap.toInt()),
    distributor = horizontalMeasure
)

fun horizontalRowMinHeight(horizontalGap: Float = 0f, topMargin: Float = 0f, verticalMargin: Float = 0f, bottomMargin: Float = 0f, setsWidth: Boolean = false, minHeight: Float = 0f) = Layout2(
    function = { container -> layoutRowMinHeight(topMargin, verticalMargin, horizontalGap, bottomMargin, minHeight, setsWidth, container) },
    properties = LayoutProperties(verticalMargin.toInt(), horizontalGap.toInt()),
    distributor = horizontalMeasure
)

/**
 * This routine never sets the container's height, so the centring pass below uses whatever height
 * the container already has.
 */
private fun layoutCenteredRow(
    top: Float,
    left: Float,
    gap: Float,
    setsWidth: Boolean,
    offsetY: Float,
    container: LayoutView
) {
    val views = container.subviews
    val numViews = views.size

    var x = left
    var y = top
    var maxH = top

    // First pass: horizontal layout
    for (i in 0 until numViews) {
        val view: ComponentView = views[i] as? ComponentView ?: continue
        if(view.includeInLayout) {
            view.x = x
            view.y = y

            val viewRight = x + view.width + gap
            val viewBottom = y + view.height

            x = viewRight
            if (viewBottom > maxH) {
                maxH = viewBottom
            }
        }
    }

    // Width repeats the left inset on the right: left 4, gap 2 and widths 10 and 20 leave x at 38,
    // so width = 4 - 2 + 38 = 40.
    if (setsWidth) {
        container.width = left - gap + x
    }

    // Second pass: vertical centering
    for (i in 0 until numViews) {
        val view: ComponentView = views[i] as? ComponentView ?: continue
        if(view.includeInLayout) {
            val viewHeight = view.height
            // Centres on the container height plus offsetY, clamped at 0: a height of 40, a view
            // of 20 and an offsetY of 3 give y = 13.
            view.y = maxOf((0f), ((container.height - viewHeight) / 2 + offsetY))
        }
    }
}

private fun layoutRowMinHeight(
    top: Float,
    left: Float,
    gap: Float,
    bottom: Float,
    minHeight: Float,
    setsWidth: Boolean = false,
    container: LayoutView
) {
    val views = container.subviews
    val numViews = views.size

    var x = left
    var maxH = top

    for (i in 0 until numViews) {
        val view: ComponentView = views[i] as? ComponentView ?: continue
        if(view.includeInLayout) {
            view.x = x
            view.y = top

            val viewWidth = view.width
            val viewHeight = view.height
            val viewRight = x + viewWidth + gap
            val viewBottom = top + viewHeight

            x = viewRight
            if (viewBottom > maxH) {
                maxH = viewBottom
            }
        }
    }

    // maxH starts at top, so with no included views the height is top + bottom unless minHeight is
    // larger; top 8, bottom 8, a tallest view of 30 and minHeight 40 give 46.
    container.height = maxOf(maxH + bottom, minHeight)
    if (setsWidth) {
        container.width = left - gap + x
    }
}

/**
 * verticalMargin becomes the left inset of every line and topMargin the y of the first line.
 */
fun flowRow(verticalGap: Float = 0f, horizontalGap: Float = 0f, topMargin: Float = 0f, verticalMargin: Float = 0f, bottomMargin: Float = 0f, minHeight: Float = 0f) = Layout2(
    function = { container -> layoutFlowRow(verticalMargin, topMargin, horizontalGap, verticalGap, bottomMargin, minHeight, container) },
    properties = LayoutProperties(verticalMargin.toInt(), horizontalGap.toInt()),
    distributor = horizontalMeasure
)

private fun layoutFlowRow(verticalMargin: Float, topMargin: Float, horizontalGap: Float, verticalGap: Float, bottomMargin: Float, minHeight: Float, container: LayoutView) {
    // Adding the gap back cancels the gap counted in childWidth, so a child wraps when its right
    // edge would pass container.width - verticalMargin; with width 100 and margin 10 a child must
    // end at or before 90.
    val maxWidth = container.width - (verticalMargin - horizontalGap)
    var rowX = verticalMargin
    var rowY = topMargin
    val children = container.subviews
    var lastChild: ComponentView? = null
    var rowHeight = 0f

    children.forEach { child ->
        val chNode = child as? ComponentView ?: return@forEach
        if(chNode.includeInLayout) {
            val childWidth = chNode.width.toFloat() + horizontalGap

            // Wraps only when the child overflows and rowX is past the margin. An oversized child
            // at the start of a row is never moved down.
            if (rowX + childWidth > maxWidth && rowX != verticalMargin) {
                rowX = verticalMargin
                // The next row starts below the tallest child in the row.
                rowY += rowHeight + verticalGap
                rowHeight = 0f
            }

            chNode.x = rowX
            chNode.y = rowY
            rowX += childWidth

            lastChild = chNode
            rowHeight = maxOf(rowHeight, chNode.height.toFloat())
        }
    }
    // Height is left untouched when nothing was laid out
    val last = lastChild ?: return
    // Only the last line's tallest child is added, because earlier lines are already counted in
    // rowY.
    container.height = maxOf(rowHeight + rowY + bottomMargin, minHeight)
}

/**
 * Each included child gets x = verticalMargin, so this column is left-aligned, not centred.
 */
fun verticalColumn(verticalGap: Float = 0f, topMargin: Float = 0f, verticalMargin: Float = 0f, bottomMargin: Float = 0f, minHeight: Float = 0f) = Layout2(
    function = { container -> layoutVerticalColumn(topMargin, verticalMargin, verticalGap, bottomMargin, minHeight, container) },
    properties = LayoutProperties(verticalMargin.toInt()),
    distributor = verticalMeasure
)

private fun layoutVerticalColumn(topMargin: Float, verticalMargin: Float, verticalGap: Float, bottomMargin: Float, minHeight: Float, container: LayoutView) {
    val children = container.subviews
    val numChildren = children.size
    var y = topMargin

    repeat(numChildren) { i ->
        val child: ComponentView = children[i] as? ComponentView ?: return@repeat
        if(child.includeInLayout) {
            child.x = verticalMargin
            child.y = y
            y += child.height + verticalGap
        }
    }

    // The trailing gap is removed: top 10, gap 4, heights 20 and 30 and bottom 10 leave y at 68
    // and a height of 74. With no included children the result is topMargin + bottomMargin -
    // verticalGap, floored by minHeight.
    container.height = maxOf(y + bottomMargin - verticalGap, minHeight)
}

fun centeredColumn(verticalGap: Float = 0f, topMargin: Float = 0f, bottomMargin: Float = 0f) = Layout2(
    function = { container -> layoutCenteredColumn(topMargin, verticalGap, bottomMargin, container) },
    properties = LayoutProperties(0),
    distributor = verticalMeasure
)

private fun layoutCenteredColumn(topMargin: Float, verticalGap: Float, bottomMargin: Float, container: LayoutView) {
    val centerX = container.width / 2f
    val children = container.subviews
    val numChildren = children.size
    var y = topMargin

    repeat(numChildren) { i ->
        val child: ComponentView = children[i] as? ComponentView ?: return@repeat
        if(child.includeInLayout) {
            // There is no clamp, so a child wider than the container gets a negative x.
            child.x = centerX - (child.width / 2f)
            child.y = y
            y += child.height + verticalGap
        }
    }
    // Unlike layoutVerticalColumn, this keeps the trailing gap and applies no minimum: the same
    // top 10, gap 4, heights 20 and 30 and bottom 10 give 78.
    container.height = y + bottomMargin
}
