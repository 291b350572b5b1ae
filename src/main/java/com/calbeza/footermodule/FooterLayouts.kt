/*
 * Maps type-code strings to footer child view classes and provides three Layout2 factories: a
 * single horizontal row, a left-to-right flow that wraps, and a vertical stack. Each factory
 * captures its spacing parameters in a closure. That closure skips children whose includeInLayout
 * is false, writes x and y on the rest and sets the container's height, and the row layout can
 * also set its width.
 */
package com.calbeza.footermodule

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.horizontalMeasure
import com.calbeza.gen6.ui.verticalMeasure
import com.calbeza.gen6.ui.x
import com.calbeza.gen6.ui.y
import kotlin.reflect.KClass

/**
 * Maps component-type strings to the corresponding child classes.
 */
val layoutTypeMap: Map<String, KClass<*>> = mutableMapOf(
    "1" to FooterView.FooterImageItem::class,
    "2" to FooterView.FooterSizedLabel::class,
    "3" to FooterView.FooterInsetItem::class,
    "4" to FooterView.HyperlinkText::class,
    "5" to FooterView.FooterTitle::class,
    "6" to FooterView.FooterRowItem::class,
    "7" to FooterView.FooterSpacer::class,
    "8" to FooterView.ExternalLinkButton::class,
    "9" to FooterView.FooterOptionalButton::class,
    "10" to FooterView.CopyrightLabel::class,
    "11" to FooterView.FooterAccordion::class,
    "14" to FooterView.ServerTimeLabel::class,
    "15" to FooterView.LanguageSelector::class,
    "16" to FooterView.OddsSelector::class,
    "17" to FooterView.FooterButton::class
)

/**
 * Lays out children in a single horizontal row, centring them vertically
 * when the container has a superview.
 *
 * @param horizontalGap Horizontal spacing between children.
 * @param topMargin Extra height added to each child when sizing the row.
 * @param verticalMargin Initial left padding.
 * @param bottomMargin Spacing added below the row.
 * @param setsWidth When true, the container's width is set to the full
 *   extent of the children.
 */
fun horizontalWrapLayout(
    horizontalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f,
    setsWidth: Boolean = false
): Layout2 {
    return Layout2(
        {
            // verticalMargin serves as the starting x here, and also as every child's y when there
            // is no superview.
            var startLeft = verticalMargin
            var maxHeight = topMargin
            val containerHeight = it.superview?.height

            for (view in it.children) {
                // A child that is not a ComponentView makes this cast throw ClassCastException.
                val child = view as ComponentView
                if (!child.includeInLayout) continue

                child.x = startLeft
                startLeft += child.width + horizontalGap

                val childHeight = child.height + topMargin
                if (childHeight > maxHeight) {
                    maxHeight = childHeight
                }

                // Example with a superview: topMargin 10, bottomMargin 4 and a 20-high child give
                // childHeight 30 and y (34 - 30) / 2 = 2. Each child is centred against the
                // tallest height seen so far, so one placed before a taller child keeps its
                // earlier y.
                val containerTop = maxHeight + bottomMargin
                child.y = if (containerHeight != null) {
                    (containerTop - childHeight) / 2
                } else {
                    verticalMargin
                }
            }

            it.height = maxHeight + bottomMargin
            if (setsWidth) {
                // startLeft already holds the leading margin and one trailing gap, so margin 8,
                // gap 4 and widths 10 and 20 give startLeft 46 and width 8 - 4 + 46 = 50, with the
                // margin on both sides.
                it.width = verticalMargin - horizontalGap + startLeft
            }
        },
        LayoutProperties(verticalMargin.toInt()),
        verticalMeasure
    )
}

/**
 * Linear flow layout for list items that flow from left to right and
 * wrap to the next line if they exceed the container's width.
 */
