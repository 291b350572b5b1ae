/*
 * Provides module-wide host and owner references and a flow layout that wraps children into rows.
 * createFlowLayout binds its spacing values into a Layout2 whose layout step is layoutRows.
 * layoutRows walks the container's children in order, skips those excluded from layout, gives each
 * child its row's top as y and, whenever a row overflows or the last included child is placed,
 * rewrites that row's x positions to spread the items across the content width. It then sets the
 * container height from the last row. parseInsets supplies the spacing values from stem
 * attributes.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutProperties
import com.calbeza.gen6.ui.horizontalMeasure
import com.calbeza.gen6.ui.x
import com.calbeza.gen6.ui.y
import kotlin.math.ceil

var membersMenuHost: MembersMenuHost? = null

var membersMenuOwner: MembersMenuModuleDelegate? = null

/** Creates a layout that wraps children into rows and spreads each row across the available width. */
fun createFlowLayout(verticalGap: Float = 0f, horizontalGap: Float = 0f, topMargin: Float = 0f, verticalMargin: Float = 0f, bottomMargin: Float = 0f) = Layout2(
    { t -> layoutRows(topMargin, verticalMargin, horizontalGap, verticalGap, bottomMargin, t) },
    LayoutProperties(verticalMargin.toInt(), horizontalGap.toInt()),
    horizontalMeasure
)

// Places children row by row, breaking when the content width is exceeded, then sizes the container to fit.
private fun layoutRows(topMargin: Float, verticalMargin: Float, horizontalGap: Float, verticalGap: Float, bottomMargin: Float, t: ComponentView) {
    // verticalMargin serves as the left inset here; e.g. width 300, verticalMargin 10,
    // horizontalGap 8 gives contentWidth 298.
    val contentWidth = t.width - (verticalMargin - horizontalGap)
    var lastRowOffset = 0f // Row height used to offset the next row
    var lastItem: LayoutNode? = null
    var rowYLocation = topMargin
    var currentRowOffset = 0f
    var childCount = 0
    var rowCount = 0
    val currentRowItems = mutableListOf<LayoutNode>()
    var rowHeight = 0f
    val children_counter = t.children.size

    for (stemView in t.children) {
        childCount++
        if (stemView.includeInLayout) {
            val childWidth = stemView.width
            var childHeight = stemView.height
            // The trailing gap counts toward overflow: with contentWidth 298, offset 200 and gap
            // 8, a 91-wide child gives 299 and closes the current row before it is added.
            val isRowFull = currentRowOffset + childWidth + horizontalGap > contentWidth
            if (isRowFull) {
                var horizontalGapFinal = 0f
                if (currentRowItems.size > 1)
                    // Leftover width is split across the gaps between items and rounded up; e.g.
                    // contentWidth 298, offset 240, verticalMargin 10 and 3 items give ceil(48 /
                    // 2) = 24 extra per gap.
                    horizontalGapFinal = ceil((contentWidth - currentRowOffset - verticalMargin) / (currentRowItems.size - 1))
                // The closed row's items already hold the old rowYLocation; only the new row's top
                // moves down by the previous row height plus verticalGap.
                rowYLocation = lastRowOffset + verticalGap + rowYLocation
                val clCount = currentRowItems.size
                rowHeight = 0f
                var rowAddX = 0f
                for (z in 0 until clCount) {
                    if (z == 0) {
                        // A first item with negative x keeps it; any other first item is pinned to
                        // verticalMargin.
                        if (currentRowItems[z].x >= 0)
                            currentRowItems[z].x = verticalMargin
                        rowAddX = currentRowItems[z].x + currentRowItems[z].width + horizontalGap
                    } else {
                        currentRowItems[z].x = rowAddX + horizontalGapFinal
                        rowAddX += currentRowItems[z].width
                        if (z < currentRowItems.size - 1)
                            rowAddX += horizontalGapFinal + horizontalGap
                    }
                    childHeight = stemView.height
                    if (childHeight > rowHeight)
                        rowHeight = childHeight
                }
                rowCount++
                currentRowOffset = 0f
                currentRowItems.clear()
            }
            stemView.y = rowYLocation
            currentRowItems.add(stemView)
            currentRowOffset += childWidth + horizontalGap

            // The final row is spread here once no later entry of t.children is included in layout;
            // childCount also counts children excluded from layout.
            if (childCount == children_counter || t.children.drop(childCount).none { it.includeInLayout }) {
                // Same spreading as for a closed row, applied to the final row; its items keep the
                // y they were given as they were added.
                var horizontalGapFinal = 0f
                if (currentRowItems.size > 1)
                    horizontalGapFinal = ceil((contentWidth - currentRowOffset - verticalMargin) / (currentRowItems.size - 1))
                val clCount = currentRowItems.size
                var rowAddX = 0f
                for (z in 0 until clCount) {
                    if (z == 0) {
                        if (currentRowItems[z].x >= 0)
                            currentRowItems[z].x = verticalMargin
                        rowAddX = currentRowItems[z].x + currentRowItems[z].width + horizontalGap
                    } else {
                        currentRowItems[z].x = rowAddX + horizontalGapFinal
                        rowAddX += currentRowItems[z].width
                        if (z < currentRowItems.size - 1)
                            rowAddX += horizontalGapFinal + horizontalGap
                    }
                    childHeight = stemView.height
                    if (childHeight > rowHeight)
                        rowHeight = childHeight
                }
            }
            // rowHeight tracks the tallest child placed so far in the current row.
            if (childHeight > rowHeight)
                rowHeight = childHeight
            // Becomes the step down to the next row's top and, after the loop, the final row's
            // share of the container height.
            lastRowOffset = rowHeight
            lastItem = stemView
        }
    }
    // If no child is included in layout, the container height is left unchanged.
    lastItem?.let {
        // Example: last row top 40, row height 20, bottomMargin 5 give a height of 65.
        t.height = rowYLocation + lastRowOffset + bottomMargin
    }
}



/**
 * Values go into the config in this order: vertical margin, vertical gap, top margin, bottom
 * margin, horizontal gap; a missing or non-numeric attribute becomes 0.
 */
fun TopicStem.parseInsets(): MemberMenuHeaderConfig = readInsets()
private fun TopicStem.readInsets(): MemberMenuHeaderConfig {
    val attributes = stemData
    return MemberMenuHeaderConfig(attributes.getString(ComponentRegistry.verticalMarginKey)?.toFloatOrNull() ?: 0f,
            attributes.getString(ComponentRegistry.verticalGapKey)?.toFloatOrNull() ?: 0f,
            attributes.getString(ComponentRegistry.topMarginKey)?.toFloatOrNull() ?: 0f,
            attributes.getString(ComponentRegistry.bottomMarginKey)?.toFloatOrNull() ?: 0f,
            attributes.getString(ComponentRegistry.horizontalGapKey)?.toFloatOrNull() ?: 0f)
}
