/*
 * Builds Layout2 values that pair a placement function with LayoutProperties and a distributor.
 * The placement function sets each child's x and y and usually the container's height. The
 * distributor assigns widths to children whose percentWidth is not -1. Row layouts use
 * horizontalMeasure, which splits one shared width over all percent children. Stack layouts use
 * verticalMeasure, which sizes percent children in rows that close at 100%. Placement reads the
 * widths the distributor writes, and placement functions skip children whose includeInLayout is
 * false.
 */
package com.calbeza.gen6.ui

import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.max

/**
 * Wraps measurePercentFill as a function value; wrapFlowLayout, wrapFlowLayoutVertical and
 * horizontalFill pass it as their distributor.
 */
val horizontalMeasure : (LayoutNode, LayoutProperties) -> Unit = run {
    {
            node: LayoutNode,
            properties: LayoutProperties
        ->
            measurePercentFill(node, properties)
    }
}

/**
 * Wraps distributePercentWrapped as a function value for the stack layouts, where percent children
 * are grouped into rows that each add up to 100%.
 */
val verticalMeasure:  (LayoutNode, LayoutProperties) -> Unit = run {
    {
            node: LayoutNode,
            properties: LayoutProperties
        ->
            distributePercentWrapped(node, properties)
    }
}

private fun noOp() {
    //do nothing here
}

/**
 * Its placement step is noOp, so children keep their current x and y and the container keeps its
 * height; only verticalMeasure sizes anything.
 */
fun verticalStackEqual(
    verticalGap : Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin : Float = 0f) = Layout2(function = { noOp() },
            LayoutProperties(verticalMargin = verticalMargin.toInt()),
            verticalMeasure)

/**
 * Stacks included children top to bottom at one x and sets the container height to fit. Example:
 * margins 10 and 10, gap 5, heights 20 and 30 give y values 10 and 35, nextY 70, and height 70 +
 * 10 - 5 = 75.
 */
private fun layoutVerticalStack(marginTop: Float, marginBottom: Float, horizontalMargin: Float, verticalGap: Float, viewGroup: ComponentView) {
    var nextY = marginTop

    val children = viewGroup.children

    // With no children, the height is just the two margins.
    if(children.isEmpty()) {
        viewGroup.height = marginTop + marginBottom
        return
    }

    for(i in children.indices) {
        children[i].let {
            // Excluded children keep their old position and add no height or gap.
            if(!it.includeInLayout)
                return@let
            it.x = horizontalMargin
            it.y = nextY

            nextY += it.height + verticalGap
        }
    }


    // Takes back the gap added after the last placed child.
    viewGroup.height = nextY + marginBottom - verticalGap
}

/**
 * verticalMargin is passed as the horizontalMargin argument, so it becomes every child's x.
 */
fun verticalStack(
    verticalGap : Float = 0f,
    topMargin : Float = 0f,
    verticalMargin : Float = 0f,
    bottomMargin : Float = 0f) = Layout2(function = { layoutVerticalStack(topMargin, bottomMargin, verticalMargin, verticalGap, it) },
            LayoutProperties(verticalMargin = verticalMargin.toInt()),
            verticalMeasure)

/**
 * Each time the returned function is called, it runs the wrapped placement and then after, reusing
 * the same properties and distributor.
 */
fun withAfterCallback(layout: Layout2, after: () -> Unit): Layout2 {

    return Layout2( { container ->
            layout.function(container)
            after()
        },
            layout.properties,
            layout.distributor
        )
}

/**
 * The JvmName keeps this extension from clashing with the top-level function, since both compile
 * to a static method taking a Layout2 and a function.
 */
@JvmName("withAfterCallbackOn")
fun Layout2.withAfterCallback(after: () -> Unit): Layout2 = withAfterCallback(this, after)

/**
 * Works like withAfterCallback, but after runs only on the first call. The flag is a
 * Ref.BooleanRef captured by the lambda, so each result has its own flag, shared by every
 * container that uses that result.
 */
fun withAfterOnce(layout: Layout2, after: () -> Unit): Layout2 {

    val runOnce = Ref.BooleanRef()
    runOnce.element = true

    return Layout2( { container ->
        layout.function(container)

        if(runOnce.element) {
            after()
            // The flag is cleared only after after returns, so if after throws, the next call runs
            // it again.
            runOnce.element = false
        }
    },
        layout.properties,
        layout.distributor
    )
}

@JvmName("withAfterOnceOn")
fun Layout2.withAfterOnce(after: () -> Unit): Layout2 = withAfterOnce(this, after)