fun flowLayout(
    verticalGap: Float = 0f,
    horizontalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f
): Layout2 {
    return Layout2(
        flow@{
            // Inside run, it still names the container, so the limit is the container width plus
            // one gap, matching the trailing gap that each child's right includes.
            val maxRight = it.children.run { it.width + horizontalGap }
            // Maps a row index to that row's nodes, newest first, and to the tallest height at the
            // time of the last insertion.
            val rows = mutableMapOf<Int, Pair<Array<LayoutNode>, Float>>()

            var rowCounter = 0
            var x = verticalMargin
            var y = topMargin
            // Float.MIN_VALUE is the smallest positive float, so any positive child height
            // replaces it.
            var yMax = Float.MIN_VALUE
            var maxTotal = 0f
            var last: LayoutNode? = null
            val lastIncluded = it.children.indexOfLast { c -> c.includeInLayout }

            it.children.forEachIndexed { index, child ->
                if (!child.includeInLayout) return@forEachIndexed

                val right = child.width + horizontalGap
                val bottom = child.height
                // The x != 0f test keeps an oversized first child on the current row only when
                // verticalMargin is 0.
                val wraps = (x + right > maxRight) && x != 0f

                if (wraps) {
                    rowCounter++
                    x = verticalMargin
                    y += yMax + verticalGap
                    yMax = Float.MIN_VALUE
                }

                if (bottom > yMax) {
                    yMax = bottom
                }

                child.x = x
                child.y = y
                x += right

                rows[rowCounter] = rows[rowCounter]?.run {
                    (arrayOf(child) + first) to yMax
                } ?: arrayOf(child) to yMax

                // A wrap closes the previous row, so that row is aligned now, while the last
                // included child aligns its own row.
                if (wraps || index == lastIncluded) {
                    val finalIndex = if (index == lastIncluded) rowCounter
                    else rowCounter - 1

                    // Without a row to align, layout stops here and the height is left unchanged
                    if (rows[finalIndex] == null) return@flow

                    val childRow = rows[finalIndex]

                    // When the last child itself wraps, the previous row would otherwise never be
                    // aligned, so it is aligned first and its full-height node sets the top of the
                    // new row.
                    if (wraps && index == lastIncluded) {
                        if (rows[finalIndex - 1] == null) return@forEachIndexed
                        last = null
                        rows[finalIndex - 1]?.let { previousRow ->
                            previousRow.first.forEach { node ->
                                val childY = topMargin.coerceAtLeast(node.y)
                                node.y = childY + (previousRow.second - node.height) / 2
                                if (node.height == previousRow.second) {
                                    last = node
                                }
                            }
                        }
                    }

                    val lastNode = last
                    // last carries the full-height node of the previously aligned row across
                    // iterations. Example: topY 10, row height 40 and a 20-high node at y 10 give
                    // y 10 + (40 - 20) / 2 = 20.
                    val topY = if (lastNode != null) lastNode.y + lastNode.height + verticalGap else topMargin
                    last = null
                    childRow?.first?.forEach { node ->
                        val childY = topY.coerceAtLeast(node.y)
                        node.y = childY + (childRow.second - node.height) / 2
                        maxTotal = maxTotal.coerceAtLeast(node.y + yMax)
                        if (node.height == childRow.second) {
                            last = node
                        }
                    }
                }
            }

            // With no included children maxTotal stays 0 and the height is just bottomMargin.
            it.height = maxTotal + bottomMargin
        },
        LayoutProperties(verticalMargin.toInt(), horizontalGap.toInt()),
        horizontalMeasure
    )
}

/**
 * Lays out children top-to-bottom with consistent vertical spacing.
 * Each child is horizontally centred within the superview when there is one.
 */
fun verticalStackLayout(
    verticalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f
): Layout2 {
    return Layout2(
        {
            var startTop = topMargin
            val containerWidth = it.superview?.width

            for (child in it.children) {
                if (!child.includeInLayout) continue

                if (containerWidth != null) {
                    // Example: a 300-wide superview and a 100-wide child give left 100 and x
                    // verticalMargin + 100.
                    val left = (containerWidth - child.width) / 2
                    child.x = verticalMargin + left
                } else {
                    child.x = verticalMargin
                }

                child.y = startTop
                startTop += child.height + verticalGap
            }

            // startTop ends with one trailing gap, so topMargin 5, gap 4, heights 20 and 30 and
            // bottomMargin 6 give a height of 5 + 24 + 34 + 6 = 69.
            it.height = startTop + bottomMargin
        },
        LayoutProperties(verticalMargin.toInt()),
        verticalMeasure
    )
}