// Places children left to right and starts a new row when the next child does not fit.
fun wrapFlowLayout(
    verticalGap: Float = 0f,
    horizontalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f) = Layout2(function = { layoutNode: LayoutNode ->
        var currW = verticalMargin
        var currH = topMargin

        var lineHeight = 0f

        var lastChild: LayoutNode? = null
        val availableWidth = layoutNode.width - (verticalMargin - horizontalGap)

        val layoutChildren = layoutNode.children
        val size = layoutChildren.size
        for(index in 0 until size) {
            val child = layoutChildren[index]
            if(!child.includeInLayout)
                continue

            // Each step includes the gap after the child, and availableWidth adds one gap back.
            // Example: width 200, margin 10 and gap 10 give 200. Children 80 wide land at x 10 and
            // 100, and the third wraps because 190 + 90 > 200.
            val nextItemWidth = child.width + horizontalGap
            // Running maximum over every placed child, never reset per row; it only feeds the
            // final container height.
            lineHeight = max(lineHeight, child.height)

            // A child wider than the whole row is placed at the row start rather than first
            // opening an empty row.
            if(currW + nextItemWidth > availableWidth && currW != verticalMargin) {
                currW = verticalMargin
                // The row step is the height of the child placed just before the wrap, plus
                // verticalGap.
                currH += (lastChild?.height ?: 0f) + verticalGap
            }

            child.x = currW
            child.y = currH

            currW += nextItemWidth
            lastChild = child
        }

        if (lastChild == null)
            return@Layout2

        layoutNode.height = currH + lineHeight + bottomMargin
    },

    LayoutProperties(verticalMargin = verticalMargin.toInt(), horizontalGap = horizontalGap.toInt()),
    horizontalMeasure
)

// Like wrapFlowLayout, but each row is as tall as its tallest child.
fun wrapFlowLayoutVertical(
    verticalGap: Float = 0f,
    horizontalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f) = Layout2(function = { layoutNode: LayoutNode ->
        var currW = verticalMargin
        var currH = topMargin

        var lineHeight = Float.MIN_VALUE

        var lastChild: LayoutNode? = null
        val availableWidth = layoutNode.width - (verticalMargin - horizontalGap)

        val layoutChildren = layoutNode.children
        val size = layoutChildren.size
        for(index in 0 until size) {
            val child = layoutChildren[index]
            if(!child.includeInLayout)
                continue

            // Floored, so each step along the row drops any fraction of the child's width plus
            // gap.
            val nextItemWidth = floor(child.width + horizontalGap)
            val nextItemHeight = child.height

            if(currW + nextItemWidth > availableWidth && currW != verticalMargin) {
                currW = verticalMargin
                // Here the row step is the tallest child of the finished row. Float.MIN_VALUE is
                // the smallest positive float, so a row of zero-height children still counts that
                // tiny value.
                currH += lineHeight + verticalGap
                lineHeight = Float.MIN_VALUE
            }

            if(nextItemHeight > lineHeight)
                lineHeight = nextItemHeight

            child.x = currW
            child.y = currH

            currW += nextItemWidth
            lastChild = child
        }

        if(lastChild == null)
            return@Layout2

        layoutNode.height = currH + lineHeight + bottomMargin
    },

    LayoutProperties(verticalMargin = verticalMargin.toInt(), horizontalGap = horizontalGap.toInt()),
    horizontalMeasure
)

// Gives each percent-width child its share of the width left after margins, static width and gaps.
private fun measurePercentFill(viewGroup: LayoutNode, properties: LayoutProperties) {
    // shl 1 doubles the margin for both sides. Example: widthInt 400, margin 10, staticWidth 100,
    // three children, gap 5: 400 - 20 - 100 = 280, minus 2 gaps = 270, so a 0.5 child gets 135.
    var availableWidth = viewGroup.widthInt - (properties.verticalMargin shl 1) - viewGroup.staticWidth

    val viewGroupChildren = viewGroup.children
    val size = viewGroupChildren.size

    if (properties.horizontalGap > 0)
        // Gaps are counted between all listed children, including excluded ones.
        availableWidth -= (size - 1) * properties.horizontalGap

    for (index in 0 until size) {
        viewGroupChildren[index].let { child ->

            if (child.percentWidth > -1f)
                // Children at -1 keep their width. Flooring can leave a few units of the shared
                // width unassigned.
                child.width = floor(child.percentWidth * availableWidth)
        }

    }
}


fun horizontalFill(
    horizontalGap: Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin: Float = 0f,
    setsWidth: Boolean = false
) = Layout2(function = { container: ComponentView ->
    var currentX = verticalMargin
    val viewGroupChildren = container.children
    val size = viewGroupChildren.size

    var maxHeight = topMargin

    for (index in 0 until size) {
        viewGroupChildren[index].let { child ->
            if(!child.includeInLayout) return@let
            child.x = currentX
            child.y = topMargin
            // With setsWidth, the container width becomes this final value: left margin, all
            // widths and a gap after each child, with no right margin. Example: margin 5, gap 4,
            // widths 30 and 40 give x 5 and 39 and width 83.
            currentX += child.width + horizontalGap

            // maxHeight starts at topMargin, so with no included children the height is topMargin
            // + bottomMargin.
            val currentHeight = child.height + topMargin
            if(currentHeight > maxHeight)
                maxHeight = currentHeight
        }
    }

    container.height = maxHeight + bottomMargin
    if (setsWidth) container.width = currentX

},
properties = LayoutProperties(verticalMargin = verticalMargin.toInt(), horizontalGap = horizontalGap.toInt()),
distributor = horizontalMeasure
)



// Sizes percent-width children row by row; a row ends once its percentages reach 100%.
private fun distributePercentWrapped(viewGroup: LayoutNode, properties: LayoutProperties) {

    val viewGroupChildren = viewGroup.children
    val size = viewGroupChildren.size

    // Gaps are not subtracted here; computeRemainingWidth counts them per row.
    val availableWidth = viewGroup.widthInt - (properties.verticalMargin shl 1) - viewGroup.staticWidth

    // A constant 0, used as the first row's start and as the value occupiedWidth resets to.
    val maxDistributeIndex = 0

    var remainingWidth = computeRemainingWidth(0, viewGroupChildren, availableWidth, properties.horizontalGap)

    var percentWidthSum = 0f
    var occupiedWidth = maxDistributeIndex

    var startIndex = maxDistributeIndex

    while (startIndex < size) {

        if (viewGroupChildren[startIndex].percentWidth == -1f) {
            if (viewGroupChildren[startIndex].includeInLayout) {
                // A fixed-width child adds only a gap to the row's occupied width.
                occupiedWidth += properties.horizontalGap
            }
        } else {
            percentWidthSum += viewGroupChildren[startIndex].percentWidth
            // The 0.99 threshold closes a row even when float rounding leaves the sum of the
            // percentages slightly under 1.
            if (percentWidthSum > 0.99) {
                // the last child of a row takes whatever rounding left over
                val w = floor(viewGroupChildren[startIndex].percentWidth * remainingWidth)
                // Example: with remainingWidth 100, three 1/3 children each floor to 33. The first
                // two occupy 66, so the third gets 33 + (100 - 99) = 34.
                viewGroupChildren[startIndex].width = w + (remainingWidth - (occupiedWidth + w.toInt()))

                // When the row closes on the last child, returning skips computing a width for a
                // row that has no children.
                if (startIndex + 1 == size)
                    return

                percentWidthSum = 0f
                occupiedWidth = maxDistributeIndex

                // The next row starts after this child, with a fresh sum and occupied width.
                remainingWidth = computeRemainingWidth(startIndex + 1, viewGroupChildren, availableWidth, properties.horizontalGap)

            } else {
                //not paired up yet - OR, we are wrapping single.
                val w = floor(viewGroupChildren[startIndex].percentWidth * remainingWidth)
                viewGroupChildren[startIndex].width = w
                occupiedWidth += w.toInt()
            }
        }

        startIndex++
    }
}


// Width left for the percent-width children of the row that begins at startIndex.
private fun computeRemainingWidth(startIndex: Int, viewGroupChildren: List<LayoutNode>, availableWidth: Int, horizontalGap: Int): Int {
    var startIndex = startIndex
    var percentWidths = 0f
    // Counts the included children seen, so a row of n children gets n - 1 gaps.
    var nextIndex = 0

    while (startIndex < viewGroupChildren.size) {
        if (viewGroupChildren[startIndex].includeInLayout) {
            // A fixed-width child has a line of its own in the stack, so it takes no width from the row.
            if (viewGroupChildren[startIndex].percentWidth != -1f)
                percentWidths += viewGroupChildren[startIndex].percentWidth

            nextIndex++

            if (percentWidths > 0.99)
                // Stops at the same row end distributePercentWrapped uses. Example: available 300,
                // gap 10, one static child 50 wide, two 0.5 children: 300 - 20 = 280.
                return availableWidth - (nextIndex - 1) * horizontalGap
        }
        startIndex++
    }
    // If no row reaches 100%, every remaining included child counts toward the gaps.
    return availableWidth - (nextIndex - 1) * horizontalGap
}


fun verticalStackAligned(
    verticalGap : Float = 0f,
    topMargin: Float = 0f,
    verticalMargin: Float = 0f,
    bottomMargin : Float = 0f) = Layout2(function = { viewGroup: ComponentView ->
    var nextY = topMargin

    var tempHeight = 0f

    val children = viewGroup.children

    // children are centred horizontally within the container's width
    val width = viewGroup.width

    for(i in children.indices) {
        children[i].let {
            if(!it.includeInLayout)
                return@let

            // Centred in the container width, then shifted right by verticalMargin. Example: width
            // 200, child 80, margin 0 gives x 60.
            it.x = ((width - it.width) / 2) + verticalMargin
            it.y = nextY
            tempHeight = it.height

            // Unlike layoutVerticalStack, the gap after the last child is not taken back, so the
            // container height includes it.
            nextY += tempHeight + verticalGap
        }
    }


    viewGroup.height = nextY + bottomMargin
},
properties = LayoutProperties(verticalMargin = verticalMargin.toInt()),
distributor = verticalMeasure)
